/*
 * Tracks how much damage each player has dealt to each enhanced mob and decides who counts as a
 * participant. record credits a hit to a player directly, through a projectile's shooter, or
 * through a tamed pet's owner. It adds the damage, capped at the target's current health, to that
 * player's running total and stamps the time. Depending on participation.persist-on-mobs, totals
 * live either in an in-memory map or as an encoded string under "contributions" in the entity data
 * store. read and write switch between these together, and each write empties the other store.
 * qualified filters totals by age and by share of max health.
 */
package me.zensator.felmobs.combat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import me.zensator.felmobs.FelMobsPlugin;
import me.zensator.felmobs.util.EntityStats;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public final class CombatTracker {
    private final FelMobsPlugin plugin;
    /**
     * Maps mob UUID to player UUID to contribution; it is filled only while persist-on-mobs is
     * false.
     */
    private final Map<UUID, Map<UUID, Contribution>> volatileContributions = new ConcurrentHashMap<>();

    public CombatTracker(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    public void record(EntityDamageEvent event) {
        // Only enhanced living targets hit by an entity are tracked; damage without a damaging
        // entity is ignored.
        if (!(event.getEntity() instanceof LivingEntity target) || !plugin.enhancements().isEnhanced(target)
            || !(event instanceof EntityDamageByEntityEvent byEntity)) return;
        Entity source = byEntity.getDamager();
        // The projectile check uses the original damager, before it is replaced by its shooter
        // below.
        if (source instanceof Projectile
            && !plugin.configs().main().getBoolean("participation.credit-projectiles", true)) return;
        if ((event.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
            || event.getCause() == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)
            && !plugin.configs().main().getBoolean("participation.credit-player-caused-explosions", true)) return;
        if (source instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            // A shooter that is not an entity, such as a block, leaves the projectile as the
            // source, which responsiblePlayer rejects, so no one is credited.
            source = shooter instanceof Entity shooterEntity ? shooterEntity : source;
        }
        Player player = responsiblePlayer(source);
        // Hits with zero or negative final damage add nothing.
        if (player == null || event.getFinalDamage() <= 0) return;
        Map<UUID, Contribution> contributions = read(target);
        Contribution old = contributions.getOrDefault(player.getUniqueId(), new Contribution(0, 0));
        // At MONITOR the hit is not yet applied, so getHealth is the health before the hit: a
        // 20-damage hit on a mob at 6 health credits only 6. The timestamp is reset to now on
        // every hit.
        contributions.put(player.getUniqueId(), new Contribution(Math.min(event.getFinalDamage(), target.getHealth())
            + old.damage(), System.currentTimeMillis()));
        write(target, contributions);
    }

    public Map<UUID, Contribution> qualified(LivingEntity entity) {
        Map<UUID, Contribution> contributions = read(entity);
        // Negative values clamp to 0, and 0 turns expiry off through the expiryMillis > 0 check
        // below; the default of 300 seconds becomes 300000 ms.
        long expiryMillis = Math.max(0L, plugin.configs().main().getLong("participation.expiry-seconds", 300L)) * 1000L;
        long now = System.currentTimeMillis();
        // The threshold is clamped to 0..100, and the default of 0 keeps every entry with positive
        // damage.
        double threshold = Math.max(0.0D,
            Math.min(100.0D, plugin.configs().main().getDouble("participation.threshold-percent", 0.0D)));
        contributions.entrySet().removeIf(entry -> expiryMillis > 0
            && now - entry.getValue().lastDamage() > expiryMillis);
        // The share is measured against max health: 15 damage on a 40-health mob is 37.5%, which
        // is dropped at a threshold of 50. read always returns a fresh map, so these removals
        // never touch stored data.
        contributions.entrySet().removeIf(entry -> entry.getValue().damage() <= 0
            || entry.getValue().damage() * 100.0D / EntityStats.maxHealth(entity) < threshold);
        return contributions;
    }

    public void clear(LivingEntity entity) {
        // Both stores are cleared whatever the current persist setting is.
        volatileContributions.remove(entity.getUniqueId());
        plugin.entityData().remove(entity, "contributions");
    }

    public void clearIfFullyHealed(LivingEntity entity) {
        // Contributions are cleared only when the option is on and health is at or above max
        // health.
        if (plugin.configs().main().getBoolean("participation.clear-when-fully-healed", true)
            && entity.getHealth() >= EntityStats.maxHealth(entity)) {
            clear(entity);
        }
    }

    private Player responsiblePlayer(Entity source) {
        if (source instanceof Player player) return player;
        // A pet's damage is credited to its owner only when that owner is a player and
        // credit-tamed-pets is on; any other source credits no one.
        if (source instanceof Tameable pet && pet.getOwner() instanceof Player owner
            && plugin.configs().main().getBoolean("participation.credit-tamed-pets", true)) return owner;
        return null;
    }

    private Map<UUID, Contribution> read(LivingEntity entity) {
        if (!plugin.configs().main().getBoolean("participation.persist-on-mobs", true)) {
            // Returns a copy, so callers can change it freely; write stores a fresh copy back.
            return new HashMap<>(volatileContributions.getOrDefault(entity.getUniqueId(), Collections.emptyMap()));
        }
        Map<UUID, Contribution> out = new HashMap<>();
        String encoded = plugin.entityData().get(entity, "contributions");
        if (encoded == null || encoded.trim().isEmpty()) return out;
        // The encoding is entries separated by ";", each holding
        // "playerUuid,damage,lastDamageMillis".
        for (String part : encoded.split(";")) {
            String[] fields = part.split(",");
            // Malformed entries are skipped one by one: a wrong field count is skipped here, and
            // bad UUIDs or numbers are skipped by the catch below, since NumberFormatException is
            // an IllegalArgumentException.
            if (fields.length != 3) continue;
            try {
                out.put(UUID.fromString(fields[0]), new Contribution(Double.parseDouble(fields[1]),
                    Long.parseLong(fields[2])));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return out;
    }

    private void write(LivingEntity entity, Map<UUID, Contribution> contributions) {
        if (!plugin.configs().main().getBoolean("participation.persist-on-mobs", true)) {
            // Switching to in-memory storage removes the persisted string, so switching back later
            // does not read stale totals.
            volatileContributions.put(entity.getUniqueId(), new HashMap<>(contributions));
            plugin.entityData().remove(entity, "contributions");
            return;
        }
        // In persisted mode, any in-memory entry for this mob is dropped.
        volatileContributions.remove(entity.getUniqueId());
        plugin.entityData().set(entity, "contributions", contributions.entrySet().stream()
            .map(e -> e.getKey() + "," + e.getValue().damage() + "," + e.getValue().lastDamage())
            .collect(Collectors.joining(";")));
    }

    /**
     * Immutable pair of cumulative credited damage and the epoch millis of the latest credited
     * hit.
     */
    public static final class Contribution {
        private final double damage;
        private final long lastDamage;

        public Contribution(double damage, long lastDamage) {
            this.damage = damage;
            this.lastDamage = lastDamage;
        }

        public double damage() { return damage; }
        public long lastDamage() { return lastDamage; }
    }
}
