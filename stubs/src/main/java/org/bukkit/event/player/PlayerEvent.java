// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event {

    private final Player Who;

    protected PlayerEvent(Player Who) {
        this.Who = Who;
    }

    public Player getPlayer() {
        return Who;
    }
}
