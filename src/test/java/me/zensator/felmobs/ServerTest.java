/*
 * Runs FelMobs in the stand-in server in a temporary folder, enabled from the test class path as the
 * server program enables it from the jar. type() hands the server typed lines and returns what it
 * printed; configure() edits a settings file and reloads through /felmobs reload.
 */
package me.zensator.felmobs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

abstract class ServerTest {
    @TempDir
    Path folder;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandinServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer(folder.toFile(), new PrintStream(printed, true, UTF_8));
        server.enable(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    FelMobsPlugin plugin() {
        return (FelMobsPlugin) server.getPlugin("FelMobs");
    }

    String type(String... lines) {
        int from = printed.size();
        for (String line : lines) {
            server.type(line);
        }
        return new String(printed.toByteArray(), from, printed.size() - from, UTF_8);
    }

    /** Spawns as the typed line says and gives the new entity. */
    LivingEntity spawn(String line) {
        return mob(type(line));
    }

    /** The entity whose id starts the last line printed. */
    LivingEntity mob(String printed) {
        String[] lines = printed.split("\n");
        return mob(Integer.parseInt(lines[lines.length - 1].split(" ")[0]));
    }

    LivingEntity mob(int id) {
        return server.getWorlds().stream().flatMap(world -> world.getLivingEntities().stream())
                .filter(entity -> entity.getEntityId() == id).findFirst().orElse(null);
    }

    Player player(String name) {
        return server.getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElseThrow();
    }

    File file(String name) {
        return folder.resolve("plugins/FelMobs").resolve(name).toFile();
    }

    /** Sets each path to the value after it in a settings file, then reloads. */
    void configure(String name, Object... pathsAndValues) throws IOException {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file(name));
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            yaml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        yaml.save(file(name));
        type("felmobs reload");
    }

    /** Every natural spawn that is eligible becomes elite, with exactly these modifiers. */
    void eliteWith(String... modifiers) throws IOException {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file("modifiers.yml"));
        for (String key : yaml.getKeys(false)) {
            yaml.set(key + ".enabled", List.of(modifiers).contains(key));
        }
        yaml.save(file("modifiers.yml"));
        configure("tiers.yml", "elite.chance", 100D, "elite.modifiers.minimum", modifiers.length,
                "elite.modifiers.maximum", modifiers.length);
    }
}
