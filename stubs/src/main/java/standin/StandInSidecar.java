// Stand-in for the grace-ml sidecar, written for GraceAC: no model, each window is scored by a plain
// rule computed from its samples. A gRPC server on loopback, on the port its command line gives (50051).
package standin;

import dev.grace.core.ml.proto.Analysis;
import dev.grace.core.ml.proto.CombatWindow;
import dev.grace.core.ml.proto.GraceMLGrpc;
import dev.grace.core.ml.proto.MovementWindow;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandInSidecar extends GraceMLGrpc.GraceMLImplBase {

    private static final double MaxMoveSpeed  = 0.42;  // blocks a tick
    private static final double MaxReach      = 3.0;   // blocks
    private static final float  ActionableAt  = 0.5f;

    public static void main(String[] Args) throws IOException, InterruptedException {
        int Port = Args.length > 0 ? Integer.parseInt(Args[0]) : 50051;
        Server Sidecar = start(Port);
        System.out.println("grace-ml stand-in listening on 127.0.0.1:" + Sidecar.getPort());
        Sidecar.awaitTermination();
    }

    public static Server start(int Port) throws IOException {
        return NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), Port))
            .addService(new StandInSidecar()).build().start();
    }

    // share of moves faster than a sprint-jump
    @Override
    public void analyseMovement(MovementWindow Window, StreamObserver<Analysis> Reply) {
        long Fast = Window.getSamplesList().stream()
            .filter(S -> Math.hypot(S.getDeltaX(), S.getDeltaZ()) > MaxMoveSpeed).count();
        answer(Reply, share(Fast, Window.getSamplesCount()), "fast-move-share");
    }

    // share of hits beyond vanilla reach
    @Override
    public void analyseCombat(CombatWindow Window, StreamObserver<Analysis> Reply) {
        long Far = Window.getSamplesList().stream().filter(S -> S.getDistance() > MaxReach).count();
        answer(Reply, share(Far, Window.getSamplesCount()), "long-reach-share");
    }

    private static float share(long Count, int Of) {
        return Of == 0 ? 0f : (float) Count / Of;
    }

    private static void answer(StreamObserver<Analysis> Reply, float Score, String Rule) {
        Reply.onNext(Analysis.newBuilder().setScore(Score).setModelVersion("standin-rules")
            .setTopFeature(Rule).setActionable(Score >= ActionableAt).build());
        Reply.onCompleted();
    }
}
