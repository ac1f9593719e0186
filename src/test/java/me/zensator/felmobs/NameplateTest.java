/*
 * Jobs 8, 9 and 18: nameplates, what a chunk load reapplies, and how text is formatted.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/**
 * Checks how nameplates are built, refreshed, restored and reapplied on chunk load, and how
 * message text is filled and coloured. Tests change settings or positions, then tick or fire chunk
 * events, and read custom names or the list output.
 */
class NameplateTest extends ServerTest {
    @Test
    void platesFollowTheTierFormatTheModeAndTheDistanceAndGiveTheOldNameBack() throws Exception {
        type("join Steve");
        eliteWith("swift");
        configure("config.yml", "nameplates.elite.format",
                "&e{tier}/{alias} {name} {health}/{max_health} {health_percent}% {modifier_count}{modifiers}");
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // {tier} and {alias} both give Elite, health reads 50/50 at 100 percent, and the single
        // modifier follows as a grey bracketed list.
        assertEquals("\u00a7eElite/Elite Zombie 50/50 100% 1 \u00a77[Swift]", zombie.getCustomName());
        type("attack Steve " + zombie.getEntityId() + " 10");
        // The plate keeps 50/50 until the next tick refreshes it to 40/50 at 80 percent.
        assertTrue(zombie.getCustomName().contains(" 50/50 "));
        type("tick");
        assertTrue(zombie.getCustomName().contains(" 40/50 80% "));
        LivingEntity named = spawn("spawn zombie 0 8 spawner");
        named.setCustomName("Bob");
        type("tick 20");
        assertEquals("\u00a7fBob", named.getCustomName());
        // Enhanced mode gives the normal mob back its own name, Bob, while the elite keeps its
        // plate.
        configure("config.yml", "nameplates.mode", "enhanced");
        assertEquals("Bob", named.getCustomName());
        assertTrue(zombie.getCustomName().contains("Elite"));
        // At 36 blocks from Steve the elite's plate is removed at the next refresh.
        player("Steve").teleport(new Location(server.getWorlds().get(0), 0D, 64D, 40D));
        type("tick 20");
        assertNull(zombie.getCustomName());
    }

    @Test
    void aChunkLoadReappliesScalingFromTheStoredBasesAndNamesEveryMob() throws Exception {
        type("join Steve");
        eliteWith();
        LivingEntity ravager = spawn("spawn ravager 0 4");
        // After 125 of its 250 health is taken and the files are reloaded, a chunk event leaves
        // maximum 250 and health 125, so scaling is not stacked.
        type("attack Steve " + ravager.getEntityId() + " 125", "felmobs reload", "chunk " + ravager.getEntityId());
        assertEquals(250D, ravager.getMaxHealth());
        assertEquals(125D, ravager.getHealth());
        LivingEntity cow = spawn("spawn cow 4 100");
        assertNull(cow.getCustomName());
        cow.teleport(new Location(server.getWorlds().get(0), 4D, 64D, 4D));
        // Brought near Steve, the cow gets its name from the chunk event, and the ravager line
        // shows knockback resistance raised from 0.75 to 1.13.
        assertTrue(type("chunk " + cow.getEntityId(), "list").contains("health 125/250 name \"\u00a76[Elite] "
                + "\u00a7fRavager\" shown effect SPEED 1 knockback-resistance 0.75 -> 1.13\n"));
        assertEquals("\u00a7fCow", cow.getCustomName());
    }

    @Test
    void messagesFillKeysAndThePrefixAndTranslateColoursUnlessSwitchedOff() throws Exception {
        // {prefix} and {name} are filled, the unknown {missing} stays as written, and & codes
        // become § codes until legacy-ampersand-colors is off.
        configure("messages.yml", "prefix", "&a[P]&r ", "inspect-normal", "{prefix}{name} stands {missing}");
        type("join Steve", "op Steve");
        spawn("spawn cow 0 5 spawner");
        assertTrue(type("as Steve felmobs inspect").contains("[to Steve] \u00a7a[P]\u00a7r Cow stands {missing}\n"));
        configure("config.yml", "formatting.legacy-ampersand-colors", false);
        assertTrue(type("as Steve felmobs inspect").contains("[to Steve] &a[P]&r Cow stands {missing}\n"));
    }
}
