// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

// Fired before the player stands at To; the player still stands at From.
public class PlayerMoveEvent extends PlayerEvent {

    private final Location From;
    private final Location To;

    public PlayerMoveEvent(Player Who, Location From, Location To) {
        super(Who);
        this.From = From;
        this.To   = To;
    }

    public Location getFrom() { return From; }
    public Location getTo()   { return To; }
}
