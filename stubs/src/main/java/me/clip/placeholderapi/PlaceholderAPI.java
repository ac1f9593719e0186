/*
 * Stand-in for the PlaceholderAPI plug-in's entry point, as FelMobs reaches it by reflection: it
 * fills %player_name% (when a player is given) and %server_online%.
 */
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        String filled = player == null ? text : text.replace("%player_name%", player.getName());
        return filled.replace("%server_online%", Integer.toString(Bukkit.getOnlinePlayers().size()));
    }
}
