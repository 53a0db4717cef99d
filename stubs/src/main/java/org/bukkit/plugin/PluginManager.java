// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls each registered handler whose parameter accepts the event, in EventPriority order. */
    void callEvent(Event event);
}
