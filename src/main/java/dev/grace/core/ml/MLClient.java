/*
 * Sends player movement and combat histories to a separate gRPC scoring service and turns each
 * reply into an MLResult. connect builds a plaintext channel and a blocking stub, then probes the
 * service with an empty movement window under a two-second deadline. Only a successful probe sets
 * the connected flag. The analyse methods convert snapshot lists into protobuf windows and call
 * the stub with a 500 ms deadline. They map any StatusRuntimeException to MLResult.unavailable, so
 * callers get a result instead of an exception. disconnect clears the flag and shuts the channel
 * down at once.
 */
package dev.grace.core.ml;

import dev.grace.api.model.CombatSnapshot;
import dev.grace.api.model.MovementSnapshot;
import dev.grace.core.ml.proto.Analysis;
import dev.grace.core.ml.proto.CombatSample;
import dev.grace.core.ml.proto.CombatWindow;
import dev.grace.core.ml.proto.GraceMLGrpc;
import dev.grace.core.ml.proto.MovementSample;
import dev.grace.core.ml.proto.MovementWindow;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.StatusRuntimeException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// gRPC client for the grace-ml sidecar - unavailable results whenever a call fails
public final class MLClient {

    private static final Logger Log = LoggerFactory.getLogger(MLClient.class);

    /**
     * The probe in connect gets the longer deadline, while each analysis call waits at most half a
     * second before it falls back to an unavailable result.
     */
    private static final long ConnectDeadlineMs = 2000;
    private static final long CallDeadlineMs    = 500;

    private final String  Host;
    private final int     Port;
    /**
     * Only a successful probe in connect sets this, and disconnect clears it; the analyse methods
     * do not read it and call the stub regardless.
     */
    private boolean       Connected = false;
    private ManagedChannel                  Channel;
    private GraceMLGrpc.GraceMLBlockingStub Stub;

    public MLClient(String Host, int Port) {
        this.Host = Host;
        this.Port = Port;
    }

    // Connect to grace-ml gRPC sidecar
    // Connected only if it answers an empty window within the deadline
    public void connect() {
        Channel = ManagedChannelBuilder.forAddress(Host, Port).usePlaintext().build();
        Stub    = GraceMLGrpc.newBlockingStub(Channel);
        try {
            Stub.withDeadlineAfter(ConnectDeadlineMs, TimeUnit.MILLISECONDS)
                .analyseMovement(MovementWindow.getDefaultInstance());
            Connected = true;
        } catch (StatusRuntimeException Ex) {
            Log.info("grace-ml sidecar not answering at {}:{} ({})", Host, Port, Ex.getStatus().getCode());
            // Shutting the failed channel down through disconnect leaves Connected false, so
            // isConnected reports the failed probe to the caller.
            disconnect();
        }
    }

    public void disconnect() {
        Connected = false;
        if (Channel != null) Channel.shutdownNow();
    }

    // Analyse movement history - the sidecar scores the window
    public MLResult analyseMovement(UUID PlayerId,
                                    List<MovementSnapshot> Window) {
        // The player id goes over the wire as its string form, and samples are added in the list's
        // own order, so the service sees the window in the order the caller kept it.
        MovementWindow.Builder Request = MovementWindow.newBuilder().setPlayerId(PlayerId.toString());
        for (MovementSnapshot S : Window) {
            Request.addSamples(MovementSample.newBuilder()
                .setX(S.X()).setY(S.Y()).setZ(S.Z())
                .setYaw(S.Yaw()).setPitch(S.Pitch()).setOnGround(S.OnGround())
                .setDeltaX(S.DeltaX()).setDeltaY(S.DeltaY()).setDeltaZ(S.DeltaZ())
                .setTimestamp(S.Timestamp()));
        }
        try {
            return toResult(PlayerId, Stub.withDeadlineAfter(CallDeadlineMs, TimeUnit.MILLISECONDS)
                .analyseMovement(Request.build()));
        } catch (StatusRuntimeException Ex) {
            // Any gRPC failure, a missed deadline included, becomes a result with score 0,
            // Actionable false and Available false instead of an exception.
            return MLResult.unavailable(PlayerId);
        }
    }

    // Analyse combat history - the sidecar scores the window
    public MLResult analyseCombat(UUID PlayerId,
                                  List<CombatSnapshot> Window) {
        CombatWindow.Builder Request = CombatWindow.newBuilder().setPlayerId(PlayerId.toString());
        for (CombatSnapshot S : Window) {
            Request.addSamples(CombatSample.newBuilder()
                .setAttackerId(S.AttackerId().toString()).setTargetId(S.TargetId().toString())
                .setDistance(S.Distance()).setYawDelta(S.YawDelta()).setPitchDelta(S.PitchDelta())
                .setTimeSinceLastHit(S.TimeSinceLastHit()).setWasCritical(S.WasCritical())
                .setTimestamp(S.Timestamp()));
        }
        try {
            return toResult(PlayerId, Stub.withDeadlineAfter(CallDeadlineMs, TimeUnit.MILLISECONDS)
                .analyseCombat(Request.build()));
        } catch (StatusRuntimeException Ex) {
            // Same fallback as movement: a failed or timed-out combat call still yields a result
            // for this player.
            return MLResult.unavailable(PlayerId);
        }
    }

    public boolean isConnected() {
        return Connected;
    }

    /**
     * Copies score, model version, top feature and the actionable flag from the reply and marks
     * the result available; the player id comes from the caller, not from the reply.
     */
    private static MLResult toResult(UUID PlayerId, Analysis Answer) {
        return new MLResult(PlayerId, Answer.getScore(), Answer.getModelVersion(),
            Answer.getTopFeature(), Answer.getActionable(), true);
    }
}
