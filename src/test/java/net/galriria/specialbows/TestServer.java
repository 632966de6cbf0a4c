/*
 * Shared static fake-server state. The static block runs once per JVM and installs a mocked Server
 * as Bukkit's server: messages from its logger are captured into log, its scheduler queues tasks
 * instead of running them, items use Bukkit's real item factory, and command lookup goes through
 * the current commandMap. enable resets the queue, log and listeners and builds a fresh command
 * map and plugin manager before loading Main. runTasks then replays the queue step by step.
 */
package net.galriria.specialbows;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A mocked server around Bukkit's own command map, plugin manager and item factory. {@link #enable}
 * loads Main as the server does: plugin.yml becomes its description and its commands, the bundled
 * config.yml its defaults, and setEnabled(true) calls onEnable.
 */
public class TestServer {

    public static final Server server = mock(Server.class);
    public static final List<String> log = new ArrayList<>();
    /** Tasks handed to the scheduler, with their delays, in the order they were scheduled. */
    public static final List<Runnable> tasks = new ArrayList<>();
    public static final List<Long> delays = new ArrayList<>();
    public static SimpleCommandMap commandMap;
    public static SimplePluginManager pluginManager;
    private static int ran;

    static {
        Logger logger = Logger.getLogger("TestServer");
        // Messages go only to log, not to the console through parent handlers.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            // Stores the raw message, so tests compare exact strings such as "[StormBow] Plugin
            // enabled".
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        BukkitScheduler scheduler = mock(BukkitScheduler.class);
        when(scheduler.scheduleSyncDelayedTask(any(Plugin.class), any(Runnable.class), anyLong())).thenAnswer(i -> {
            tasks.add(i.getArgument(1));
            delays.add(i.getArgument(2));
            // The task id is the queue size, so ids start at 1 and increase.
            return tasks.size();
        });
        when(server.getLogger()).thenReturn(logger);
        when(server.getScheduler()).thenReturn(scheduler);
        // Real CraftBukkit item meta lets tests read back display names and enchant levels.
        when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
        // An answer, not a fixed return, because enable replaces pluginManager. A plain return
        // would keep the first, null value.
        when(server.getPluginManager()).thenAnswer(i -> pluginManager);
        when(server.getPluginCommand(anyString())).thenAnswer(i -> {
            Command command = commandMap.getCommand(i.getArgument(0));
            // Commands that are not PluginCommands give null, as the real server does.
            return command instanceof PluginCommand ? command : null;
        });
        // Bukkit refuses to replace a server once set, which is why this runs in the static block.
        Bukkit.setServer(server);
    }

    /** Enables a new Main whose data folder is dataFolder. */
    public static Main enable(File dataFolder) throws Exception {
        // Clears listeners left by earlier plugins, so MainTest's count of one holds.
        HandlerList.unregisterAll();
        log.clear();
        tasks.clear();
        delays.clear();
        ran = 0;
        commandMap = new SimpleCommandMap(server);
        pluginManager = new SimplePluginManager(server, commandMap);
        // A Mockito mock skips JavaPlugin's constructor, which requires a plugin class loader.
        // CALLS_REAL_METHODS keeps Main's own code running.
        Main plugin = mock(Main.class, CALLS_REAL_METHODS);
        PluginDescriptionFile description = new PluginDescriptionFile(Main.class.getClassLoader().getResourceAsStream("plugin.yml"));
        Method init = JavaPlugin.class.getDeclaredMethod("init", PluginLoader.class, Server.class, PluginDescriptionFile.class, File.class, File.class, ClassLoader.class);
        init.setAccessible(true);
        // Sets loader, server, description and folders through JavaPlugin's private init. The jar
        // file does not need to exist.
        init.invoke(plugin, new JavaPluginLoader(server), server, description, dataFolder, new File(dataFolder, "SpecialBows.jar"), Main.class.getClassLoader());
        // Commands from plugin.yml are registered before enabling, so the executors' getCommand
        // calls find them.
        commandMap.registerAll(description.getName(), PluginCommandYamlParser.parse(plugin));
        setEnabled(plugin, true);
        return plugin;
    }

    public static void setEnabled(Main plugin, boolean enabled) throws Exception {
        Method setEnabled = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        setEnabled.setAccessible(true);
        // JavaPlugin.setEnabled calls onEnable or onDisable when the state changes.
        setEnabled.invoke(plugin, enabled);
    }

    /** Runs at most max of the tasks not yet run, in order, with those they schedule; returns how many ran. */
    public static int runTasks(int max) {
        int start = ran;
        // tasks.size() is read on every pass, so tasks queued by running tasks are also run and
        // count toward max. For example, runTasks(1) runs only the oldest pending task.
        while (ran < tasks.size() && ran - start < max) {
            tasks.get(ran++).run();
        }
        return ran - start;
    }
}
