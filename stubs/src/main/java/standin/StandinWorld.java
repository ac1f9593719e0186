/*
 * Stand-in server's world (part of the stand-in for a Minecraft server): flat, solid stone below
 * y=64 and air from y=64 up, one biome throughout, and the entities in it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * All the world's entities sit in one list, which spawning fills and which the server's commands,
 * the chunk view and the living-entity and player lists read; a block is made fresh from its y
 * coordinate on each lookup.
 */
public final class StandinWorld implements org.bukkit.World {
    private final StandinServer server;
    private final String name;
    private final Environment environment;
    private final Biome biome;
    final List<StandinEntity> entities = new ArrayList<>();

    StandinWorld(StandinServer server, String name, Environment environment, Biome biome) {
        this.server = server;
        this.name = name;
        this.environment = environment;
        this.biome = biome;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> living = new ArrayList<>();
        for (StandinEntity entity : entities) {
            if (entity instanceof LivingEntity mob) {
                living.add(mob);
            }
        }
        return living;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (StandinEntity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public Block getBlockAt(Location location) {
        Material type = location.getBlockY() < 64 ? Material.STONE : Material.AIR;
        return new Block() {
            @Override
            public Material getType() {
                return type;
            }

            @Override
            public Biome getBiome() {
                return biome;
            }
        };
    }

    /** The chunk holding a location: the entities whose block coordinates fall in it. */
    Chunk chunkAt(Location location) {
        int x = location.getBlockX() >> 4;
        int z = location.getBlockZ() >> 4;
        return () -> entities.stream().filter(entity -> entity.getLocation().getBlockX() >> 4 == x
                && entity.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandinEntity entity = spawn(type, location, CreatureSpawnEvent.SpawnReason.CUSTOM, spawned -> { });
        if (entity != null) {
            server.out.println("spawned " + entity.id + " " + type + " at " + StandinServer.place(location));
        }
        return entity;
    }

    /**
     * Adds the entity, then fires CreatureSpawnEvent for a living one; a cancelled spawn is removed
     * again and gives null. prepare runs before the event.
     */
    StandinEntity spawn(EntityType type, Location location, CreatureSpawnEvent.SpawnReason reason,
            Consumer<StandinEntity> prepare) {
        StandinEntity entity = switch (type) {
            case PLAYER -> throw new IllegalArgumentException("Cannot spawn an entity of type PLAYER");
            case ARROW -> new StandinEntity(server, type, location, UUID.randomUUID());
            case ARMOR_STAND -> new StandinMob.Stand(server, type, location);
            case WOLF, CAT -> new StandinMob.Pet(server, type, location);
            case COW, PIG, ENDER_DRAGON -> new StandinMob(server, type, location, UUID.randomUUID());
            default -> new StandinMob.Hostile(server, type, location);
        };
        entities.add(entity);
        prepare.accept(entity);
        if (entity instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, reason);
            server.callEvent(event);
            if (event.isCancelled()) {
                entity.remove();
                return null;
            }
        }
        return entity;
    }

    @Override
    public void dropItemNaturally(Location location, ItemStack item) {
        server.out.println("dropped " + item.getAmount() + " x " + item.getType() + " at " + StandinServer.place(location));
    }
}
