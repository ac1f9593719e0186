/*
 * Jobs 6 and 7: each qualified player's own reward when an enhanced mob dies, and rewards queued for
 * players who were offline.
 */
package me.zensator.felmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Checks what each qualified player receives when an enhanced mob dies, and what waits for players
 * who were offline. Most kills are an attack of 60 on an elite zombie's 50 health. Inventories are
 * read through the inv line, whose items, experience and balance fields the assertions match.
 */
class RewardTest extends ServerTest {
    @Test
    void theKillerGetsExtraDropsLootExperienceAndCommandsAndTheDeathIsAnnounced() throws Exception {
        type("join Steve");
        eliteWith();
        configure("config.yml", "announcements.elite-death", true);
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // The kill runs the tier's console command with the player's name, announces the death,
        // drops rotten flesh at the mob, gives Steve rotten flesh plus an emerald or diamond and
        // 10 experience, and clears the stored tier.
        String out = type("attack Steve " + zombie.getEntityId() + " 60", "inv Steve");
        assertTrue(out.contains("console ran: say Steve helped slay an elite ZOMBIE"));
        assertTrue(out.contains("Elite ZOMBIE in world was slain by Steve."));
        assertTrue(out.contains("dropped 1 x ROTTEN_FLESH at 0 64 4"));
        assertTrue(out.contains("Steve (online): items [1 x ROTTEN_FLESH, "));
        assertTrue(out.contains("EMERALD") || out.contains("DIAMOND"));
        assertTrue(out.contains("], experience 10,"));
        assertFalse(plugin().entityData().has(zombie, "tier"));
    }

    @Test
    void lootingAddsRollsForTheKillerAndDropsFallAtTheMobWhenNotLocked() throws Exception {
        type("join Steve");
        eliteWith();
        // Custom rolls are 0, the drop multiplier 1 and the commands empty, so with a looting III
        // sword and unlocked drops, four drop lines appear at the mob.
        configure("loot.yml", "looting-affects-custom-rolls", true, "elite.commands", List.of());
        configure("tiers.yml", "elite.rewards.custom-loot-rolls", 0, "elite.rewards.vanilla-drop-multiplier", 1D);
        configure("config.yml", "personal-rewards.owner-locked-drops", false);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        sword.addUnsafeEnchantment(Enchantment.LOOT_BONUS_MOBS, 3);
        player("Steve").getInventory().addItem(sword);
        String out = type("attack Steve " + spawn("spawn zombie 0 4").getEntityId() + " 60");
        assertEquals(4, out.split("dropped ", -1).length - 1, out);
    }

    @Test
    void eachPlayerIsPaidAloneAndOnlyWhenQualified() throws Exception {
        type("join Steve", "join Alex");
        eliteWith();
        configure("config.yml", "participation.threshold-percent", 30D);
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // Alex's 40 leaves 10 health, so Steve's killing blow removes at most 10; at a 30 percent
        // threshold Alex is paid and Steve, though the killer, gets nothing.
        type("attack Alex " + zombie.getEntityId() + " 40", "attack Steve " + zombie.getEntityId() + " 60");
        assertTrue(type("inv Alex").contains("experience 10,"));
        assertTrue(type("inv Steve").contains("items [], experience 0,"));
        // With personal rewards off, Alex's lone kill adds no experience beyond the 10 already
        // held.
        configure("config.yml", "personal-rewards.enabled", false);
        type("attack Alex " + spawn("spawn zombie 0 4").getEntityId() + " 60");
        assertTrue(type("inv Alex").contains("experience 10,"));
    }

    @Test
    void anOfflinePlayersRewardWaitsAcrossARestartUntilTheyJoin() throws Exception {
        type("join Steve", "join Alex");
        eliteWith();
        LivingEntity zombie = spawn("spawn zombie 0 4");
        // Alex qualifies with 10 before quitting, so a reward is written to pending-rewards.yml
        // and survives the restart.
        type("attack Alex " + zombie.getEntityId() + " 10", "quit Alex", "attack Steve " + zombie.getEntityId() + " 60");
        assertTrue(Files.readString(file("pending-rewards.yml").toPath()).contains("type: ROTTEN_FLESH"));
        restart();
        // Joining delivers the queued command, items and experience with a count notice; the queue
        // is then emptied, so a second join brings no notice.
        String out = type("join Alex", "inv Alex");
        assertTrue(out.contains("console ran: say Alex helped slay an elite ZOMBIE"));
        assertTrue(out.contains("[to Alex] \u00a78[\u00a7cFelMobs\u00a78] \u00a77You received 1 saved reward(s)."));
        assertTrue(out.contains("Alex (online): items [1 x ROTTEN_FLESH, ") && out.contains("experience 10,"));
        assertFalse(type("quit Alex", "join Alex").contains("saved reward"));
    }

    @Test
    void offlinePlayersGetNothingWhenSavingIsOffAndNoNoticeWithMessagesOff() throws Exception {
        // Alex turns messages off first, so the saved reward arrives on join without a notice.
        type("join Steve", "join Alex", "as Alex felmobs prefs messages off");
        eliteWith();
        LivingEntity zombie = spawn("spawn zombie 0 4");
        type("attack Alex " + zombie.getEntityId() + " 10", "quit Alex", "attack Steve " + zombie.getEntityId() + " 60");
        assertFalse(type("join Alex", "inv Alex").contains("saved reward"));
        assertTrue(type("inv Alex").contains("experience 10,"));
        // With saving for offline players off, the second kill leaves Alex at the same 10
        // experience.
        configure("config.yml", "personal-rewards.save-for-offline-players", false);
        zombie = spawn("spawn zombie 0 4");
        type("attack Alex " + zombie.getEntityId() + " 10", "quit Alex", "attack Steve " + zombie.getEntityId() + " 60");
        assertTrue(type("join Alex", "inv Alex").contains("experience 10,"));
    }
}
