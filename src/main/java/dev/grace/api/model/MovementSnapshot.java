package dev.grace.api.model;

// One movement sample: position and look after the move,
// and the delta from the position before it.
public record MovementSnapshot(
    double  X,
    double  Y,
    double  Z,
    float   Yaw,
    float   Pitch,
    boolean OnGround,
    boolean OverLiquid,   // liquid under the feet
    double  DeltaX,
    double  DeltaY,
    double  DeltaZ,
    long    Timestamp
) {
    // blocks moved on the horizontal plane
    public double getHorizontalSpeed() {
        // Y is left out, so a jump or fall at walking pace leaves this unchanged; DeltaX 0.3 and
        // DeltaZ 0.4 give 0.5.
        return Math.sqrt(DeltaX * DeltaX + DeltaZ * DeltaZ);
    }

    // blocks moved up or down — a fall counts too
    public double getVerticalSpeed() {
        return Math.abs(DeltaY);
    }
}
