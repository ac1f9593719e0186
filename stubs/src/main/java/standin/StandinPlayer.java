/*
 * Stand-in server's player (part of the stand-in for a Minecraft server): typed lines make it join,
 * quit, become op and type commands; what it is sent is printed. A name keeps its UUID (derived from
 * the name, as on an offline-mode server), inventory and experience across quits.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandinPlayer extends StandinMob implements Player {
    /** A player's inventory holds 36 stacks; the first is the one in hand. */
    private static final int SLOTS = 36;

    private final String name;
    boolean op;
    boolean online;
    int experience;
    final List<ItemStack> items = new ArrayList<>();

    StandinPlayer(StandinServer server, String name, Location location) {
        super(server, EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        server.out.println("[to " + name + "] " + message);
    }

    /** An op has every permission; anyone else those that plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String permission) {
        return op || server.isDefaultPermission(permission);
    }

    @Override
    public void playEffect(Location location, Effect effect, int data) {
        server.out.println(name + " sees " + effect + " at " + StandinServer.place(location));
    }

    @Override
    public void giveExp(int amount) {
        experience += amount;
    }

    @Override
    public ItemStack getItemInHand() {
        return items.isEmpty() ? new ItemStack(Material.AIR, 0) : items.get(0);
    }

    @Override
    public PlayerInventory getInventory() {
        return this::addItems;
    }

    /** Fills stacks of the same item first, then empty slots; what is left over is returned. */
    private HashMap<Integer, ItemStack> addItems(ItemStack... added) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            int left = added[i].getAmount();
            for (ItemStack stack : items) {
                int room = Math.min(left, stack.getMaxStackSize() - stack.getAmount());
                if (stack.isSimilar(added[i]) && room > 0) {
                    stack.setAmount(stack.getAmount() + room);
                    left -= room;
                }
            }
            while (left > 0 && items.size() < SLOTS) {
                ItemStack stack = added[i].clone();
                stack.setAmount(Math.min(left, stack.getMaxStackSize()));
                items.add(stack);
                left -= stack.getAmount();
            }
            if (left > 0) {
                ItemStack rest = added[i].clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }
}
