package dev.grace.paper;

import dev.grace.core.GraceEngine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import standin.StandInServer;

// The plugin started on the stand-in server in its own folder, driven by console lines.
public final class StandIn {

    public final  StandInServer         Server;
    private final ByteArrayOutputStream Out = new ByteArrayOutputStream();

    public StandIn(Path Dir) throws Exception {
        // Out collects everything the server prints.
        Server = new StandInServer(Dir, new PrintStream(Out, true));
        // Waits for the bridge to listen before any test goes on, then closes the probe.
        bridge().close();
    }

    // the companion-mod bridge, once it listens (a stop before then would leave its port bound)
    public static Socket bridge() throws InterruptedException {
        // Up to 101 tries 20 ms apart, about 2 s, before giving up.
        for (int Try = 0; ; Try++) {
            try {
                return new Socket("127.0.0.1", 27016);
            } catch (IOException Ex) {
                if (Try == 100) throw new AssertionError("bridge not listening", Ex);
                Thread.sleep(20);
            }
        }
    }

    // a config.yml in place before the start (or before a reload); missing keys fall back to the jar's
    public static void config(Path Dir, String Yaml) throws IOException {
        Path Folder = Files.createDirectories(Dir.resolve("plugins/GraceAC"));
        Files.writeString(Folder.resolve("config.yml"), Yaml);
    }

    public GraceEngine engine() {
        return ((GracePaperPlugin) Server.getPlugin()).getEngine();
    }

    // runs the lines, then stops the server; returns all it printed
    public String run(String... Lines) throws IOException {
        // The lines run as one console script; the server stops at its end.
        Server.run(new BufferedReader(new StringReader(String.join("\n", Lines))));
        return Out.toString();
    }

    // a player moving Step blocks a tick along x on the ground, one move a tick
    public static List<String> walk(String Name, double Step, int Moves) {
        List<String> Lines = new ArrayList<>();
        for (int I = 1; I <= Moves; I++) {
            Lines.add("move " + Name + " " + (I * Step) + " 64 0 0 0 ground");
            Lines.add("sleep 50");
        }
        return Lines;
    }

    // water blocks under a walk along x, from x 0 to ToX
    public static List<String> water(int ToX) {
        // rangeClosed includes ToX: water(4) places 5 blocks at y 63, under feet at y 64.
        return IntStream.rangeClosed(0, ToX).mapToObj(X -> "water " + X + " 63 0").toList();
    }

    public static String[] lines(Object... Parts) {
        List<String> Lines = new ArrayList<>();
        for (Object Part : Parts) {
            // Lists are flattened one level deep; everything else goes in through toString.
            if (Part instanceof List<?> Many) Many.forEach(L -> Lines.add(L.toString()));
            else Lines.add(Part.toString());
        }
        return Lines.toArray(String[]::new);
    }
}
