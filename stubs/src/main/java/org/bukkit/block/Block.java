// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.block;

import org.bukkit.Bukkit;

// A block of the stand-in server's one world, by its block coordinates.
public final class Block {

    private final int X;
    private final int Y;
    private final int Z;

    public Block(int X, int Y, int Z) {
        this.X = X;
        this.Y = Y;
        this.Z = Z;
    }

    // water is the only liquid of the stand-in world
    public boolean isLiquid() {
        return Bukkit.getServer().isWater(X, Y, Z);
    }
}
