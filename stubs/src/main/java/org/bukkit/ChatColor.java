// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit;

// Colour codes as the client reads them: the section sign and one character.
public enum ChatColor {
    /**
     * Only seven of Bukkit's colours.
     */
    DARK_GRAY('8'),
    GRAY('7'),
    GREEN('a'),
    RED('c'),
    GOLD('6'),
    YELLOW('e'),
    WHITE('f');

    private final char Code;

    ChatColor(char Code) {
        this.Code = Code;
    }

    @Override
    public String toString() {
        return "\u00A7" + Code;
    }
}
