/*
 * Job 19: the four hooked plug-ins (their stand-ins), each switchable in integrations.yml.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Checks the four hooks (money, placeholders, regions and custom mobs), first active and then each
 * switched off in integrations.yml. The shared setup makes every natural spawn elite, adds a
 * region from -10 to 10 around the origin, pays 25 per elite kill, and puts placeholders in a
 * message and the elite nameplate.
 */
class IntegrationTest extends ServerTest {
    @BeforeEach
    void hookEverything() throws Exception {
        type("join Steve", "op Steve", "region spawn -10 -10 10 10");
        eliteWith();
        configure("tiers.yml", "elite.rewards.vault-money", 25D);
        // The region is made as spawn but excluded as Spawn, and the zombie at 0 5 inside it stays
        // normal, so the match ignores case.
        configure("integrations.yml", "worldguard.excluded-regions", List.of("Spawn"));
        configure("messages.yml", "reload-success", "%player_name% of %server_online%");
        configure("config.yml", "nameplates.elite.format", "{name} %server_online% %player_name%");
    }

    @Test
    void hooksPayMoneyFillPlaceholdersAndExcludeRegionsAndCustomMobs() throws Exception {
        assertTrue(type("as Steve felmobs reload").contains("[to Steve] Steve of 1\n"));
        assertFalse(plugin().enhancements().isEnhanced(spawn("spawn zombie 0 5")));
        assertFalse(plugin().enhancements().isEnhanced(spawn("mythic Boss zombie 20 5")));
        // Outside the region at x 20 a zombie turns elite; its plate fills the server placeholder
        // but leaves the player one as written.
        int zombie = spawn("spawn zombie 20 5").getEntityId();
        assertEquals("Zombie 1 %player_name%", mob(zombie).getCustomName());
        assertTrue(type("attack Steve " + zombie + " 60", "inv Steve").endsWith("experience 10, balance 25\n"));
        // Listing BOSS lets the custom mob named Boss be enhanced while Other stays excluded.
        configure("integrations.yml", "mythicmobs.allowed-internal-names", List.of("BOSS"));
        assertTrue(plugin().enhancements().isEnhanced(spawn("mythic Boss zombie 20 5")));
        assertFalse(plugin().enhancements().isEnhanced(spawn("mythic Other zombie 20 5")));
    }

    @Test
    void eachHookSwitchedOffGivesItsNeutralAnswer() throws Exception {
        configure("integrations.yml", "placeholderapi.enabled", false, "vault.enabled", false, "worldguard.enabled",
                false, "mythicmobs.enabled", false);
        assertTrue(type("as Steve felmobs reload").contains("[to Steve] %player_name% of %server_online%\n"));
        // With every hook off, the region and custom-mob exclusions no longer apply, placeholders
        // stay literal and no money is paid.
        assertTrue(plugin().enhancements().isEnhanced(spawn("mythic Boss zombie 0 5")));
        int zombie = spawn("spawn zombie 0 5").getEntityId();
        assertEquals("Zombie %server_online% %player_name%", mob(zombie).getCustomName());
        assertTrue(type("attack Steve " + zombie + " 60", "inv Steve").endsWith("balance 0\n"));
        configure("integrations.yml", "mythicmobs.enabled", true, "mythicmobs.exclude-active-mobs-by-default", false);
        assertTrue(plugin().enhancements().isEnhanced(spawn("mythic Boss zombie 20 5")));
    }
}
