// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

// A plugin's lifecycle, data folder, config.yml and logger.
public abstract class JavaPlugin {

    private Server            Host;
    private Path              DataFolder;
    private Logger            Log;
    private FileConfiguration Config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    // the server sets these when it loads the plugin; the log prints on the server's console
    public final void init(Server Host, String Name, Path DataFolder) {
        this.Host       = Host;
        this.DataFolder = DataFolder;
        Log = Logger.getAnonymousLogger();
        Log.setUseParentHandlers(false);
        Log.addHandler(new Handler() {
            @Override public void publish(LogRecord Record) {
                Host.print("[" + Name + "] " + Record.getLevel() + ": " + Record.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    public Server getServer() { return Host; }
    public Logger getLogger() { return Log; }

    public Command getCommand(String Name) {
        return Host.getCommand(Name);
    }

    public FileConfiguration getConfig() {
        if (Config == null) reloadConfig();
        return Config;
    }

    // a new configuration object from the data folder's config.yml, the jar's as defaults
    public void reloadConfig() {
        Config = FileConfiguration.load(DataFolder.resolve("config.yml"), resource());
    }

    // copies the jar's config.yml into the data folder, once
    public void saveDefaultConfig() {
        Path Target = DataFolder.resolve("config.yml");
        if (Files.exists(Target)) return;
        try (InputStream In = resource()) {
            Files.createDirectories(DataFolder);
            Files.copy(In, Target);
        } catch (IOException Ex) {
            throw new UncheckedIOException(Ex);
        }
    }

    private InputStream resource() {
        return getClass().getResourceAsStream("/config.yml");
    }
}
