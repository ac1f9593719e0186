/*
 * Jobs 3, 4 and 5: modifiers in combat, the ability timer, and who takes part in a fight.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.zensator.felmobs.combat.CombatTracker.Contribution;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.junit.jupiter.api.Test;

/**
 * Checks, by typing lines into a running server, how enhanced mobs take and deal hits, how the
 * timer heals them and forgets their attackers, and whose damage counts toward a fight. Each test
 * calls eliteWith so every eligible natural spawn turns elite with exactly the named modifiers. It
 * then spawns, attacks and ticks, and reads the printed text and the plugin's enhancement, combat
 * and entity-data services. Elite zombies have 50 health, which every expected figure builds on.
 */
class CombatTest extends ServerTest {
    @Test
    void incomingHitsMeetResistantShieldedSwiftSummonerAndEnraged() throws Exception {
        type("join Steve");
        eliteWith("resistant", "shielded", "swift", "summoner", "enraged");
        configure("tiers.yml", "elite.attributes.movement-speed", 1D);
        LivingEntity zombie = spawn("spawn zombie 0 4");
        String id = " " + zombie.getEntityId() + " ";
        assertFalse(type("list").contains("SPEED"));
        // A shot of 8 lands as just 1 against this modifier set, and Steve is shown a flame
        // particle at the mob's block.
        String out = type("shoot Steve" + id + "8");
        assertTrue(out.contains("took 1 damage, health 49/50"));
        assertTrue(out.contains("Steve sees MOBSPAWNER_FLAMES at 0 64 4"));
        // SPEED is absent at spawn and is listed only once a hit has landed.
        assertTrue(type("list").contains("effect SPEED 1"));
        // Melee hits of 8 and 16 land in full, taking health from 49 to 41 to 25, and no particle
        // line appears in any of these three outputs.
        out = type("attack Steve" + id + "8", "as Steve felmobs prefs particles off", "attack Steve" + id + "16");
        assertTrue(out.contains("took 8 damage, health 41/50") && out.contains("took 16 damage, health 25/50"));
        assertFalse(out.contains("sees"));
        List<LivingEntity> helpers = server.getWorlds().get(0).getLivingEntities().stream()
                .filter(mob -> mob instanceof Monster && mob != zombie).toList();
        assertTrue(helpers.size() >= 1 && helpers.size() <= 2);
        LivingEntity helper = helpers.get(0);
        assertTrue(plugin().enhancements().isReinforcement(helper));
        // A reinforcement gets four modifiers, and summoner is never one of them.
        assertEquals(4, plugin().enhancements().modifiers(helper).size());
        assertFalse(plugin().enhancements().hasModifier(helper, "summoner"));
        assertFalse(type("list").contains("INCREASE_DAMAGE"));
        // An 8 hit leaves 17 of 50 and 200 ticks bring no healing; only now is INCREASE_DAMAGE
        // listed, and the next 8 lands as 2.
        type("attack Steve" + id + "8", "tick 200");
        assertTrue(type("list").startsWith(zombie.getEntityId() + " ZOMBIE world 0 64 4 health 17/50"));
        assertTrue(type("list").contains("effect INCREASE_DAMAGE 1"));
        assertTrue(type("attack Steve" + id + "8").contains("took 2 damage, health 15/50"));
    }

    @Test
    void warpingTeleportsTheMobToASafeSpotNearbyOnceInItsCooldown() throws Exception {
        type("join Steve");
        eliteWith("warping");
        configure("modifiers.yml", "warping.settings.chance-percent", 100D);
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // Each try picks random spots and may find none safe, leaving warping ready for the next hit.
        for (int hit = 0; hit < 5 && zombie.getLocation().getZ() == 4D; hit++) {
            type("attack Steve " + zombie.getEntityId() + " 1");
        }
        Location warped = zombie.getLocation();
        // The warp keeps height 64 and stays within a squared distance of 72 of the spawn spot,
        // about 8.5 blocks.
        assertEquals(64D, warped.getY());
        assertTrue(warped.distanceSquared(new Location(warped.getWorld(), 0D, 64D, 4D)) <= 72D);
        // A hit straight after the warp still does damage but no longer moves the mob.
        assertTrue(type("attack Steve " + zombie.getEntityId() + " 1").contains("took 1 damage"));
        assertEquals(0D, zombie.getLocation().distanceSquared(warped));
    }

    @Test
    void outgoingHitsAreScaledByTierAndBurnPoisonAndHealTheAttacker() throws Exception {
        type("join Steve");
        eliteWith("blazing", "venomous", "vampiric");
        LivingEntity zombie = spawn("spawn zombie 0 4");
        LivingEntity cow = spawn("spawn cow 0 8");
        type("attack Steve " + zombie.getEntityId() + " 10");
        // Steve's 10 leaves the zombie at 40; its 4 to the cow lands as 6, leaves the cow poisoned
        // with fire 80, and heals the zombie by 1.5 to 41.5.
        String out = type("attack " + zombie.getEntityId() + " " + cow.getEntityId() + " 4", "list");
        assertTrue(out.contains("took 6 damage, health 4/10"));
        assertTrue(out.contains(cow.getEntityId() + " COW world 0 64 8 health 4/10 name \"\u00a7fCow\" shown effect POISON 0 fire 80"));
        assertEquals(41.5D, zombie.getHealth());
    }

    @Test
    void theTimerRegeneratesAndForgetsWhoHitAMobOnceItIsWhole() throws Exception {
        type("join Steve");
        eliteWith("regenerating");
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // Health stays 48 through 40 ticks, reaches 49 by tick 60, and reaches 50 only 60 ticks
        // after that.
        type("attack Steve " + zombie.getEntityId() + " 2", "tick 40");
        assertEquals(48D, zombie.getHealth());
        type("tick 20");
        assertEquals(49D, zombie.getHealth());
        assertEquals(1, plugin().combat().qualified(zombie).size());
        type("tick 60");
        assertEquals(50D, zombie.getHealth());
        // One more timer pass after the mob is whole empties its qualified map.
        type("tick 20");
        assertTrue(plugin().combat().qualified(zombie).isEmpty());
    }

    @Test
    void hitsArrowsAndPetsCreditTheirPlayers() throws Exception {
        type("join Steve", "join Alex");
        eliteWith();
        LivingEntity zombie = spawn("spawn zombie 0 4");
        LivingEntity wolf = spawn("spawn wolf 0 6 spawner");
        String id = " " + zombie.getEntityId() + " ";
        // Alex's arrow and tamed wolf add 5 each, matching Steve's 10 in melee; the spawner word
        // keeps the wolf a normal mob.
        type("tame " + wolf.getEntityId() + " Alex", "attack Steve" + id + "10", "shoot Alex" + id + "5",
                "attack " + wolf.getEntityId() + id + "5");
        Map<UUID, Contribution> qualified = plugin().combat().qualified(zombie);
        assertEquals(10D, qualified.get(player("Steve").getUniqueId()).damage());
        assertEquals(10D, qualified.get(player("Alex").getUniqueId()).damage());
    }

    @Test
    void participationFollowsItsSwitchesStoreExpiryAndThreshold() throws Exception {
        type("join Steve", "join Alex");
        eliteWith();
        configure("config.yml", "participation.credit-projectiles", false, "participation.credit-tamed-pets", false,
                "participation.persist-on-mobs", false, "participation.threshold-percent", 30D);
        LivingEntity zombie = spawn("spawn zombie 0 4");
        LivingEntity wolf = spawn("spawn wolf 0 6 spawner");
        String id = " " + zombie.getEntityId() + " ";
        // With projectile and pet credit off the arrow and wolf add nothing, Alex's 5 misses the
        // 30 percent threshold that Steve's 16 clears, and with persistence off nothing is written
        // to the mob.
        type("tame " + wolf.getEntityId() + " Alex", "shoot Alex" + id + "10", "attack " + wolf.getEntityId() + id + "10",
                "attack Steve" + id + "16", "attack Alex" + id + "5");
        assertFalse(plugin().entityData().has(zombie, "contributions"));
        assertEquals(Map.of(player("Steve").getUniqueId(), 16D), damages(zombie));
        configure("config.yml", "participation.persist-on-mobs", true, "participation.threshold-percent", 0D);
        // Entries are player,damage,time joined by semicolons; with persistence on only Alex
        // remains, so the stored list stands in for the live 16, Steve's time-0 entry has expired
        // and the malformed entry is skipped.
        plugin().entityData().set(zombie, "contributions", player("Steve").getUniqueId() + ",30.0,0;"
                + player("Alex").getUniqueId() + ",5.0," + System.currentTimeMillis() + ";broken");
        assertEquals(Map.of(player("Alex").getUniqueId(), 5D), damages(zombie));
        // An expiry of 0 keeps every entry, so Steve's old one counts again while the malformed
        // one stays out.
        configure("config.yml", "participation.expiry-seconds", 0);
        assertEquals(2, damages(zombie).size());
    }

    /**
     * Flattens each Contribution to its damage so it can be compared with a plain map.
     */
    private Map<UUID, Double> damages(LivingEntity mob) {
        Map<UUID, Double> damages = new HashMap<>();
        plugin().combat().qualified(mob).forEach((player, contribution) -> damages.put(player, contribution.damage()));
        return damages;
    }
}
