// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;

// An online player of the stand-in server, with its offline-mode UUID.
public class Player implements Entity, CommandSender {

    private final Server   Server;
    private final String   Name;
    private final UUID     Id;
    private       Location Where        = new Location(0, 64, 0, 0, 0);
    private       boolean  OnGround     = true;
    private       float    FallDistance = 0f;
    private       int      Ping         = 0;
    private       boolean  Op           = false;
    private       boolean  Teleported   = false;

    public Player(Server Server, String Name) {
        this.Server = Server;
        this.Name   = Name;
        this.Id     = UUID.nameUUIDFromBytes(("OfflinePlayer:" + Name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID     getUniqueId()    { return Id; }
    public String   getName()        { return Name; }
    public Location getLocation()    { return Where; }
    public boolean  isOnGround()      { return OnGround; }
    public float    getFallDistance() { return FallDistance; }
    public int      getPing()        { return Ping; }

    public void setPing(int Ping) { this.Ping = Ping; }
    public void setOp(boolean Op) { this.Op = Op; }

    // an op holds every permission, anyone else none
    @Override
    public boolean hasPermission(String Permission) {
        return Op;
    }

    @Override
    public void sendMessage(String Message) {
        Server.print("[" + Name + "] " + Message);
    }

    public boolean teleport(Location To) {
        Where      = To;
        Teleported = true;
        Server.print(Name + " was teleported to " + To);
        return true;
    }

    public void kickPlayer(String Message) {
        Server.quit(this, "was kicked: " + Message);
    }

    // the player moves from where it stands; a teleport during the move event wins over the move
    public void move(Location To, boolean Ground) {
        FallDistance = Ground ? 0f : FallDistance + (float) Math.max(0.0, Where.getY() - To.getY());
        OnGround     = Ground;
        Teleported   = false;
        Server.getPluginManager().callEvent(new PlayerMoveEvent(this, Where, To));
        if (!Teleported) Where = To;
    }
}
