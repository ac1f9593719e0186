/*
 * Jobs 1, 11 and 20: enabling, /felmobs reload and disabling.
 */
package me.zensator.felmobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/**
 * Checks what enabling, /felmobs reload and disabling do to files, nameplates, permissions and
 * stored data. Tests restart or stop the server and then read the plugin folder directly.
 */
class LifecycleTest extends ServerTest {
    @Test
    void enableWritesTheEightFilesKeepsEditsAndStartsListenerCommandAndTimers() throws Exception {
        assertTrue(printed.toString(UTF_8).contains("[FelMobs] FelMobs 1.0.0 compatibility build enabled."));
        // All eight settings files exist and are non-empty after the first enable.
        for (String name : List.of("config.yml", "tiers.yml", "modifiers.yml", "loot.yml", "mobs.yml", "worlds.yml",
                "integrations.yml", "messages.yml")) {
            assertTrue(file(name).length() > 0, name);
        }
        // The next enable leaves an edited file as it is, and its help text is what /felmobs
        // prints to the console.
        Files.writeString(file("messages.yml").toPath(), "help: [edited]\n");
        restart();
        assertEquals("help: [edited]\n", Files.readString(file("messages.yml").toPath()));
        assertTrue(type("felmobs").contains("[console] edited"));
        // The spawn listener names a mob near a player; with nobody near, the refresh timer does.
        LivingEntity far = spawn("spawn cow 100 100");
        assertNull(far.getCustomName());
        // A player joining and one tick passing are not enough to name the far cow.
        type("join Steve", "tick 1");
        assertNull(far.getCustomName());
        // A pig spawned 3 blocks from Steve is named at once.
        assertEquals("\u00a7fPig", spawn("spawn pig 3 3").getCustomName());
        far.teleport(player("Steve").getLocation());
        type("tick 20");
        assertEquals("\u00a7fCow", far.getCustomName());
    }

    @Test
    void reloadNeedsPermissionThenReadsTheFilesAgainAndReappliesLoadedMobs() throws Exception {
        type("join Steve");
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // Without op the reload is refused; configure then reloads from the console, which removes
        // the plate under mode NONE.
        assertTrue(type("as Steve felmobs reload").contains("You do not have permission."));
        configure("config.yml", "nameplates.mode", "NONE");
        assertNull(zombie.getCustomName());
        configure("messages.yml", "reload-success", "read again");
        assertTrue(type("op Steve", "as Steve felmobs reload").contains("[to Steve] read again"));
    }

    @Test
    void disableGivesNameplatesBackAndSavesTheStores() throws Exception {
        type("join Steve", "op Steve", "as Steve felmobs spawn elite zombie", "as Steve felmobs prefs particles off");
        LivingEntity zombie = server.getWorlds().get(0).getLivingEntities().get(1);
        assertTrue(zombie.getCustomName().contains("Elite"));
        // Stopping disables the plugin, takes the plate off the live mob, and writes the entity
        // data, preference and pending-reward files.
        server.stop();
        assertNull(zombie.getCustomName());
        assertTrue(Files.readString(file("legacy-entity-data.yml").toPath()).contains("tier: ELITE"));
        assertTrue(Files.readString(file("preferences.yml").toPath()).contains("particles: false"));
        assertTrue(file("pending-rewards.yml").isFile());
        assertFalse(server.isPluginEnabled("FelMobs"));
    }
}
