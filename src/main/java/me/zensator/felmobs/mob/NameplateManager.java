/*
 * Replaces a living mob's custom name with a nameplate built from config and the mob's tier and
 * modifiers, and puts the earlier name back when the plate should stop showing. apply decides for
 * each mob whether to render or restore. Before it overwrites anything, it stores the prior name
 * and visibility in entity data, and restore reads those keys back and deletes them. The
 * "rendered-name" key lets a later apply tell its own plate apart from a rename made elsewhere.
 * refreshLoaded and restoreLoaded run the same two paths over every loaded living entity in all
 * worlds.
 */
package me.zensator.felmobs.mob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.MobTier;
import me.zensator.felmobs.model.ModifierDefinition;
import me.zensator.felmobs.util.EntityStats;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class NameplateManager {
    private final FelMobsPlugin plugin;

    public NameplateManager(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Renders or restores depending on the mode and whether a player is nearby, and never touches
     * players or armor stands. The mode is uppercased, so "enhanced" in config also matches. NONE
     * restores every mob, ENHANCED restores only mobs that are not enhanced, and any other value
     * renders all of them.
     */
    public void apply(LivingEntity e) {
        if (e instanceof Player || e instanceof ArmorStand) {
            return;
        }
        String mode = plugin.configs().main().getString("nameplates.mode", "ALL").toUpperCase(Locale.ROOT);
        boolean enhanced = plugin.enhancements().isEnhanced(e);
        if (mode.equals("NONE") || mode.equals("ENHANCED") && !enhanced) {
            restore(e);
            return;
        }
        // The range is floored at 1 and compared against squared distance, so the default 32
        // becomes 1024 and no square root is taken per player. Only players in the mob's own world
        // are checked.
        double range = Math.max(1.0, plugin.configs().main().getDouble("nameplates.render-distance", 32.0));
        boolean visibleToAny = false;
        for (Player player : e.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(e.getLocation()) <= range * range) {
                visibleToAny = true;
                break;
            }
        }
        if (!visibleToAny) {
            restore(e);
            return;
        }
        // Must run before setCustomName below, or the freshly rendered plate would be recorded as
        // the name to restore.
        captureOriginalOrExternalChange(e);
        MobTier tier = plugin.enhancements().tier(e).orElse(null);
        // Untiered mobs read "nameplates.normal.format", and tiered mobs use their tier key in
        // that path.
        String path = tier == null ? "normal" : tier.key();
        String rendered = plugin.text().component(
                plugin.configs().main().getString("nameplates." + path + ".format", "&f{name}"),
                placeholders(e, tier));
        e.setCustomName(rendered);
        e.setCustomNameVisible(plugin.configs().main().getBoolean("nameplates.always-visible", true));
        // Stored so captureOriginalOrExternalChange can later see whether the live name still
        // matches what was written here.
        plugin.entityData().set(e, "rendered-name", rendered);
    }

    /**
     * Builds the {key} values for the format string. health_percent is health over max health
     * times 100, so 15 of 20 gives "75". Modifier ids with no definition are dropped, and
     * modifier_count counts only the aliases that are kept. With aliases Fast and Tough and the
     * default separator, modifier_aliases is "Fast&7, Tough" and modifiers is " &7[Fast&7,
     * Tough]". With no aliases, modifiers is empty, so no empty brackets appear.
     */
    private Map<String, String> placeholders(LivingEntity e, MobTier tier) {
        Map<String, String> p = new HashMap<>();
        p.put("name", originalPlainName(e));
        p.put("tier", tier == null ? "Normal" : capitalize(tier.key()));
        p.put("alias", tier == null ? "" : plugin.configs().tier(tier).alias());
        p.put("health", decimal(e.getHealth()));
        double maxHealth = EntityStats.maxHealth(e);
        p.put("max_health", decimal(maxHealth));
        p.put("health_percent", decimal(e.getHealth() * 100.0 / maxHealth));
        p.put("world", e.getWorld().getName());
        p.put("x", Integer.toString(e.getLocation().getBlockX()));
        p.put("y", Integer.toString(e.getLocation().getBlockY()));
        p.put("z", Integer.toString(e.getLocation().getBlockZ()));

        List<String> aliases = new ArrayList<>();
        for (String modifierId : plugin.enhancements().modifiers(e)) {
            ModifierDefinition modifier = plugin.configs().modifier(modifierId);
            if (modifier != null) {
                aliases.add(modifier.alias());
            }
        }
        String separator = plugin.configs().main().getString("nameplates.modifiers.separator", "&7, ");
        String aliasText = join(separator, aliases);
        p.put("modifier_count", Integer.toString(aliases.size()));
        p.put("modifier_aliases", aliasText);
        String suffix = plugin.configs().main().getString("nameplates.modifiers.format", " &7[{modifier_aliases}]");
        p.put("modifiers", aliases.isEmpty() ? "" : suffix.replace("{modifier_aliases}", aliasText));
        return p;
    }

    // Records the name to restore later, or records it again if something else renamed the mob.
    private void captureOriginalOrExternalChange(LivingEntity entity) {
        // A missing custom name is stored as an empty string, and restore turns that back into no
        // name.
        String current = entity.getCustomName() == null ? "" : entity.getCustomName();
        String rendered = plugin.entityData().get(entity, "rendered-name");
        // The first condition captures on the first render. The second applies only once a plate
        // has been written and the live name no longer equals it.
        if (!plugin.entityData().has(entity, "original-name")
                || rendered != null && !current.equals(rendered)) {
            plugin.entityData().set(entity, "original-name", current);
            plugin.entityData().set(entity, "original-visible", entity.isCustomNameVisible());
        }
    }

    /**
     * Falls back to the entity type when no usable name was captured, so CAVE_SPIDER shows as
     * "Cave Spider". Otherwise color codes are stripped so the format string's own colors apply.
     */
    private String originalPlainName(LivingEntity entity) {
        String originalName = plugin.entityData().get(entity, "original-name");
        if (originalName == null || originalName.trim().isEmpty()) {
            return capitalize(entity.getType().name().toLowerCase(Locale.ROOT).replace('_', ' '));
        }
        return ChatColor.stripColor(originalName);
    }

    /**
     * Returns early for mobs this class never renamed, so it can run over every entity without
     * changing the others. Visibility is parsed from stored text, and a missing value reads as
     * false. All three keys are removed so the next apply captures afresh.
     */
    public void restore(LivingEntity e) {
        if (!plugin.entityData().has(e, "original-name")) {
            return;
        }
        String name = plugin.entityData().get(e, "original-name");
        e.setCustomName(name == null || name.trim().isEmpty() ? null : name);
        e.setCustomNameVisible(Boolean.parseBoolean(plugin.entityData().get(e, "original-visible")));
        plugin.entityData().remove(e, "original-name");
        plugin.entityData().remove(e, "original-visible");
        plugin.entityData().remove(e, "rendered-name");
    }

    public void refreshLoaded() {
        for (World w : plugin.getServer().getWorlds()) {
            for (LivingEntity e : w.getLivingEntities()) {
                apply(e);
            }
        }
    }

    public void restoreLoaded() {
        for (World w : plugin.getServer().getWorlds()) {
            for (LivingEntity e : w.getLivingEntities()) {
                restore(e);
            }
        }
    }

    /**
     * Uppercases the first letter of each word split on single spaces and leaves the rest
     * unchanged. Null or blank input is returned as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.trim().isEmpty()) {
            return s;
        }
        StringBuilder out = new StringBuilder();
        for (String part : s.split(" ")) {
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /**
     * Whole values print without a decimal point, so 20.0 gives "20". Other values get one decimal
     * in the root locale, so 7.46 gives "7.5" with a dot whatever the server locale.
     */
    private static String decimal(double value) {
        return value == Math.rint(value)
                ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Adds no separator before the first value, and an empty list yields an empty string.
     */
    private static String join(String separator, List<String> values) {
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            if (out.length() > 0) {
                out.append(separator);
            }
            out.append(value);
        }
        return out.toString();
    }
}
