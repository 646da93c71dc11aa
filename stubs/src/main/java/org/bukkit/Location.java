// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit;

import org.bukkit.block.Block;

// A position and look in the one world of the stand-in server.
public final class Location {

    private       double X;
    private       double Y;
    private       double Z;
    private final float  Yaw;
    private final float  Pitch;

    /**
     * Holds no world, unlike Bukkit, whose Location carries one.
     */
    public Location(double X, double Y, double Z, float Yaw, float Pitch) {
        this.X     = X;
        this.Y     = Y;
        this.Z     = Z;
        this.Yaw   = Yaw;
        this.Pitch = Pitch;
    }

    public double getX()     { return X; }
    public double getY()     { return Y; }
    public double getZ()     { return Z; }
    public float  getYaw()   { return Yaw; }
    public float  getPitch() { return Pitch; }

    @Override
    public Location clone() {
        return new Location(X, Y, Z, Yaw, Pitch);
    }

    public Location subtract(double DX, double DY, double DZ) {
        X -= DX;
        Y -= DY;
        Z -= DZ;
        return this;
    }

    // the block this position is in
    public Block getBlock() {
        return new Block((int) Math.floor(X), (int) Math.floor(Y), (int) Math.floor(Z));
    }

    public double distance(Location Other) {
        double DX = X - Other.X;
        double DY = Y - Other.Y;
        double DZ = Z - Other.Z;
        return Math.sqrt(DX * DX + DY * DY + DZ * DZ);
    }

    @Override
    public String toString() {
        return String.format("%.2f %.2f %.2f", X, Y, Z);
    }
}
