/*
 * Stand-in for the Bukkit API's JavaPlugin: the stand-in server creates the plug-in's main class with
 * its no-argument constructor, then calls init before onEnable.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Unlike Bukkit's, this stub has no config methods such as getConfig or saveDefaultConfig. Its
 * saveResource neither rejects a null or empty path nor turns backslashes into slashes. Its
 * getCommand builds commands from plugin.yml instead of taking them from the server's command map.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command plugin.yml declares under this name, or null; the same object on every call. */
    @SuppressWarnings("unchecked")
    public PluginCommand getCommand(String name) {
        if (!description.getCommands().containsKey(name)) {
            return null;
        }
        return commands.computeIfAbsent(name, key -> {
            Map<String, Object> settings = description.getCommands().get(key);
            Object aliases = settings == null ? null : settings.get("aliases");
            return new PluginCommand(key, aliases instanceof List ? (List<String>) aliases : Collections.emptyList());
        });
    }

    /** Copies a resource of the plug-in's jar into its data folder; a missing resource throws. */
    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File out = new File(dataFolder, resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + exception);
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
