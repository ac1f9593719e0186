/*
 * Stand-in server's entity (part of the stand-in for a Minecraft server): an id, a type, a place in
 * one of the stand-in's worlds. Living entities are StandinMob; the one non-living kind is the arrow.
 */
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public class StandinEntity implements Entity {
    final StandinServer server;
    final int id;
    private final UUID uuid;
    private final EntityType type;
    Location location;
    boolean removed;

    StandinEntity(StandinServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.id = server.nextId++;
        this.type = type;
        this.location = location;
        this.uuid = uuid;
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean isValid() {
        return !isDead();
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        removed = true;
        ((StandinWorld) getWorld()).entities.remove(this);
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    /** An arrow, shot by the `shoot` line; it is gone once it has hit. */
    public static final class Arrow extends StandinEntity implements Projectile {
        private final ProjectileSource shooter;

        Arrow(StandinServer server, StandinEntity shooter) {
            super(server, EntityType.ARROW, shooter.getLocation(), UUID.randomUUID());
            this.shooter = (ProjectileSource) shooter;
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }
    }
}
