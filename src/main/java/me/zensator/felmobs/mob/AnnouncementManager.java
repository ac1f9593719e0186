/*
 * Sends chat announcements when an enhanced mob spawns or dies. Each tier has its own
 * announcements.<tier>-spawn and -death config switches, both off by default. Messages are built
 * from a shared placeholder map and localised per player by the text service. They go only to
 * online players with the receive permission and the announcements preference.
 */
package me.zensator.felmobs.mob;

import java.util.HashMap;
import java.util.Map;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.MobTier;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class AnnouncementManager {
    private final FelMobsPlugin plugin;

    public AnnouncementManager(FelMobsPlugin plugin) { this.plugin = plugin; }

    public void spawn(LivingEntity entity) {
        MobTier tier = plugin.enhancements().tier(entity).orElse(null);
        // Spawn messages have no killer, so the killer placeholder is filled with the fixed text
        // "Unknown".
        if (tier != null && plugin.configs().main().getBoolean("announcements." + tier.key() + "-spawn", false))
            broadcast("announcement.spawn", entity, tier, "Unknown");
    }

    public void death(LivingEntity entity) {
        MobTier tier = plugin.enhancements().tier(entity).orElse(null);
        if (tier != null && plugin.configs().main().getBoolean("announcements." + tier.key() + "-death", false))
            broadcast("announcement.death", entity, tier, entity.getKiller() == null ? "Environment" : entity.getKiller().getName());
    }

    private void broadcast(String key, LivingEntity entity, MobTier tier, String killer) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("tier", plugin.configs().tier(tier).alias());
        // Turns an entity type such as CAVE_SPIDER into "CAVE SPIDER" for display.
        placeholders.put("name", entity.getType().name().replace('_', ' '));
        placeholders.put("world", entity.getWorld().getName());
        placeholders.put("killer", killer);
        for (Player player : plugin.getServer().getOnlinePlayers()) if (player.hasPermission("felmobs.announcements.receive") && plugin.preferences().get(player.getUniqueId(), "announcements"))
            player.sendMessage(plugin.text().message(key, player, placeholders));
    }
}
