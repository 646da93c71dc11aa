/*
 * Runs two checks through the real engine, fed with hand-built snapshots. Each test pits one
 * scripted offender against a legitimate player on the same timing, so only the property under
 * test differs between them. StandIn supplies the engine with the checks the plugin registers.
 * Server.run() then stops the server before violations are read from the state manager.
 */
package dev.grace.checks;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.core.GraceEngine;
import dev.grace.paper.StandIn;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

// VelocityAbuse and TickBase, run by the engine with the checks the plugin registers.
class NewChecksTest {

    /**
     * Base timestamp for every move; each tick adds its offset to it.
     */
    private static final long Start = 1_000_000L;

    @TempDir Path Dir;

    @Test
    void velocityAbuseFlagsFullSpeedThroughHitsOnly() throws Exception {
        StandIn Server = new StandIn(Dir);
        GraceEngine Engine = Server.engine();
        UUID Abuser = join(Engine, "Abuser");
        UUID Legit  = join(Engine, "Legit");

        // a hit 25 ms after every fifth move; the legit player slows on the next move
        for (int Tick = 0; Tick < 30; Tick++) {
            // Moves are 50 ms apart, one normal tick; Tick 5, for example, is stamped 1_000_250.
            long Ts = Start + Tick * 50L;
            // AfterHit is true on ticks 6, 11, 16, 21 and 26, the move right after each hit. Hits
            // land after ticks 5, 10, 15, 20 and 25, so Tick 1 is excluded because no hit has come
            // yet.
            boolean AfterHit = Tick % 5 == 1 && Tick > 1;
            Engine.onMovement(Abuser, move(0.30, Ts));
            Engine.onMovement(Legit, move(AfterHit ? 0.10 : 0.30, Ts));
            if (Tick % 5 == 0 && Tick > 0) {
                // Each hit is stamped 25 ms after its tick's move, halfway before the next move at
                // +50 ms.
                Engine.onCombat(Abuser, hit(Abuser, Ts + 25));
                Engine.onCombat(Legit, hit(Legit, Ts + 25));
            }
        }
        // With no console lines this only stops the server before the assertions.
        Server.run();

        assertTrue(flagged(Engine, Abuser, "VelocityAbuse"));
        assertFalse(flagged(Engine, Legit, "VelocityAbuse"));
    }

    @Test
    void tickBaseFlagsMovesFasterThanTheTick() throws Exception {
        StandIn Server = new StandIn(Dir);
        GraceEngine Engine = Server.engine();
        UUID Timer = join(Engine, "Timer");
        UUID Legit = join(Engine, "Legit");

        // Timer moves every 30 ms and the legit player every 50 ms, both 0.2 blocks a move, so
        // only the spacing differs. Timer's 25 moves span 720 ms against 1200 ms.
        for (int Tick = 0; Tick < 25; Tick++) {
            Engine.onMovement(Timer, move(0.2, Start + Tick * 30L));
            Engine.onMovement(Legit, move(0.2, Start + Tick * 50L));
        }
        Server.run();

        assertTrue(flagged(Engine, Timer, "TickBase"));
        assertFalse(flagged(Engine, Legit, "TickBase"));
    }

    private static UUID join(GraceEngine Engine, String Name) {
        UUID Id = UUID.randomUUID();
        Engine.onPlayerJoin(Id, Name);
        return Id;
    }

    private static MovementSnapshot move(double Speed, long Ts) {
        // The position stays at 0 64 0, on the ground and not over liquid; Speed goes into DeltaX
        // alone, so the horizontal speed equals Speed.
        return new MovementSnapshot(0, 64, 0, 0f, 0f, true, false, Speed, 0, 0, Ts);
    }

    private static CombatSnapshot hit(UUID Attacker, long Ts) {
        // Every hit is at 2.5 blocks with small look deltas and 250 ms since the last hit, on a
        // new random target.
        return new CombatSnapshot(Attacker, UUID.randomUUID(), 2.5, 10f, 5f, 250, false, Ts);
    }

    private static boolean flagged(GraceEngine Engine, UUID Id, String Check) {
        // orElseThrow fails the test if the player is not tracked; check names must match exactly.
        return Engine.getStateManager().getPlayer(Id).orElseThrow().getViolations().stream()
            .anyMatch(V -> V.CheckName().equals(Check));
    }
}
