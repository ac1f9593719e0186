/*
 * Turns raw text into display strings by swapping {key} tokens from a map, then applying the
 * plugin's integration placeholders server-wide or for one player, then translating '&' color
 * codes unless the main config turns that off; message() feeds configured text plus a prefix
 * through the same path.
 */
package me.zensator.felmobs.text;

import java.util.HashMap;
import java.util.Map;

import me.zensator.felmobs.FelMobsPlugin;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

public final class TextFormatter {

    private final FelMobsPlugin plugin;

    public TextFormatter(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    public String component(String raw, Map<String, String> placeholders) {
        return component(null, raw, placeholders, true);
    }

    // When globalOnly is true, only non-player placeholders are applied and the player is ignored.
    public String component(OfflinePlayer player, String raw, Map<String, String> placeholders, boolean globalOnly) {
        String value = replace(raw, placeholders);
        value = globalOnly
                ? plugin.integrations().applyGlobalPlaceholders(value)
                : plugin.integrations().applyPlayerPlaceholders(player, value);
        if (plugin.configs().main().getBoolean("formatting.legacy-ampersand-colors", true)) {
            return ChatColor.translateAlternateColorCodes('&', value);
        }
        return value;
    }

    public String message(String key, OfflinePlayer player, Map<String, String> placeholders) {
        String prefix = plugin.configs().messages().getString("prefix", "");
        // A missing key falls back to the key text itself.
        String message = plugin.configs().messages().getString(key, key);
        // Copied so the caller's map is untouched, and any caller-supplied prefix entry is
        // overwritten.
        Map<String, String> values = new HashMap<>(placeholders);
        values.put("prefix", prefix);
        return component(player, message, values, false);
    }

    public static String replace(String value, Map<String, String> placeholders) {
        String result = value == null ? "" : value;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Entries apply in map order, so a value containing another {key} may be replaced
            // later; null values become empty.
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
