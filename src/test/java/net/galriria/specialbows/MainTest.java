/*
 * Enables Main on a fresh TestServer whose data folder already holds a config.yml with only
 * cooldown set to false. It then checks the enable log line and that exactly one
 * ProjectileHitEvent listener is registered, owned by the plugin. It checks that each of the four
 * commands belongs to the plugin and runs its expected executor class. It also checks that the
 * written config.yml has the bundled top-level keys while keeping the owner's cooldown value, and
 * that disabling logs its line.
 */
package net.galriria.specialbows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.galriria.specialbows.commands.CommandFireBow;
import net.galriria.specialbows.commands.CommandStormBow;
import net.galriria.specialbows.commands.CommandVoidBow;
import net.galriria.specialbows.commands.CommandWolfBow;
import net.galriria.specialbows.listeners.ProjectileHitListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.plugin.RegisteredListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @Test
    void enableRegistersEverythingAndWritesDefaultsKeepingTheOwnersKeys(@TempDir Path dataFolder) throws Exception {
        // Written before enabling, so the plugin finds an existing file and must merge defaults
        // into it, not overwrite it.
        Files.write(dataFolder.resolve("config.yml"), "cooldown: false\n".getBytes());
        Main plugin = TestServer.enable(dataFolder.toFile());

        assertTrue(TestServer.log.contains("[StormBow] Plugin enabled"));
        RegisteredListener[] listeners = ProjectileHitEvent.getHandlerList().getRegisteredListeners();
        // Exactly one listener, so registering it twice would fail here. TestServer.enable clears
        // listeners left by earlier tests.
        assertEquals(1, listeners.length);
        assertTrue(listeners[0].getListener() instanceof ProjectileHitListener);
        assertSame(plugin, listeners[0].getPlugin());
        // Parallel arrays: each index pairs a command name with the executor class expected for
        // it.
        Class<?>[] executors = {CommandStormBow.class, CommandFireBow.class, CommandVoidBow.class, CommandWolfBow.class};
        String[] names = {"stormbow", "firebow", "voidbow", "wolfbow"};
        for (int i = 0; i < names.length; i++) {
            PluginCommand command = (PluginCommand) TestServer.commandMap.getCommand(names[i]);
            assertSame(plugin, command.getPlugin());
            assertEquals(executors[i], command.getExecutor().getClass());
        }

        YamlConfiguration written = YamlConfiguration.loadConfiguration(new File(dataFolder.toFile(), "config.yml"));
        YamlConfiguration bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(Main.class.getClassLoader().getResourceAsStream("config.yml")));
        // getKeys(false) compares top-level keys only, so any default missing from the written
        // file fails here.
        assertEquals(bundled.getKeys(false), written.getKeys(false));
        // The owner's value must survive the defaults being written.
        assertFalse(written.getBoolean("cooldown"));
        // A key absent from the owner's file takes the bundled default.
        assertEquals(bundled.getString("noperm-message"), written.getString("noperm-message"));

        TestServer.setEnabled(plugin, false);
        assertTrue(TestServer.log.contains("[StormBow] Plugin disabled"));
    }
}
