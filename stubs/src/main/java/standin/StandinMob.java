/*
 * Stand-in server's living entity (part of the stand-in for a Minecraft server): health, custom
 * name, potion effects, fire, the knockback-resistance attribute (reached by reflection, so public)
 * and the game's values per type. Hostile types are Hostile (a Monster), wolves and cats Pet (a
 * Tameable), armor stands Stand.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class StandinMob extends StandinEntity implements LivingEntity {
    /** The game's values per type: max health, experience dropped, knockback resistance, drops. */
    private static final String[] GAME = {
        "PLAYER 20 0 0", "ARMOR_STAND 20 0 0", "ZOMBIE 20 5 0 ROTTEN_FLESH:1", "SKELETON 20 5 0 BONE:1 ARROW:1",
        "CREEPER 20 5 0 GUNPOWDER:1", "SPIDER 16 5 0 STRING:1", "ENDERMAN 40 5 0 ENDER_PEARL:1",
        "RAVAGER 100 20 0.75 SADDLE:1", "COW 10 2 0 BEEF:2 LEATHER:1", "PIG 10 2 0 PORKCHOP:2", "WOLF 8 2 0",
        "CAT 10 2 0 STRING:1", "ENDER_DRAGON 200 500 0", "WITHER 300 50 0 NETHER_STAR:1"};
    /** Eye height above the feet, one for every mob in this stand-in. */
    private static final double EYE_HEIGHT = 1.5D;

    private final String[] game;
    double health;
    private double maxHealth;
    private String customName;
    private boolean customNameVisible;
    int fireTicks;
    Player killer;
    final Map<String, PotionEffect> effects = new LinkedHashMap<>();
    final AttributeValue knockbackResistance;

    StandinMob(StandinServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
        String[] row = null;
        for (String line : GAME) {
            if (line.startsWith(type.name() + " ")) {
                row = line.split(" ");
            }
        }
        this.game = row;
        this.maxHealth = Double.parseDouble(game[1]);
        this.health = maxHealth;
        this.knockbackResistance = new AttributeValue(Double.parseDouble(game[3]));
    }

    int experience() {
        return Integer.parseInt(game[2]);
    }

    List<ItemStack> vanillaDrops() {
        List<ItemStack> drops = new ArrayList<>();
        for (int i = 4; i < game.length; i++) {
            String[] drop = game[i].split(":");
            drops.add(new ItemStack(Material.valueOf(drop[0]), Integer.parseInt(drop[1])));
        }
        return drops;
    }

    /** The attribute's value holder, or null for an attribute this stand-in does not keep. */
    public AttributeValue getAttribute(Attribute attribute) {
        return attribute == Attribute.GENERIC_KNOCKBACK_RESISTANCE ? knockbackResistance : null;
    }

    @Override
    public boolean isDead() {
        return removed || health <= 0D;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0D || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", not " + health);
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return maxHealth;
    }

    @Override
    public void setMaxHealth(double health) {
        maxHealth = health;
        this.health = Math.min(this.health, health);
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        effects.put(effect.getType().getName(), effect);
        return true;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0D, this instanceof Player ? 1.62D : EYE_HEIGHT, 0D);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** An attribute's base value, with the game's value kept to tell whether it was changed. */
    public static final class AttributeValue {
        final double initial;
        private double base;

        AttributeValue(double base) {
            this.initial = base;
            this.base = base;
        }

        public double getBaseValue() {
            return base;
        }

        public void setBaseValue(double value) {
            base = value;
        }
    }

    /** A hostile mob. */
    public static final class Hostile extends StandinMob implements Monster {
        Hostile(StandinServer server, EntityType type, Location location) {
            super(server, type, location, UUID.randomUUID());
        }
    }

    /** A wolf or cat, tamed by the `tame` line. */
    public static final class Pet extends StandinMob implements Tameable {
        AnimalTamer owner;

        Pet(StandinServer server, EntityType type, Location location) {
            super(server, type, location, UUID.randomUUID());
        }

        @Override
        public boolean isTamed() {
            return owner != null;
        }

        @Override
        public AnimalTamer getOwner() {
            return owner;
        }
    }

    /** An armor stand. */
    public static final class Stand extends StandinMob implements ArmorStand {
        Stand(StandinServer server, EntityType type, Location location) {
            super(server, type, location, UUID.randomUUID());
        }
    }
}
