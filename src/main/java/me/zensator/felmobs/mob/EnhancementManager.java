/*
 * Decides at spawn whether a mob becomes a rare or elite variant, then records that choice in
 * persistent entity data. The stored fields are the tier, a comma-joined modifier list, and the
 * unscaled base stats. Every other query in the plugin reads those entries back through
 * isEnhanced, tier and modifiers. Spawning a mob that is already enhanced only reapplies stat
 * scaling from the stored base values, so repeated loads never compound. Two flags alter spawn
 * handling: suppressRoll skips the chance roll, and creatingReinforcement is raised by the
 * summoner ability while it spawns helpers.
 */
package me.zensator.felmobs.mob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.ChancePair;
import me.zensator.felmobs.model.MobTier;
import me.zensator.felmobs.model.ModifierDefinition;
import me.zensator.felmobs.model.TierSettings;
import me.zensator.felmobs.util.WeightedPicker;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class EnhancementManager {
    /**
     * Type names that count as neutral. This set is checked before the Monster test, so types such
     * as SPIDER are governed by the NEUTRAL group.
     */
    private static final Set<String> NEUTRAL = new HashSet<>(Arrays.asList("BEE", "DOLPHIN", "ENDERMAN", "GOAT",
            "IRON_GOLEM", "LLAMA", "PANDA", "PIGLIN", "PIGLIN_BRUTE", "POLAR_BEAR", "PUFFERFISH", "SPIDER",
            "CAVE_SPIDER", "TRADER_LLAMA", "WOLF", "ZOMBIFIED_PIGLIN", "PIG_ZOMBIE"));
    private final FelMobsPlugin plugin;
    private boolean creatingReinforcement;
    private boolean suppressRoll;

    public EnhancementManager(FelMobsPlugin plugin) { this.plugin = plugin; }

    public void processSpawn(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        // An already enhanced entity keeps its tier and only has attributes and nameplate
        // refreshed.
        if (isEnhanced(entity)) { reapply(entity); plugin.nameplates().apply(entity); return; }
        if (suppressRoll || !isEligible(entity, reason)) { plugin.nameplates().apply(entity); return; }
        // One roll in [0,100) covers both tiers. With elite 2 and rare 8, a roll below 2 gives
        // elite and a roll from 2 to below 10 gives rare. If elite is disabled, a roll below 2
        // still passes the rare check.
        ChancePair pair = plugin.configs().chances(entity, reason); double roll = ThreadLocalRandom.current().nextDouble(100D);
        if (roll < pair.elite() && plugin.configs().tier(MobTier.ELITE).enabled()) enhance(entity, MobTier.ELITE);
        else if (roll < pair.elite() + pair.rare() && plugin.configs().tier(MobTier.RARE).enabled()) enhance(entity, MobTier.RARE);
        else plugin.nameplates().apply(entity);
    }

    public boolean isEligible(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        // The checks run cheapest first and each excludes on its own; the per-type override gets
        // the final say.
        if (!plugin.configs().main().getBoolean("spawning.enabled", true) || entity instanceof Player || entity instanceof ArmorStand || isEnhanced(entity)) return false;
        for (String checked : plugin.configs().main().getStringList("spawning.excluded-spawn-reasons")) if (checked.equalsIgnoreCase(reason.name())) return false;
        if (plugin.integrations().isWorldGuardExcluded(entity.getLocation()) || plugin.integrations().isExcludedMythicMob(entity)) return false;
        if (plugin.configs().main().getBoolean("spawning.exclude-tamed", true) && entity instanceof Tameable tameable && tameable.isTamed()) return false;
        if (plugin.configs().main().getBoolean("spawning.exclude-custom-named", true) && entity.getCustomName() != null) return false;
        if (plugin.configs().main().getBoolean("spawning.exclude-bosses", true)) for (String boss : plugin.configs().main().getStringList("spawning.boss-types")) if (boss.equalsIgnoreCase(entity.getType().name())) return false;
        // The group result is only a fallback passed to the per-type override.
        return plugin.configs().mobOverrideEnabled(entity.getType(), groupEnabled(entity));
    }

    private boolean groupEnabled(LivingEntity entity) {
        List<String> groups = plugin.configs().main().getStringList("spawning.eligible-groups");
        if (NEUTRAL.contains(entity.getType().name())) return contains(groups, "NEUTRAL");
        if (entity instanceof Monster) return contains(groups, "HOSTILE");
        // Passive mobs qualify through either the global flag or a PASSIVE entry in the group
        // list.
        return plugin.configs().main().getBoolean("spawning.passive-mobs-enabled", false) || contains(groups, "PASSIVE");
    }

    public void enhance(LivingEntity entity, MobTier tier) {
        // Tier and modifiers are written before the calls below, so announcements and abilities
        // already see this entity as enhanced.
        plugin.entityData().set(entity, "tier", tier.name());
        List<String> modifiers = selectModifiers(entity, tier);
        plugin.entityData().set(entity, "modifiers", join(modifiers));
        applyAttributes(entity, plugin.configs().tier(tier), true);
        plugin.nameplates().apply(entity); plugin.abilities().onEnhanced(entity); plugin.announcements().spawn(entity);
    }

    public void reapply(LivingEntity entity) {
        Optional<MobTier> tier = tier(entity);
        if (tier.isPresent()) applyAttributes(entity, plugin.configs().tier(tier.get()), false);
    }

    private void applyAttributes(LivingEntity entity, TierSettings settings, boolean initial) {
        String previous = plugin.entityData().get(entity, "base-max-health");
        double base;
        // The first unscaled max health is stored once and reused. For example, a base of 20 with
        // multiplier 2.5 always gives 50, never 125 on a reapply.
        if (previous == null) { base = Math.max(1D, entity.getMaxHealth()); plugin.entityData().set(entity, "base-max-health", base); }
        else { try { base = Double.parseDouble(previous); } catch (NumberFormatException ignored) { base = Math.max(1D, entity.getMaxHealth()); } }
        // The health ratio keeps a wounded mob proportionally wounded on reapply. For example, 25
        // of 50 stays at 50%.
        double oldMax = Math.max(1D, entity.getMaxHealth()), ratio = entity.getHealth() / oldMax;
        double newMax = Math.max(1D, base * settings.healthMultiplier());
        // A fresh enhancement starts at full health, and the 0.01 floor keeps health from being
        // set to zero.
        entity.setMaxHealth(newMax); entity.setHealth(Math.max(0.01D, Math.min(newMax, initial ? newMax : newMax * ratio)));
        // Each 0.2 of speed multiplier above 1 adds one amplifier level starting from 0. For
        // example, 1.4 gives round(2) − 1 = 1.
        if (settings.speedMultiplier() > 1D) entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, Math.max(0, (int) Math.round((settings.speedMultiplier() - 1D) / 0.2D) - 1), false, false), true);
        applyModernAttribute(entity, "knockback-base", settings.knockbackResistanceMultiplier(), "GENERIC_KNOCKBACK_RESISTANCE", "KNOCKBACK_RESISTANCE");
    }

    // Looks the attribute up reflectively so servers without the attribute API are skipped silently.
    @SuppressWarnings("unchecked")
    private void applyModernAttribute(LivingEntity entity, String key, double multiplier, String... names) {
        try {
            Class<?> attributes = Class.forName("org.bukkit.attribute.Attribute");
            Object attribute = null;
            // Enum names are tried in order and the first one that exists wins, covering renamed
            // constants.
            for (String name : names) { try { attribute = Enum.valueOf((Class<Enum>) attributes, name); break; } catch (IllegalArgumentException ignored) {} }
            if (attribute == null) return;
            Object instance = entity.getClass().getMethod("getAttribute", attributes).invoke(entity, attribute);
            if (instance == null) return;
            String previous = plugin.entityData().get(entity, key);
            // As with max health, the original base value is stored once, so the multiplier never
            // compounds.
            double base = previous == null ? ((Number) instance.getClass().getMethod("getBaseValue").invoke(instance)).doubleValue() : Double.parseDouble(previous);
            if (previous == null) plugin.entityData().set(entity, key, base);
            instance.getClass().getMethod("setBaseValue", double.class).invoke(instance, Math.max(0D, base * multiplier));
        } catch (Exception ignored) {}
    }

    private List<String> selectModifiers(LivingEntity entity, MobTier tier) {
        // Draws a count between minimumModifiers and maximumModifiers inclusive. nextInt requires
        // maximum to be at least minimum.
        TierSettings settings = plugin.configs().tier(tier); int amount = ThreadLocalRandom.current().nextInt(settings.minimumModifiers(), settings.maximumModifiers() + 1);
        Set<String> banned = new HashSet<>(plugin.configs().blockedModifiers(entity.getType())); ModifierDefinition summoner = plugin.configs().modifier("summoner");
        // Reinforcements are blocked from rolling summoner while the setting is true, which it is
        // by default.
        if (isReinforcement(entity) && summoner != null && summoner.bool("prevent-summoner-on-reinforcements", true)) banned.add("summoner");
        List<ModifierDefinition> available = new ArrayList<>();
        // The candidate pool holds enabled modifiers that support this entity type and are not
        // banned.
        for (ModifierDefinition candidate : plugin.configs().modifiers()) if (candidate.enabled() && candidate.supports(entity.getType()) && !banned.contains(candidate.id())) available.add(candidate);
        List<String> selected = new ArrayList<>();
        // The loop can stop below the target count when the pool empties or the picker returns
        // null.
        while (selected.size() < amount && !available.isEmpty()) {
            ModifierDefinition pick = WeightedPicker.pick(available, ModifierDefinition::weight); if (pick == null) break; selected.add(pick.id());
            // Removes the pick and anything conflicting with it in either direction, so no two
            // conflicting modifiers are ever selected together.
            available.removeIf(o -> o.id().equals(pick.id()) || o.conflicts().contains(pick.id()) || pick.conflicts().contains(o.id()));
        }
        return Collections.unmodifiableList(selected);
    }

    public boolean isEnhanced(LivingEntity entity) { return plugin.entityData().has(entity, "tier"); }
    public Optional<MobTier> tier(LivingEntity entity) { return MobTier.parse(plugin.entityData().get(entity, "tier")); }

    public List<String> modifiers(LivingEntity entity) {
        String raw = plugin.entityData().get(entity, "modifiers");
        // A missing or blank entry means no modifiers. Otherwise the stored string splits back
        // into the ids written by join, as a fixed-size list.
        return raw == null || raw.trim().isEmpty() ? Collections.<String>emptyList() : Arrays.asList(raw.split(","));
    }

    /**
     * Matching is case-insensitive.
     */
    public boolean hasModifier(LivingEntity entity, String modifier) { for (String id : modifiers(entity)) if (id.equalsIgnoreCase(modifier)) return true; return false; }
    public void markReinforcement(LivingEntity entity) { plugin.entityData().set(entity, "reinforcement", true); }
    public void setCreatingReinforcement(boolean value) { creatingReinforcement = value; }
    public boolean isCreatingReinforcement() { return creatingReinforcement; }
    public void setSuppressRoll(boolean value) { suppressRoll = value; }
    public boolean isReinforcement(LivingEntity entity) { return plugin.entityData().has(entity, "reinforcement"); }
    /**
     * Returns true only on the first call for a key. The flag lives in entity data, so it is never
     * cleared here.
     */
    public boolean flagOnce(LivingEntity entity, String key) { if (plugin.entityData().has(entity, key)) return false; plugin.entityData().set(entity, key, true); return true; }
    private static boolean contains(List<String> list, String value) { for (String item : list) if (item.equalsIgnoreCase(value)) return true; return false; }
    /**
     * Produces ids separated by commas with no trailing comma. For example, ["swift","venomous"]
     * becomes "swift,venomous".
     */
    private static String join(List<String> modifiers) { StringBuilder raw = new StringBuilder(); for (String modifier : modifiers) { if (raw.length() > 0) raw.append(','); raw.append(modifier); } return raw.toString(); }
}
