// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.event;

// Something that happened on the server, handed to the listeners' @EventHandler methods.
public abstract class Event {
}
