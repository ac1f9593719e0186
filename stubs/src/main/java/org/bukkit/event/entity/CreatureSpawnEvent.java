/*
 * Stand-in for the Bukkit API's CreatureSpawnEvent: a living entity spawning, and why.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's, this stub has no handler list, and SpawnReason holds only a few of Bukkit's
 * reasons.
 */
public class CreatureSpawnEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum SpawnReason {
        NATURAL, CHUNK_GEN, SPAWNER, SPAWNER_EGG, BREEDING, REINFORCEMENTS, COMMAND, CUSTOM, DEFAULT
    }
}
