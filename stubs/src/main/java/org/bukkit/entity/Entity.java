// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.entity;

// Anything in the world that can hit or be hit; here only players.
public interface Entity {
}
