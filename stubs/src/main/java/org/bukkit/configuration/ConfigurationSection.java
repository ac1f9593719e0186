/*
 * Stand-in for the Bukkit API's ConfigurationSection: the members FelMobs calls on a section.
 */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getCurrentPath();

    Object get(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path, String def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);
}
