/*
 * Routes Bukkit events into the plugin's managers through the plugin's accessors. Spawns are
 * marked and processed at MONITOR, after other listeners have settled them. Damage first passes
 * through abilities at HIGH priority and is then recorded for participation at MONITOR, with the
 * nameplate refresh deferred by a tick. Deaths of enhanced mobs pay rewards, announce the death
 * and drop their tracked data. Chunk loads reapply enhancement and nameplates, and player joins
 * deliver queued rewards.
 */
package me.zensator.felmobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

public final class FelMobsListener implements Listener {
    private final FelMobsPlugin plugin;

    public FelMobsListener(FelMobsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // The reinforcement mark is set before processSpawn runs on the same entity.
        if (plugin.enhancements().isCreatingReinforcement()) {
            plugin.enhancements().markReinforcement(event.getEntity());
        }
        plugin.enhancements().processSpawn(event.getEntity(), event.getSpawnReason());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onAbilityDamage(EntityDamageEvent event) {
        // Both handlers get the same event, incoming first, before the MONITOR handler below reads
        // its final damage.
        plugin.abilities().handleIncoming(event);
        plugin.abilities().handleOutgoing(event);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTrackDamage(EntityDamageEvent event) {
        plugin.combat().record(event);
        // The nameplate update waits a tick because the damage is applied only after the event
        // finishes; the check skips entities that died or were removed in between.
        if (event.getEntity() instanceof LivingEntity entity) {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (entity.isValid() && !entity.isDead()) {
                    plugin.nameplates().apply(entity);
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Ordinary mobs are skipped, so no rewards, announcement or cleanup run for them.
        if (!plugin.enhancements().isEnhanced(entity)) return;
        List<ItemStack> drops = new ArrayList<>();
        // The rewards code gets cloned stacks, and the event's own drop list is left as it is.
        for (ItemStack drop : event.getDrops()) drops.add(drop.clone());
        plugin.rewards().reward(entity, drops, event.getDroppedExp());
        plugin.announcements().death(entity);
        // Cleanup runs after reward, so contribution data still exists while rewards are handed
        // out.
        plugin.combat().clear(entity);
        plugin.entityData().removeEntity(entity);
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof LivingEntity living) {
                // Every loaded living entity gets its nameplate reapplied, but only enhanced ones
                // get their enhancement reapplied.
                if (plugin.enhancements().isEnhanced(living)) plugin.enhancements().reapply(living);
                plugin.nameplates().apply(living);
            }
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        int delivered = plugin.pendingRewards().deliver(event.getPlayer());
        // The notice is sent only when at least one reward was delivered and the player's
        // "messages" preference is on.
        if (delivered > 0 && plugin.preferences().get(event.getPlayer().getUniqueId(), "messages")) {
            event.getPlayer().sendMessage(plugin.text().message("reward-delivered", event.getPlayer(),
                Collections.singletonMap("count", Integer.toString(delivered))));
        }
    }
}
