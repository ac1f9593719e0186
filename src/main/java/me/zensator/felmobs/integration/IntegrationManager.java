/*
 * Bridges to optional server plugins entirely by reflection, so the PlaceholderAPI, Vault,
 * WorldGuard and MythicMobs classes need not be present. Each public method first checks the
 * per-integration enabled flag in integrations.yml and whether the target plugin is enabled. If
 * either check fails, or any reflective call fails, it returns a neutral result: the text
 * unchanged, or false. Failures are logged only when debug is on in config.yml.
 */
package me.zensator.felmobs.integration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.zensator.felmobs.FelMobsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.LivingEntity;

public final class IntegrationManager {
    private final FelMobsPlugin plugin;

    public IntegrationManager(FelMobsPlugin plugin) { this.plugin = plugin; }

    public String applyGlobalPlaceholders(String text) {
        if (!enabled("placeholderapi") || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return text;
        try {
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = api.getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            // The first null is the target of the static call, and the second is the player
            // argument, which applies placeholders with no player.
            return (String) method.invoke(null, (OfflinePlayer) null, text);
        } catch (ReflectiveOperationException exception) {
            debug("PlaceholderAPI lookup failed: " + exception.getMessage());
            return text;
        }
    }

    public String applyPlayerPlaceholders(OfflinePlayer player, String text) {
        if (!enabled("placeholderapi") || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return text;
        try {
            Class<?> api = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = api.getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            return (String) method.invoke(null, player, text);
        } catch (ReflectiveOperationException exception) {
            debug("PlaceholderAPI lookup failed: " + exception.getMessage());
            return text;
        }
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        // A zero or negative amount counts as success without touching Vault. false means
        // disabled, no economy registered, or a reflective failure.
        if (amount <= 0D) return true;
        if (!enabled("vault") || !Bukkit.getPluginManager().isPluginEnabled("Vault")) return false;
        try {
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
            // The services manager returns null when no provider is registered for the economy
            // class.
            Object registration = registration(economyClass);
            if (registration == null) return false;
            Object provider = registration.getClass().getMethod("getProvider").invoke(registration);
            // The method is looked up on the provider's runtime class and invoked with the amount
            // as given. Success is what the returned response reports.
            Method deposit = provider.getClass().getMethod("depositPlayer", OfflinePlayer.class, double.class);
            Object response = deposit.invoke(provider, player, amount);
            return (Boolean) response.getClass().getMethod("transactionSuccess").invoke(response);
        } catch (ReflectiveOperationException exception) {
            debug("Vault deposit failed: " + exception.getMessage());
            return false;
        }
    }

    private static Object registration(Class<?> economyClass) {
        return Bukkit.getServicesManager().getRegistration(economyClass);
    }

    public boolean isWorldGuardExcluded(Location location) {
        if (!enabled("worldguard") || !Bukkit.getPluginManager().isPluginEnabled("WorldGuard")) return false;
        // Region names are lower-cased for case-insensitive matching. An empty list returns false
        // before any WorldGuard call.
        Set<String> excluded = plugin.configs().integrations().getStringList("worldguard.excluded-regions")
                .stream().map(v -> v.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        if (excluded.isEmpty()) return false;
        try {
            Object worldGuard = Class.forName("com.sk89q.worldguard.WorldGuard").getMethod("getInstance").invoke(null);
            Object platform = worldGuard.getClass().getMethod("getPlatform").invoke(worldGuard);
            Object container = platform.getClass().getMethod("getRegionContainer").invoke(platform);
            Object query = container.getClass().getMethod("createQuery").invoke(container);
            Object adapted = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter").getMethod("adapt", Location.class).invoke(null, location);
            // The parameter type is only known at runtime, so the method is found by checking that
            // its parameter accepts the adapted location's class.
            Method regionsMethod = findSingleArgumentMethod(query.getClass(), "getApplicableRegions", adapted.getClass());
            Object regions = regionsMethod.invoke(query, adapted);
            Object iterable = regions.getClass().getMethod("getRegions").invoke(regions);
            // A result that is not a Collection is treated as "no excluded region".
            if (!(iterable instanceof Collection<?> regionList)) return false;
            for (Object region : regionList) {
                Object id = region.getClass().getMethod("getId").invoke(region);
                if (excluded.contains(String.valueOf(id).toLowerCase(Locale.ROOT))) return true;
            }
        } catch (ReflectiveOperationException exception) {
            debug("WorldGuard region lookup failed: " + exception.getMessage());
        }
        return false;
    }

    public boolean isExcludedMythicMob(LivingEntity entity) {
        // Returns false without any lookup when the integration is off, the exclude-by-default
        // flag is false, or MythicMobs is not enabled.
        if (!enabled("mythicmobs") || !plugin.configs().integrations().getBoolean("mythicmobs.exclude-active-mobs-by-default", true) || !Bukkit.getPluginManager().isPluginEnabled("MythicMobs")) return false;
        try {
            Object mythic = Class.forName("io.lumine.mythic.bukkit.MythicBukkit").getMethod("inst").invoke(null);
            Object manager = mythic.getClass().getMethod("getMobManager").invoke(mythic);
            Method getActive = manager.getClass().getMethod("getActiveMob", UUID.class);
            Object active = getActive.invoke(manager, entity.getUniqueId());
            // An empty Optional means the entity is not an active MythicMobs mob, so it is not
            // excluded.
            if (!(active instanceof Optional<?> optional) || !optional.isPresent()) return false;
            Object activeMob = optional.get();
            Object type = activeMob.getClass().getMethod("getType").invoke(activeMob);
            String internalName = String.valueOf(type.getClass().getMethod("getInternalName").invoke(type));
            // The mob is excluded unless its internal name matches the allowed list, ignoring
            // case. With an empty list, every active mob is excluded.
            return plugin.configs().integrations().getStringList("mythicmobs.allowed-internal-names").stream()
                    .noneMatch(allowed -> allowed.equalsIgnoreCase(internalName));
        } catch (ReflectiveOperationException exception) {
            debug("MythicMobs lookup failed: " + exception.getMessage());
        }
        return false;
    }

    /**
     * A missing enabled key counts as enabled, so each integration is on by default.
     */
    private boolean enabled(String key) { return plugin.configs().integrations().getBoolean(key + ".enabled", true); }
    private void debug(String message) { if (plugin.configs().main().getBoolean("debug", false)) plugin.getLogger().info(message); }

    // Finds a public one-parameter method whose parameter type accepts the given argument class.
    private static Method findSingleArgumentMethod(Class<?> owner, String name, Class<?> argument) throws NoSuchMethodException {
        // The first match in getMethods() order wins. If none matches, the thrown
        // NoSuchMethodException is a ReflectiveOperationException, which the caller's catch
        // handles.
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(argument)) return method;
        }
        throw new NoSuchMethodException(name);
    }
}
