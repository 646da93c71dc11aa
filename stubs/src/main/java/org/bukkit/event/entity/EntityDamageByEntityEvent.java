// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

// One entity hits another.
public class EntityDamageByEntityEvent extends Event {

    private final Entity Damager;
    private final Entity Damaged;

    public EntityDamageByEntityEvent(Entity Damager, Entity Damaged) {
        this.Damager = Damager;
        this.Damaged = Damaged;
    }

    public Entity getDamager() { return Damager; }
    public Entity getEntity()  { return Damaged; }
}
