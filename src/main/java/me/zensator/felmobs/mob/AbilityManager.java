/*
 * Turns an enhanced mob's modifier list into combat behaviour. The damage listener calls
 * handleIncoming when such a mob is hurt and handleOutgoing when it deals damage. A periodic
 * caller drives tick(), which advances the internal tick counter, runs regeneration and the reward
 * tick, and drops expired cooldowns. All timed abilities share one cooldown map keyed by entity
 * UUID and modifier id and compared against that counter. Modifier tuning comes from config, with
 * literal defaults when a key is absent. Enrage and summoner each fire once per entity through a
 * flag stored on the entity.
 */
package me.zensator.felmobs.mob;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.model.MobTier;
import me.zensator.felmobs.model.ModifierDefinition;
import me.zensator.felmobs.util.EntityStats;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public final class AbilityManager {
    private final FelMobsPlugin plugin;
    /**
     * Maps "uuid:modifierId" to the currentTick value at which that ability becomes usable again.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Only ever grows in steps of 20 in tick(), so every cooldown and interval is measured against
     * multiples of 20.
     */
    private long currentTick;

    public AbilityManager(FelMobsPlugin plugin) { this.plugin = plugin; }

    public void onEnhanced(LivingEntity entity) {}

    // Applies incoming damage rules when an enhanced entity is hurt.
    public void handleIncoming(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!plugin.enhancements().isEnhanced(entity)) return;
        // The resistant multiplier applies only when the damager is a projectile. The shielded
        // multiplier below then stacks on top of it, so 10 projectile damage becomes 10 × 0.5 ×
        // 0.25 = 1.25 with defaults.
        if (plugin.enhancements().hasModifier(entity, "resistant") && event instanceof EntityDamageByEntityEvent byEntity && byEntity.getDamager() instanceof Projectile) {
            event.setDamage(event.getDamage() * plugin.configs().modifier("resistant").number("projectile-damage-multiplier", 0.5));
        }
        // Shielded absorbs one hit and then sits out cooldown-ticks. Any hit landing while it is
        // on cooldown takes full damage.
        if (plugin.enhancements().hasModifier(entity, "shielded") && ready(entity, "shielded")) {
            ModifierDefinition def = plugin.configs().modifier("shielded");
            event.setDamage(event.getDamage() * def.number("damage-multiplier", 0.25));
            cooldown(entity, "shielded", def.integer("cooldown-ticks", 200));
            effect(entity.getLocation());
        }
        if (plugin.enhancements().hasModifier(entity, "swift") && ready(entity, "swift")) {
            ModifierDefinition def = plugin.configs().modifier("swift");
            entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, def.integer("duration-ticks", 80), def.integer("amplifier", 1), false), true);
            cooldown(entity, "swift", def.integer("cooldown-ticks", 200));
        }
        if (plugin.enhancements().hasModifier(entity, "warping") && ready(entity, "warping")) {
            ModifierDefinition def = plugin.configs().modifier("warping");
            // The cooldown and particle effect are applied only if the chance roll passes and a
            // teleport spot is found. A failed attempt leaves warping ready for the next hit. The
            // effect plays at the new location.
            if (ThreadLocalRandom.current().nextDouble(100D) < def.number("chance-percent", 25D)
                    && teleportNear(entity, def.number("radius", 6D))) {
                cooldown(entity, "warping", def.integer("cooldown-ticks", 120));
                effect(entity.getLocation());
            }
        }
        // Uses final damage after all the multipliers above, clamped at 0, so the enrage and
        // summoner health thresholds see this hit's real result.
        double nextHealth = Math.max(0D, entity.getHealth() - event.getFinalDamage());
        triggerEnrage(entity, nextHealth);
        triggerSummoner(entity, nextHealth);
    }

    // Applies outgoing damage rules when the enhanced entity attacks anything.
    public void handleOutgoing(EntityDamageEvent event) {
        if (!(event instanceof EntityDamageByEntityEvent byEntity)) return;
        Entity damagerEntity = byEntity.getDamager();
        // Damage from an arrow or other projectile is credited to the entity that shot it, so
        // ranged mobs get their tier and modifiers too.
        if (damagerEntity instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Entity shooterEntity) damagerEntity = shooterEntity;
        }
        if (!(damagerEntity instanceof LivingEntity entity)) return;
        if (!plugin.enhancements().isEnhanced(entity)) return;
        MobTier tier = plugin.enhancements().tier(entity).orElse(null);
        // Tier scaling happens before the victim check, so damage to non-living targets is still
        // scaled.
        if (tier != null) event.setDamage(event.getDamage() * plugin.configs().tier(tier).damageMultiplier());
        if (!(event.getEntity() instanceof LivingEntity victim)) return;
        if (plugin.enhancements().hasModifier(entity, "blazing")) victim.setFireTicks(plugin.configs().modifier("blazing").integer("fire-ticks", 80));
        if (plugin.enhancements().hasModifier(entity, "venomous")) {
            ModifierDefinition def = plugin.configs().modifier("venomous");
            victim.addPotionEffect(new PotionEffect(PotionEffectType.POISON, def.integer("duration-ticks", 100), def.integer("amplifier", 0), false), true);
        }
        if (plugin.enhancements().hasModifier(entity, "vampiric")) {
            // Heals a percentage of final damage. For example, 8 damage at 25% heals 2, negative
            // values heal nothing, and the result is capped at max health.
            double heal = event.getFinalDamage() * plugin.configs().modifier("vampiric").number("healing-percent", 25D) / 100D;
            entity.setHealth(Math.min(EntityStats.maxHealth(entity), entity.getHealth() + Math.max(0D, heal)));
        }
    }

    // Runs repeating effects such as regeneration and cleans expired cooldowns.
    public void tick() {
        currentTick += 20L;
        // With 20 added per call, the reward tick runs on every tenth call.
        if (currentTick % 200L == 0L) plugin.rewards().tick();
        for (World world : plugin.getServer().getWorlds()) for (LivingEntity entity : world.getLivingEntities()) {
            if (!plugin.enhancements().isEnhanced(entity)) continue;
            plugin.combat().clearIfFullyHealed(entity);
            if (!plugin.enhancements().hasModifier(entity, "regenerating")) continue;
            ModifierDefinition def = plugin.configs().modifier("regenerating");
            // The interval is clamped to at least 1. Because currentTick is always a multiple of
            // 20, an interval of 60 heals every third call, while 30 heals only when currentTick
            // is a multiple of 60.
            int interval = Math.max(1, def.integer("interval-ticks", 60));
            // Health above 0 keeps dead entities from being healed, and the max-health check skips
            // mobs that are already full.
            if (currentTick % interval == 0L && entity.getHealth() > 0D && entity.getHealth() < EntityStats.maxHealth(entity))
                entity.setHealth(Math.min(EntityStats.maxHealth(entity), entity.getHealth() + def.number("heal-amount", 1D)));
        }
        // Expired entries are removed here, so keys for entities that no longer exist do not stay
        // in the map indefinitely.
        cooldowns.entrySet().removeIf(e -> e.getValue() <= currentTick);
    }

    private void triggerEnrage(LivingEntity entity, double remaining) {
        if (!plugin.enhancements().hasModifier(entity, "enraged")) return;
        ModifierDefinition def = plugin.configs().modifier("enraged");
        // Triggers at or below the health percentage. For example, 7 of 20 health is 35%, which is
        // not above 35, so it fires. flagOnce is only reached when the threshold passes, so the
        // flag is set only when enrage actually fires, and never again after that.
        if (remaining * 100D / EntityStats.maxHealth(entity) > def.number("trigger-health-percent", 35D) || !plugin.enhancements().flagOnce(entity, "enraged-triggered")) return;
        int duration = def.integer("duration-ticks", 200);
        entity.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, duration, def.integer("strength-amplifier", 1), false), true);
        entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration, def.integer("speed-amplifier", 0), false), true);
        effect(entity.getLocation());
    }

    private void triggerSummoner(LivingEntity entity, double remaining) {
        if (!plugin.enhancements().hasModifier(entity, "summoner")) return;
        ModifierDefinition def = plugin.configs().modifier("summoner");
        if (remaining * 100D / EntityStats.maxHealth(entity) > def.number("trigger-health-percent", 50D) || !plugin.enhancements().flagOnce(entity, "summoner-triggered")) return;
        // At least one reinforcement is spawned, and max is raised to min when configured lower.
        int min = Math.max(1, def.integer("minimum", 1)), max = Math.max(min, def.integer("maximum", 2));
        // The flag is true only while these spawns run, and the finally block clears it even if
        // spawnEntity throws.
        plugin.enhancements().setCreatingReinforcement(true);
        try {
            // The count is drawn once, uniformly from min to max.
            for (int i = 0, count = ThreadLocalRandom.current().nextInt(min, max + 1); i < count; i++) {
                // Each reinforcement lands within ±2 blocks on x and z at the summoner's own
                // height, and has the same entity type.
                Location spawn = entity.getLocation().clone().add(ThreadLocalRandom.current().nextDouble(-2D, 2D), 0D, ThreadLocalRandom.current().nextDouble(-2D, 2D));
                entity.getWorld().spawnEntity(spawn, entity.getType());
            }
        } finally { plugin.enhancements().setCreatingReinforcement(false); }
        effect(entity.getLocation());
    }

    private boolean teleportNear(LivingEntity entity, double radius) {
        Location origin = entity.getLocation();
        // Makes up to 12 random attempts within ±radius horizontally and a whole-block offset of
        // −2 to +2 vertically, then gives up and returns false.
        for (int i = 0; i < 12; i++) {
            Location target = origin.clone().add(ThreadLocalRandom.current().nextDouble(-radius, radius), ThreadLocalRandom.current().nextInt(-2, 3), ThreadLocalRandom.current().nextDouble(-radius, radius));
            // The target needs two air blocks for the body and a solid block beneath it, otherwise
            // the attempt is skipped.
            if (target.getBlock().getType() != Material.AIR || target.clone().add(0D, 1D, 0D).getBlock().getType() != Material.AIR) continue;
            Location below = target.clone().add(0D, -1D, 0D);
            if (below.getBlock().getType().isSolid()) return entity.teleport(target);
        }
        return false;
    }

    private boolean ready(LivingEntity entity, String id) {
        Long end = cooldowns.get(entity.getUniqueId() + ":" + id);
        // A key that was never set or has expired counts as ready. Expiry is inclusive, so it is
        // ready on the exact tick stored.
        return end == null || end <= currentTick;
    }

    private void cooldown(LivingEntity entity, String id, int duration) {
        // Duration is clamped to at least 1, so a zero or negative config still blocks the ability
        // until currentTick next advances.
        cooldowns.put(entity.getUniqueId() + ":" + id, currentTick + Math.max(1, duration));
    }

    private void effect(Location location) {
        // 1024 is 32 squared, so the effect reaches players within 32 blocks in the same world who
        // have the "particles" preference on.
        for (Player player : location.getWorld().getPlayers()) if (player.getLocation().distanceSquared(location) <= 1024D && plugin.preferences().get(player.getUniqueId(), "particles")) player.playEffect(location, Effect.MOBSPAWNER_FLAMES, 0);
    }
}
