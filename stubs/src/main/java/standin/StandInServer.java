// Stand-in server (see README): loads a plug-in and plays the host's part in memory.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays both the server and the plugin manager in memory, holding players, declared commands,
 * event handlers and scheduled tasks that advance only when tick is called.
 */
public class StandInServer implements Server, PluginManager {
    private final File folder;
    private final StandInWorld world = new StandInWorld();
    private final Map<UUID, StandInPlayer> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>(); // the tick each is due, its period
    private long now;

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    /** folder: the server's folder, holding plugins/. */
    public StandInServer(File folder) {
        this.folder = folder;
    }

    /** Loads and enables a plug-in jar; null: the one on the class path. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        ClassLoader loader = jar == null ? getClass().getClassLoader()
                : new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> declared = new HashMap<>();
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            declared.put((String) command, new PluginCommand());
        }
        commands.putAll(declared);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), Logger.getLogger(name), declared);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** A player joins: online, 20 health. */
    public StandInPlayer addPlayer(String name) {
        StandInPlayer player = new StandInPlayer(world, name);
        players.put(player.getUniqueId(), player);
        return player;
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** As if sender typed /commandLine; false where no plug-in declares the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0]);
        return command != null
                && command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and the plugin argument and ignoreCancelled are
        // ignored, unlike Bukkit, which also finds a listener's non-public declared handlers,
        // checks that the plugin is enabled and skips cancelled events for handlers that ask to.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Handler(listener, method, handler.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                // An exception from a handler escapes here as IllegalStateException, whereas
                // Bukkit logs it and goes on to the remaining handlers.
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    public BukkitTask schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.put(runnable, new long[] {now + Math.max(delay, 1), period});
        return new BukkitTask() {
        };
    }

    /** Lets that many ticks pass (20 a second), running each task that falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            now++;
            for (Map.Entry<BukkitRunnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
                if (task.getKey().isCancelled() || task.getValue()[0] > now) continue;
                task.getKey().run();
                task.getValue()[0] += task.getValue()[1];
            }
            tasks.keySet().removeIf(BukkitRunnable::isCancelled);
        }
    }

    public StandInWorld getWorld() {
        return world;
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** The README's start; args[0]: the plug-in jar. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("server"));
        server.loadPlugin(new File(args[0]));
        StandInPlayer steve = server.addPlayer("Steve");
        server.dispatchCommand(steve, "chair get");
        server.callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
        server.tick(42 * 20);
        server.disablePlugins();
    }
}
