/*
 * Runs the plugin's chat subcommands and offers tab completion for them. onCommand matches the
 * first argument case-insensitively and hands off to one handler. Each handler checks a permission
 * node first, then usually requires a Player sender, then validates its arguments, and answers
 * with keyed messages rendered by plugin.text(). Spawn, enhance and inspect all use the plugin's
 * enhancement service, and spawn switches off its random tier roll only around the spawnEntity
 * call. Unknown subcommands and too few arguments fall back to the configured help lines.
 */
package me.zensator.felmobs.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.MobTier;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public final class FelMobsCommand implements CommandExecutor, TabCompleter {
    /**
     * Preference keys accepted by the preferences subcommand and offered in tab completion; the
     * typed key is lowercased before it is compared with these.
     */
    private static final List<String> PREFERENCES = Arrays.asList(
            "particles", "sounds", "messages", "announcements");
    private final FelMobsPlugin plugin;

    public FelMobsCommand(FelMobsPlugin plugin) { this.plugin = plugin; }

    /**
     * Every branch returns true, so Bukkit never prints the usage text from the plugin
     * description; unknown input shows the help lines instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The length check comes first so args[0] is never read from an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) return help(sender);
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reload")) return reload(sender);
        if (sub.equals("spawn")) return spawn(sender, args);
        if (sub.equals("enhance")) return enhance(sender, args);
        if (sub.equals("inspect")) return inspect(sender);
        // Three aliases lead here; tab completion accepts any first word starting with "pref",
        // which covers all three.
        if (sub.equals("preferences") || sub.equals("preference") || sub.equals("prefs")) return preferences(sender, args);
        if (sub.equals("debug")) return debug(sender);
        return help(sender);
    }

    private boolean reload(CommandSender sender) {
        // permission() has already sent the refusal message, so returning true only ends the
        // command.
        if (!permission(sender, "felmobs.command.reload")) return true;
        try {
            plugin.reloadFelMobs();
            sender.sendMessage(plugin.text().message("reload-success", player(sender), empty()));
        } catch (RuntimeException exception) {
            plugin.getLogger().severe("Reload failed: " + exception.getMessage());
            sender.sendMessage(plugin.text().message("reload-failed", player(sender), empty()));
        }
        return true;
    }

    private boolean spawn(CommandSender sender, String[] args) {
        if (!permission(sender, "felmobs.command.spawn")) return true;
        // The permission check runs before the player check, so a console without the node gets
        // no-permission rather than players-only.
        if (!(sender instanceof Player player)) return playersOnly(sender);
        // Needs "spawn <tier> <mob>"; with fewer than three arguments only help is shown.
        if (args.length < 3) return help(sender);
        MobTier tier = MobTier.parse(args[1]).orElse(null);
        if (tier == null) { sender.sendMessage(plugin.text().message("invalid-tier", player, empty())); return true; }
        EntityType type;
        // Enum constants are upper case, so "zombie_villager" becomes ZOMBIE_VILLAGER; an unknown
        // name throws IllegalArgumentException and reports invalid-mob.
        try { type = EntityType.valueOf(args[2].toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException exception) { sender.sendMessage(plugin.text().message("invalid-mob", player, one("input", args[2]))); return true; }
        // Keep the spawn listener from rolling a random tier for this mob
        plugin.enhancements().setSuppressRoll(true);
        Entity entity;
        // spawnEntity may also reject a type with IllegalArgumentException; the finally block
        // clears the suppress flag on every path, including that throw, so later spawns roll tiers
        // again.
        try { entity = player.getWorld().spawnEntity(player.getLocation(), type); }
        catch (IllegalArgumentException exception) { sender.sendMessage(plugin.text().message("invalid-mob", player, one("input", args[2]))); return true; }
        finally { plugin.enhancements().setSuppressRoll(false); }
        // A spawned non-living entity is removed again so the command leaves nothing behind.
        if (!(entity instanceof LivingEntity living)) {
            entity.remove();
            sender.sendMessage(plugin.text().message("invalid-mob", player, one("input", args[2])));
            return true;
        }
        plugin.enhancements().enhance(living, tier);
        sender.sendMessage(plugin.text().message("spawned", player, pairs("tier", plugin.configs().tier(tier).alias(), "name", pretty(type))));
        return true;
    }

    private boolean enhance(CommandSender sender, String[] args) {
        if (!permission(sender, "felmobs.command.enhance")) return true;
        if (!(sender instanceof Player player)) return playersOnly(sender);
        // A missing tier argument is handled the same way as one that does not parse.
        MobTier tier = args.length >= 2 ? MobTier.parse(args[1]).orElse(null) : null;
        if (tier == null) { sender.sendMessage(plugin.text().message("invalid-tier", player, empty())); return true; }
        LivingEntity target = target(player);
        if (target == null) return noTarget(player);
        // A mob that is already enhanced is refused and keeps its current tier.
        if (plugin.enhancements().isEnhanced(target)) { player.sendMessage(plugin.text().message("already-enhanced", player, empty())); return true; }
        plugin.enhancements().enhance(target, tier);
        player.sendMessage(plugin.text().message("enhanced", player, pairs("tier", plugin.configs().tier(tier).alias(), "name", pretty(target.getType()))));
        return true;
    }

    private boolean inspect(CommandSender sender) {
        if (!permission(sender, "felmobs.command.inspect")) return true;
        if (!(sender instanceof Player player)) return playersOnly(sender);
        LivingEntity target = target(player);
        if (target == null) return noTarget(player);
        if (!plugin.enhancements().isEnhanced(target)) {
            player.sendMessage(plugin.text().message("inspect-normal", player, one("name", pretty(target.getType()))));
            return true;
        }
        // orElseThrow throws NoSuchElementException if the tier lookup comes back empty even
        // though isEnhanced passed.
        MobTier tier = plugin.enhancements().tier(target).orElseThrow();
        // Unlike spawn and enhance, inspect shows tier.key() rather than the configured alias;
        // pairs returns a mutable map so the modifiers entry can be added.
        Map<String, String> placeholders = pairs("name", pretty(target.getType()), "tier", tier.key());
        placeholders.put("modifiers", join(", ", plugin.enhancements().modifiers(target)));
        player.sendMessage(plugin.text().message("inspect-enhanced", player, placeholders));
        return true;
    }

    private boolean preferences(CommandSender sender, String[] args) {
        if (!permission(sender, "felmobs.command.preferences")) return true;
        if (!(sender instanceof Player player)) return playersOnly(sender);
        // preferences.enabled counts as true when the main config leaves it out.
        if (!plugin.configs().main().getBoolean("preferences.enabled", true)) {
            player.sendMessage(plugin.text().message("preferences-disabled", player, empty()));
            return true;
        }
        // Both a known key and on/off are required: "prefs sounds off" passes, while "prefs sounds
        // no" or "prefs sounds" gets the usage message.
        if (args.length < 3 || !PREFERENCES.contains(args[1].toLowerCase(Locale.ROOT)) || (!args[2].equalsIgnoreCase("on") && !args[2].equalsIgnoreCase("off"))) {
            player.sendMessage(plugin.text().message("preference-usage", player, empty()));
            return true;
        }
        String preference = args[1].toLowerCase(Locale.ROOT);
        boolean value = args[2].equalsIgnoreCase("on");
        plugin.preferences().set(player.getUniqueId(), preference, value);
        // The value text carries & colour codes for the message renderer to turn into colours.
        player.sendMessage(plugin.text().message("preference-updated", player, pairs("preference", preference, "value", value ? "&aenabled" : "&cdisabled")));
        return true;
    }

    private boolean debug(CommandSender sender) {
        if (!permission(sender, "felmobs.command.debug")) return true;
        long enhanced = 0;
        // Counts enhanced mobs across every loaded world; a long keeps the counter from
        // overflowing.
        for (World world : plugin.getServer().getWorlds())
            for (LivingEntity entity : world.getLivingEntities()) if (plugin.enhancements().isEnhanced(entity)) enhanced++;
        // Debug lines are sent as plain strings, not through the message config, and the hook list
        // only reports whether each named plugin is enabled.
        sender.sendMessage("FelMobs " + plugin.getDescription().getVersion() + ": " + enhanced + " enhanced mobs loaded.");
        sender.sendMessage("Hooks: PAPI=" + enabled("PlaceholderAPI") + ", Vault=" + enabled("Vault")
                + ", WorldGuard=" + enabled("WorldGuard") + ", MythicMobs=" + enabled("MythicMobs"));
        return true;
    }

    private boolean help(CommandSender sender) {
        // Each configured help line is rendered with no placeholders; an empty list sends nothing.
        for (String line : plugin.configs().messages().getStringList("help")) sender.sendMessage(plugin.text().component(line, empty()));
        return true;
    }

    /**
     * Sends no-permission itself and returns false, so callers only need to return.
     */
    private boolean permission(CommandSender sender, String node) {
        if (sender.hasPermission(node)) return true;
        sender.sendMessage(plugin.text().message("no-permission", player(sender), empty()));
        return false;
    }

    /**
     * No player is passed because this is reached only for non-player senders.
     */
    private boolean playersOnly(CommandSender sender) { sender.sendMessage(plugin.text().message("players-only", null, empty())); return true; }
    private boolean noTarget(Player player) { player.sendMessage(plugin.text().message("no-target", player, empty())); return true; }

    // Nearest living entity within 12 blocks roughly along the player's line of sight
    private static LivingEntity target(Player player) {
        LivingEntity best = null;
        // Starting above 12 means the first candidate within range is always taken; distance <= 12
        // is the real limit.
        double closest = 13D;
        // Normalised so that the dot product with another unit vector is the cosine of the angle
        // between them.
        Vector direction = player.getEyeLocation().getDirection().normalize();
        for (LivingEntity entity : player.getWorld().getLivingEntities()) {
            if (entity == player) continue;
            // Measured from eye to eye, so the target's eye height affects both the distance and
            // the angle.
            Vector vector = entity.getEyeLocation().toVector().subtract(player.getEyeLocation().toVector());
            double distance = vector.length();
            // A dot product above 0.97 means about 14 degrees or less off the line of sight; a mob
            // 5 blocks away at 10 degrees has cos of about 0.985 and qualifies, and the nearest
            // such mob wins.
            if (distance <= 12D && distance < closest && vector.normalize().dot(direction) > 0.97D) { best = entity; closest = distance; }
        }
        // Null when nothing lies in the cone; callers then report no-target.
        return best;
    }

    private boolean enabled(String name) { return plugin.getServer().getPluginManager().isPluginEnabled(name); }
    private static Player player(CommandSender sender) { return sender instanceof Player p ? p : null; }
    /**
     * ZOMBIE_VILLAGER becomes "zombie villager" and then "Zombie villager".
     */
    private static String pretty(EntityType type) {
        String value = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) return matches(args[0], Arrays.asList("help", "reload", "spawn", "enhance", "inspect", "preferences", "debug"));
        // Only these two tier names are suggested, whatever tiers MobTier.parse accepts.
        if (args.length == 2 && (args[0].equalsIgnoreCase("spawn") || args[0].equalsIgnoreCase("enhance"))) return matches(args[1], Arrays.asList("rare", "elite"));
        if (args.length == 3 && args[0].equalsIgnoreCase("spawn")) {
            List<String> values = new ArrayList<>();
            // Only spawnable types are suggested, in lowercase to match the case-insensitive parse
            // in spawn.
            for (EntityType type : EntityType.values()) if (type.isSpawnable()) values.add(type.name().toLowerCase(Locale.ROOT));
            return matches(args[2], values);
        }
        // startsWith("pref") also matches other words beginning with "pref", which onCommand would
        // send to help.
        if (args.length == 2 && args[0].toLowerCase(Locale.ROOT).startsWith("pref")) return matches(args[1], PREFERENCES);
        if (args.length == 3 && args[0].toLowerCase(Locale.ROOT).startsWith("pref")) return matches(args[2], Arrays.asList("on", "off"));
        return Collections.emptyList();
    }

    /**
     * The typed text is lowercased and the suggestions are lowercase, so "SP" suggests "spawn"; an
     * empty input matches every value.
     */
    private static List<String> matches(String current, List<String> values) {
        String lower = current.toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (String value : values) if (value.startsWith(lower)) matches.add(value);
        return matches;
    }

    private static Map<String, String> empty() { return Collections.emptyMap(); }
    private static Map<String, String> one(String key, String value) { return Collections.singletonMap(key, value); }
    /**
     * Returns a mutable HashMap, unlike empty() and one(), so callers can add more placeholders.
     */
    private static Map<String, String> pairs(String firstKey, String firstValue, String secondKey, String secondValue) { Map<String, String> map = new HashMap<>(); map.put(firstKey, firstValue); map.put(secondKey, secondValue); return map; }
    /**
     * The separator goes only between values, so an empty list gives "" and one value gives that
     * value alone.
     */
    private static String join(String separator, List<String> values) { StringBuilder builder = new StringBuilder(); for (String value : values) { if (builder.length() > 0) builder.append(separator); builder.append(value); } return builder.toString(); }
}
