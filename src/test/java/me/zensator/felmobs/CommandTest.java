/*
 * Jobs 10 and 12 to 17: the /felmobs subcommands and their completion.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import me.zensator.felmobs.model.MobTier;

import org.bukkit.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/**
 * Checks the /felmobs subcommands end to end by typing player or console lines and reading what
 * was printed to whom, along with the plugin's preference and enhancement state. Console output
 * carries a [console] tag and player messages a [to name] tag, and the assertions match on both.
 * Permission checks depend on the op line, and configure reloads after each settings edit.
 */
class CommandTest extends ServerTest {
    @Test
    void helpAnswersNoWordsHelpAndUnknownWords() {
        String out = type("join Steve", "as Steve felmobs", "as Steve felmobs help", "felmobs nonsense");
        // Three help listings appear, one each for no words, help, and an unknown word from the
        // console, and each holds /felmobs inspect once.
        assertEquals(3, out.split("/felmobs inspect", -1).length - 1);
        assertTrue(out.contains("[console] \u00a7c/felmobs help"));
    }

    @Test
    void preferencesAreStoredPerPlayerAndKeptAcrossReloadAndRestart() throws Exception {
        // An unknown value and an unknown preference each give the usage line, and the console may
        // not set preferences.
        String out = type("join Steve", "as Steve felmobs prefs sounds off", "as Steve felmobs preference sounds maybe",
                "as Steve felmobs preferences volume off", "felmobs prefs sounds off");
        assertTrue(out.contains("sounds is now \u00a7cdisabled"));
        assertEquals(2, out.split("Usage: /felmobs preferences", -1).length - 1);
        assertTrue(out.contains("[console] \u00a78[\u00a7cFelMobs\u00a78] \u00a77\u00a7cOnly players can use this."));
        UUID steve = player("Steve").getUniqueId();
        // The stored false survives a reload and a restart, while a preference never set still
        // reads as on.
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
        // The spawner zombie stays normal, so only the commanded elite is counted.
        String out = type("join Steve", "op Steve", "as Steve felmobs spawn elite zombie", "spawn zombie 5 5 spawner", "felmobs debug");
        assertTrue(out.contains("[console] FelMobs 1.0.0: 1 enhanced mobs loaded."));
        assertTrue(out.contains("[console] Hooks: PAPI=true, Vault=true, WorldGuard=true, MythicMobs=true"));
    }

    @Test
    void tabCompletionOffersSubcommandsTiersSpawnableMobsAndPreferences() {
        // Completions follow the word position: subcommand prefix, tiers after enhance, mob types
        // after spawn's tier, preference names, then on or off.
        String out = type("join Steve", "complete Steve felmobs sp", "complete Steve felmobs enhance ",
                "complete Steve felmobs spawn elite ", "complete Steve felmobs prefs so", "complete Steve felmobs prefs sounds ");
        assertTrue(out.contains("completions: spawn\ncompletions: rare, elite\ncompletions: zombie, "));
        assertFalse(out.contains("player"));
        assertTrue(out.contains("completions: sounds\ncompletions: on, off\n"));
    }

    @Test
    void spawnMakesAMobOfTheTierAtThePlayerWithoutARoll() throws Exception {
        configure("tiers.yml", "rare.chance", 100D);
        assertTrue(type("join Steve", "as Steve felmobs spawn elite zombie").contains("You do not have permission."));
        // ELITE is accepted in any case; an unknown tier, a made-up mob, a non-living type and
        // player are refused, as is the console, and a missing mob type answers with help.
        String out = type("op Steve", "as Steve felmobs spawn ELITE zombie", "as Steve felmobs spawn epic zombie",
                "as Steve felmobs spawn elite dragonfly", "as Steve felmobs spawn elite arrow",
                "as Steve felmobs spawn elite player", "felmobs spawn elite zombie", "as Steve felmobs spawn elite");
        assertTrue(out.contains("[to Steve] \u00a78[\u00a7cFelMobs\u00a78] \u00a77Spawned Elite Zombie."));
        assertTrue(out.contains("Unknown tier. Use rare or elite."));
        assertTrue(out.contains("Unknown mob: dragonfly") && out.contains("Unknown mob: arrow") && out.contains("Unknown mob: player"));
        assertTrue(out.contains("[console] \u00a78[\u00a7cFelMobs\u00a78] \u00a77\u00a7cOnly players can use this."));
        assertTrue(out.contains("[to Steve] \u00a7c/felmobs help"));
        // Only Steve and one zombie exist afterwards, so every refused line spawned nothing, and
        // the zombie stands exactly at Steve even with rare set to 100.
        List<LivingEntity> mobs = server.getWorlds().get(0).getLivingEntities();
        assertEquals(2, mobs.size());
        assertEquals(MobTier.ELITE, plugin().enhancements().tier(mobs.get(1)).orElseThrow());
        assertEquals(0D, mobs.get(1).getLocation().distanceSquared(player("Steve").getLocation()));
        assertEquals(1, type("list").lines().count());
    }

    @Test
    void enhanceTurnsTheNearestMobInSightOnce() throws Exception {
        // Both chances at 0 keep the test spawns normal so enhance has a mob to change.
        configure("tiers.yml", "rare.chance", 0D, "elite.chance", 0D);
        type("join Steve", "op Steve");
        assertTrue(type("as Steve felmobs enhance rare").contains("Look at a mob within 12 blocks."));
        LivingEntity behind = spawn("spawn zombie 0 -3");
        LivingEntity far = spawn("spawn zombie 0 13");
        LivingEntity aside = spawn("spawn zombie 3 5");
        // The mobs behind, beyond 12 blocks and to the side are all passed over.
        assertTrue(type("as Steve felmobs enhance rare").contains("Look at a mob within 12 blocks."));
        LivingEntity zombie = spawn("spawn zombie 0.5 6");
        LivingEntity farther = spawn("spawn zombie 0 9");
        // Without a tier the command fails; rare takes the zombie at z 6 over the one at 9, and
        // elite then finds that zombie already enhanced rather than moving on.
        String out = type("as Steve felmobs enhance", "as Steve felmobs enhance rare", "as Steve felmobs enhance elite");
        assertTrue(out.contains("Unknown tier.") && out.contains("This Zombie is now Rare.")
                && out.contains("That mob is already enhanced."));
        assertEquals(MobTier.RARE, plugin().enhancements().tier(zombie).orElseThrow());
        for (LivingEntity other : List.of(behind, far, aside, farther)) {
            assertFalse(plugin().enhancements().isEnhanced(other));
        }
    }

    @Test
    void inspectTellsTheTierAndModifiersOfTheMobInSight() throws Exception {
        eliteWith("venomous", "swift");
        type("join Steve", "op Steve");
        spawn("spawn zombie 0 5 spawner");
        assertTrue(type("as Steve felmobs inspect").contains("Zombie is a normal mob."));
        // This natural spawn at z 3 is nearer than the normal one at 5, so it becomes the
        // inspected mob.
        spawn("spawn zombie 0 3");
        String out = type("as Steve felmobs inspect");
        // Modifier order is not fixed, so either order passes.
        assertTrue(out.contains("Zombie: tier elite, modifiers: venomous, swift")
                || out.contains("Zombie: tier elite, modifiers: swift, venomous"), out);
    }
}
