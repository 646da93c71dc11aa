// Stand-in for the Paper server, written for GraceAC: not Paper's code. It loads the plugin that
// plugin.yml names on the class path, enables it, drives it from console lines (see the README)
// until "stop" or the end of the input, and disables it.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

    private static final Pattern PlayerCommand = Pattern.compile("(\\S+): /(.+)");

    private final Server     Host;
    private final JavaPlugin Plugin;

    public static void main(String[] Args) throws Exception {
        // one stream in order, at INFO even under mvn -q (which sets this JVM's slf4j to errors only)
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        Path Dir = Path.of(System.getProperty("standin.dir", "target/server"));
        new StandInServer(Dir, System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    // loads and enables the plugin, its data folder in <Dir>/plugins/<name>
    @SuppressWarnings("unchecked")
    public StandInServer(Path Dir, PrintStream Out) throws IOException, ReflectiveOperationException {
        Host = new Server(Out);
        Bukkit.setServer(Host);
        Map<String, Object> Description;
        try (InputStream In = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            Description = new Yaml().load(In);
        }
        String Name = (String) Description.get("name");
        ((Map<String, Object>) Description.getOrDefault("commands", Map.of())).keySet()
            .forEach(Host::registerCommand);
        Plugin = (JavaPlugin) Class.forName((String) Description.get("main"))
            .getDeclaredConstructor().newInstance();
        Plugin.init(Host, Name, Dir.resolve("plugins").resolve(Name));
        // Paper calls onLoad before onEnable, but this server never calls onLoad.
        Plugin.onEnable();
    }

    public Server     getServer() { return Host; }
    public JavaPlugin getPlugin() { return Plugin; }

    // one line a command until "stop" or the end of the input; queued tasks run after each line
    public void run(BufferedReader In) throws IOException {
        String Line;
        while ((Line = In.readLine()) != null && !Line.trim().equals("stop")) {
            if (!Line.isBlank()) execute(Line.trim());
            // Paper runs scheduled tasks every 50 ms tick; here queued tasks wait for the next
            // console line before they run.
            Host.getScheduler().runPending();
        }
        Plugin.onDisable();
    }

    private void execute(String Line) {
        String[] Words = Line.split("\\s+");
        try {
            Matcher Typed = PlayerCommand.matcher(Line);
            if (Typed.matches()) {
                Host.dispatchCommand(online(Typed.group(1)), Typed.group(2));
                return;
            }
            switch (Words[0]) {
                case "join"  -> Host.join(Words[1]);
                case "quit"  -> Host.quit(online(Words[1]), "left");
                case "op"    -> online(Words[1]).setOp(true);
                case "ping"  -> online(Words[1]).setPing(Integer.parseInt(Words[2]));
                case "move"  -> online(Words[1]).move(new Location(
                        Double.parseDouble(Words[2]), Double.parseDouble(Words[3]), Double.parseDouble(Words[4]),
                        Float.parseFloat(Words[5]), Float.parseFloat(Words[6])), Words[7].equals("ground"));
                case "hit"   -> Host.getPluginManager().callEvent(
                        new EntityDamageByEntityEvent(online(Words[1]), online(Words[2])));
                case "water" -> Host.setWater(Integer.parseInt(Words[1]), Integer.parseInt(Words[2]),
                        Integer.parseInt(Words[3]));
                case "sleep" -> Thread.sleep(Long.parseLong(Words[1]));
                default      -> Host.dispatchCommand(Host.getConsoleSender(), Line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException Ex) {
            Host.print("Cannot run '" + Line + "': " + Ex.getMessage());
        } catch (InterruptedException Ex) {
            Thread.currentThread().interrupt();
        }
    }

    private Player online(String Name) {
        Player Found = Host.getPlayerExact(Name);
        if (Found == null) throw new IllegalArgumentException("no player online named " + Name);
        return Found;
    }
}
