// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit;

// A position and look in the one world of the stand-in server.
public final class Location {

    private final double X;
    private final double Y;
    private final double Z;
    private final float  Yaw;
    private final float  Pitch;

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
