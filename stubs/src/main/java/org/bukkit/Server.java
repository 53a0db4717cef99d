// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    /** The online player with this id, or null. */
    Player getPlayer(UUID id);

    PluginManager getPluginManager();
}
