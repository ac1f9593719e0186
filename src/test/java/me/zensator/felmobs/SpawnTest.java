/*
 * Job 2: what becomes of a spawning mob, and the rules it rests on (chance layering and clamping,
 * eligibility, modifier selection).
 */
package me.zensator.felmobs;

import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.NATURAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.zensator.felmobs.mob.EnhancementManager;
import me.zensator.felmobs.model.ChancePair;
import me.zensator.felmobs.model.MobTier;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;

class SpawnTest extends ServerTest {
    @Test
    void naturalSpawnAtFullEliteChanceIsScaledNamedAndAnnouncedWhileBossesAndExcludedReasonsStayNormal()
            throws Exception {
        type("join Steve", "join Alex", "as Alex felmobs prefs announcements off");
        configure("config.yml", "announcements.elite-spawn", true);
        configure("tiers.yml", "elite.chance", 100D);
        String spawned = type("spawn ravager 0 5");
        LivingEntity ravager = mob(spawned);
        assertEquals(MobTier.ELITE, plugin().enhancements().tier(ravager).orElseThrow());
        assertEquals(250D, ravager.getMaxHealth());
        assertEquals(250D, ravager.getHealth());
        assertTrue(spawned.contains("effect SPEED 1 knockback-resistance 0.75 -> 1.13"));
        int count = plugin().enhancements().modifiers(ravager).size();
        assertTrue(count >= 2 && count <= 3);
        assertTrue(ravager.getCustomName().startsWith("\u00a76[Elite] \u00a7fRavager \u00a77["));
        assertTrue(spawned.contains("[to Steve] \u00a78[\u00a7cFelMobs\u00a78] \u00a77Elite RAVAGER appeared in world!"));
        assertFalse(spawned.contains("[to Alex]"));
        EnhancementManager enhancements = plugin().enhancements();
        assertFalse(enhancements.isEnhanced(spawn("spawn wither 0 9")));
        assertFalse(enhancements.isEnhanced(spawn("spawn zombie 0 9 spawner")));
        assertTrue(enhancements.isEnhanced(spawn("spawn zombie 0 9 breeding")));
    }

    @Test
    void chancesLayerDimensionWorldBiomeReasonAndMobOverEachOtherThenClamp() throws Exception {
        configure("worlds.yml", "worlds.world.rare", 20D, "worlds.world.biomes.PLAINS.elite", 30D);
        configure("mobs.yml", "overrides.PIG.rare", 90D, "overrides.CREEPER.elite", 0D);
        assertChances(20D, 30D, "spawn zombie 0 0", NATURAL);
        assertChances(0D, 0D, "spawn zombie 0 0", SpawnReason.SPAWNER_EGG);
        assertChances(7.5D, 1.5D, "spawn zombie 0 0 natural world_nether", NATURAL);
        assertChances(10D, 2D, "spawn zombie 0 0 natural world_the_end", NATURAL);
        assertChances(5D, 0D, "spawn creeper 0 0", NATURAL);
        assertChances(70D, 30D, "spawn pig 0 0", NATURAL);
        configure("tiers.yml", "rare.chance", 250D, "elite.chance", -3D);
        assertEquals(100D, plugin().configs().tier(MobTier.RARE).chance());
        assertEquals(0D, plugin().configs().tier(MobTier.ELITE).chance());
    }

    private void assertChances(double rare, double elite, String spawn, SpawnReason reason) {
        ChancePair chances = plugin().configs().chances(spawn(spawn), reason);
        assertEquals(rare, chances.rare());
        assertEquals(elite, chances.elite());
    }

    @Test
    void eligibilityExcludesTamedNamedStandsAndGroupsAndTypesSwitchedOff() throws Exception {
        EnhancementManager enhancements = plugin().enhancements();
        LivingEntity wolf = spawn("spawn wolf 0 0 spawner");
        LivingEntity named = spawn("spawn zombie 0 0 spawner");
        named.setCustomName("Bob");
        LivingEntity spider = spawn("spawn spider 0 0 spawner");
        LivingEntity cow = spawn("spawn cow 0 0 spawner");
        LivingEntity zombie = spawn("spawn zombie 0 0 spawner");
        assertTrue(enhancements.isEligible(wolf, NATURAL));
        type("tame " + wolf.getEntityId() + " Steve");
        assertFalse(enhancements.isEligible(wolf, NATURAL));
        assertFalse(enhancements.isEligible(named, NATURAL));
        assertFalse(enhancements.isEligible(spawn("spawn armor_stand 0 0"), NATURAL));
        assertTrue(enhancements.isEligible(spider, NATURAL));
        assertFalse(enhancements.isEligible(cow, NATURAL));
        configure("config.yml", "spawning.eligible-groups", List.of("PASSIVE"));
        assertFalse(enhancements.isEligible(spider, NATURAL));
        assertFalse(enhancements.isEligible(zombie, NATURAL));
        assertTrue(enhancements.isEligible(cow, NATURAL));
        configure("mobs.yml", "overrides.COW.enabled", false, "overrides.ZOMBIE.enabled", true);
        assertFalse(enhancements.isEligible(cow, NATURAL));
        assertTrue(enhancements.isEligible(zombie, NATURAL));
        configure("config.yml", "spawning.enabled", false);
        assertFalse(enhancements.isEligible(zombie, NATURAL));
    }

    @Test
    void modifiersNeverPairConflictsNorTakeBlockedOrDisallowedOnes() throws Exception {
        eliteWith("vampiric", "regenerating", "blazing");
        configure("modifiers.yml", "blazing.allowed-mobs", List.of("SKELETON"));
        for (int i = 0; i < 20; i++) {
            List<String> modifiers = plugin().enhancements().modifiers(spawn("spawn zombie 0 0"));
            assertEquals(1, modifiers.size(), modifiers.toString());
            assertFalse(modifiers.contains("blazing"));
        }
        assertEquals(List.of("summoner"), plugin().enhancements().modifiers(enhanced("spawn zombie 0 0", "summoner")));
        configure("mobs.yml", "overrides.ZOMBIE.blocked-modifiers", List.of("Summoner"));
        assertEquals(List.of(), plugin().enhancements().modifiers(enhanced("spawn zombie 0 0", "summoner")));
    }

    private LivingEntity enhanced(String spawn, String modifier) throws Exception {
        eliteWith(modifier);
        return spawn(spawn);
    }
}
