/*
 * Jobs 10 and 12 to 17: the /felmobs subcommands and their completion.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {
    @Test
    void helpAnswersNoWordsHelpAndUnknownWords() {
        String out = type("join Steve", "as Steve felmobs", "as Steve felmobs help", "felmobs nonsense");
        assertEquals(3, out.split("/felmobs inspect", -1).length - 1);
        assertTrue(out.contains("[console] \u00a7c/felmobs help"));
    }

    @Test
    void preferencesAreStoredPerPlayerAndKeptAcrossReloadAndRestart() throws Exception {
        String out = type("join Steve", "as Steve felmobs prefs sounds off", "as Steve felmobs preference sounds maybe",
                "as Steve felmobs preferences volume off", "felmobs prefs sounds off");
        assertTrue(out.contains("sounds is now \u00a7cdisabled"));
        assertEquals(2, out.split("Usage: /felmobs preferences", -1).length - 1);
        assertTrue(out.contains("[console] \u00a78[\u00a7cFelMobs\u00a78] \u00a77\u00a7cOnly players can use this."));
        UUID steve = player("Steve").getUniqueId();
        type("felmobs reload");
        assertFalse(plugin().preferences().get(steve, "sounds"));
        assertTrue(plugin().preferences().get(steve, "particles"));
        restart();
        assertFalse(plugin().preferences().get(steve, "sounds"));
        configure("config.yml", "preferences.enabled", false);
        assertTrue(type("join Steve", "as Steve felmobs prefs sounds on").contains("Preferences are disabled."));
    }

    @Test
    void debugCountsEnhancedMobsAndNamesTheHooks() {
        String out = type("join Steve", "op Steve", "as Steve felmobs spawn elite zombie", "spawn zombie 5 5", "felmobs debug");
        assertTrue(out.contains("[console] FelMobs 1.0.0: 1 enhanced mobs loaded."));
        assertTrue(out.contains("[console] Hooks: PAPI="));
    }

    @Test
    void tabCompletionOffersSubcommandsTiersSpawnableMobsAndPreferences() {
        String out = type("join Steve", "complete Steve felmobs sp", "complete Steve felmobs enhance ",
                "complete Steve felmobs spawn elite ", "complete Steve felmobs prefs so", "complete Steve felmobs prefs sounds ");
        assertTrue(out.contains("completions: spawn\ncompletions: rare, elite\ncompletions: zombie, "));
        assertFalse(out.contains("player"));
        assertTrue(out.contains("completions: sounds\ncompletions: on, off\n"));
    }
}
