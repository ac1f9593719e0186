/*
 * Hands out per-player rewards when a tiered mob dies. Every qualified combatant gets their own
 * extra vanilla drops, weighted custom loot, bonus experience, money and console commands. Online
 * players receive them at once through deliverNow, and offline players have them queued in the
 * pending reward store when that option is on. Untiered mobs, or a disabled personal-rewards
 * setting, give nothing here.
 */
package me.zensator.felmobs.reward;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.LootEntry;
import me.zensator.felmobs.model.MobTier;
import me.zensator.felmobs.model.TierSettings;
import me.zensator.felmobs.util.WeightedPicker;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class RewardManager {
    private final FelMobsPlugin plugin;

    public RewardManager(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * drops and experience are the mob's vanilla values. Each player's share is computed from them
     * separately, so random rolls differ from player to player.
     */
    public void reward(LivingEntity entity, List<ItemStack> drops, int experience) {
        MobTier tier = plugin.enhancements().tier(entity).orElse(null);
        if (tier == null || !plugin.configs().main().getBoolean("personal-rewards.enabled", true)) {
            return;
        }
        TierSettings settings = plugin.configs().tier(tier);
        for (UUID playerId : plugin.combat().qualified(entity).keySet()) {
            List<ItemStack> finalDrops = multipliedDrops(drops, settings.vanillaDropMultiplier());
            int rolls = settings.customLootRolls();
            // Only the player who made the kill adds the Looting level of the item in hand to
            // their rolls, so 2 base rolls with Looting III become 5.
            if (plugin.configs().lootingAffectsCustomRolls() && entity.getKiller() != null
                    && entity.getKiller().getUniqueId().equals(playerId)) {
                ItemStack weapon = entity.getKiller().getItemInHand();
                rolls += weapon.getEnchantmentLevel(Enchantment.LOOT_BONUS_MOBS);
            }
            for (int i = 0; i < rolls; i++) {
                LootEntry entry = WeightedPicker.pick(plugin.configs().loot(tier), LootEntry::weight);
                // A null pick skips only that roll, and the loop goes on.
                if (entry == null) {
                    continue;
                }
                ItemStack item = entry.template().clone();
                // nextInt's upper bound is exclusive, so adding 1 makes the maximum reachable: a
                // minimum of 1 and a maximum of 3 give 1, 2 or 3. This requires maximum to be at
                // least minimum.
                item.setAmount(ThreadLocalRandom.current().nextInt(entry.minimum(), entry.maximum() + 1));
                finalDrops.add(item);
            }
            // Only the part of the multiplier above 1 is paid, since the vanilla experience is the
            // base. 10 experience at 2.5 adds 15, and a multiplier below 1 gives 0 rather than a
            // negative amount.
            int bonusExperience = Math.max(0, (int) Math.round(
                    experience * (settings.experienceMultiplier() - 1.0)));
            List<String> commands = new ArrayList<>();
            for (String command : plugin.configs().rewardCommands(tier)) {
                // {tier} and {mob} are filled in here. {player} is left for delivery time, when
                // the player's name is known.
                commands.add(command.replace("{tier}", tier.key()).replace("{mob}", entity.getType().name()));
            }
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                deliverNow(player, entity, finalDrops, bonusExperience, settings.vaultMoney(), commands);
            } else if (plugin.configs().main().getBoolean("personal-rewards.save-for-offline-players", true)) {
                plugin.pendingRewards().queue(playerId, finalDrops, bonusExperience,
                        settings.vaultMoney(), commands);
            }
        }
    }

    /**
     * Items fall at the mob only when drop-at-mob is on and owner-locked-drops is off. Every other
     * combination puts them in the player's inventory, with any overflow dropped at the player.
     */
    private void deliverNow(Player player, LivingEntity entity, List<ItemStack> drops,
            int experience, double money, List<String> commands) {
        boolean ownerLocked = plugin.configs().main().getBoolean("personal-rewards.owner-locked-drops", true);
        if (plugin.configs().main().getBoolean("personal-rewards.drop-at-mob", true) && !ownerLocked) {
            for (ItemStack item : drops) {
                entity.getWorld().dropItemNaturally(entity.getLocation(), item);
            }
        } else {
            PendingRewardStore.giveItems(player, drops);
        }
        player.giveExp(experience);
        plugin.integrations().deposit(player, money);
        for (String command : commands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", player.getName()));
        }
    }

    public void tick() {
    }

    /**
     * Returns only the extra items, never the originals. Each drop contributes its amount times
     * (multiplier minus 1). For example, 3 items at 1.5 give 1.5, so one extra item always and a
     * second with a 50% chance. Large totals are split into stacks no bigger than the item's max
     * stack size, so 70 with a max of 64 becomes 64 and 6.
     */
    private List<ItemStack> multipliedDrops(List<ItemStack> sourceDrops, double multiplier) {
        double extraPerItem = Math.max(0.0, multiplier - 1.0);
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack drop : sourceDrops) {
            double expected = drop.getAmount() * extraPerItem;
            int whole = (int) Math.floor(expected);
            // The fractional part becomes one extra item with matching probability.
            if (ThreadLocalRandom.current().nextDouble() < expected - whole) {
                whole++;
            }
            while (whole > 0) {
                ItemStack copy = drop.clone();
                int stack = Math.min(whole, copy.getMaxStackSize());
                copy.setAmount(stack);
                result.add(copy);
                whole -= stack;
            }
        }
        return result;
    }
}
