/*
 * Keeps rewards for players who were offline in a YAML file in the plugin's data folder, so they
 * can be handed out later. queue writes one entry under the player's UUID plus a fresh random UUID
 * and saves at once. deliver replays every entry for a player, then deletes them and saves.
 * RewardManager also uses giveItems for immediate delivery.
 */
package me.zensator.felmobs.reward;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.zensator.felmobs.FelMobsPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class PendingRewardStore {
    private final FelMobsPlugin plugin;
    private final File file;
    /**
     * Loaded once in the constructor and edited in memory; save writes the whole file back to
     * disk.
     */
    private YamlConfiguration data;

    public PendingRewardStore(FelMobsPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "pending-rewards.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public void queue(UUID player, List<ItemStack> items, int experience, double money,
            List<String> commands) {
        // A random UUID for each entry stops several queued rewards for the same player from
        // overwriting each other.
        String path = "players." + player + "." + UUID.randomUUID();
        data.set(path + ".items", items);
        data.set(path + ".experience", experience);
        data.set(path + ".money", money);
        data.set(path + ".commands", commands);
        save();
    }

    /**
     * Returns how many queued entries were handed out, or 0 when the player has none. The keys are
     * copied first because each entry is cleared from the same section during the loop. Negative
     * stored experience or money is raised to 0, list items that are not ItemStacks are skipped,
     * and "{player}" in commands becomes the player's name.
     */
    public int deliver(Player player) {
        ConfigurationSection root = data.getConfigurationSection("players." + player.getUniqueId());
        if (root == null) {
            return 0;
        }
        int deliveries = 0;
        for (String entryKey : new ArrayList<>(root.getKeys(false))) {
            String path = root.getCurrentPath() + "." + entryKey;
            List<ItemStack> items = new ArrayList<>();
            for (Object object : data.getList(path + ".items", Collections.emptyList())) {
                if (object instanceof ItemStack item) {
                    items.add(item);
                }
            }
            giveItems(player, items);
            player.giveExp(Math.max(0, data.getInt(path + ".experience")));
            plugin.integrations().deposit(player, Math.max(0.0, data.getDouble(path + ".money")));
            for (String command : data.getStringList(path + ".commands")) {
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                        command.replace("{player}", player.getName()));
            }
            data.set(path, null);
            deliveries++;
        }
        // Removes the now-empty player section so the file does not keep an empty key.
        data.set("players." + player.getUniqueId(), null);
        save();
        return deliveries;
    }

    /**
     * Items that don't fit in the inventory come back from addItem as leftovers and are dropped at
     * the player's feet instead of being lost.
     */
    public static void giveItems(Player player, List<ItemStack> items) {
        for (ItemStack item : items) {
            for (ItemStack leftover : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
    }

    public void save() {
        try {
            data.save(file);
        } catch (IOException exception) {
            // A failed save is only logged. The queued data stays in memory and is written on the
            // next successful save.
            plugin.getLogger().severe("Could not save pending-rewards.yml: " + exception.getMessage());
        }
    }
}
