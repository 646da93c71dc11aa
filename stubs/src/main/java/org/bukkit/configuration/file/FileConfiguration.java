// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// A YAML file read once; a path missing from it falls back to the defaults.
public class FileConfiguration {

    private final Map<?, ?> Values;
    private final Map<?, ?> Defaults;

    private FileConfiguration(Map<?, ?> Values, Map<?, ?> Defaults) {
        this.Values   = Values;
        this.Defaults = Defaults;
    }

    /**
     * A missing or unreadable file throws UncheckedIOException here, whereas Paper's
     * YamlConfiguration.loadConfiguration logs the error and returns an empty configuration.
     */
    public static FileConfiguration load(Path File, InputStream DefaultsIn) {
        try (Reader In = Files.newBufferedReader(File, StandardCharsets.UTF_8); DefaultsIn) {
            return new FileConfiguration(parse(new Yaml().load(In)), parse(new Yaml().load(DefaultsIn)));
        } catch (IOException Ex) {
            throw new UncheckedIOException(Ex);
        }
    }

    private static Map<?, ?> parse(Object Root) {
        return Root instanceof Map<?, ?> M ? M : Map.of();
    }

    public boolean getBoolean(String Path, boolean Default) {
        return get(Path) instanceof Boolean B ? B : Default;
    }

    public int getInt(String Path, int Default) {
        return get(Path) instanceof Number N ? N.intValue() : Default;
    }

    public String getString(String Path, String Default) {
        Object Value = get(Path);
        return Value != null ? Value.toString() : Default;
    }

    private Object get(String Path) {
        Object Value = find(Values, Path);
        return Value != null ? Value : find(Defaults, Path);
    }

    // walks a dotted path through the nested sections
    private static Object find(Map<?, ?> Root, String Path) {
        Object Node = Root;
        for (String Key : Path.split("\\.")) {
            if (!(Node instanceof Map<?, ?> Section)) return null;
            Node = Section.get(Key);
        }
        return Node;
    }
}
