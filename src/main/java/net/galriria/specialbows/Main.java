/*
 * Plugin entry point that writes the config with its defaults, then builds one hit listener and
 * four bow commands, each registering itself with this plugin, and logs enable and disable.
 */
package net.galriria.specialbows;

import net.galriria.specialbows.commands.CommandFireBow;
import net.galriria.specialbows.commands.CommandStormBow;
import net.galriria.specialbows.commands.CommandVoidBow;
import net.galriria.specialbows.commands.CommandWolfBow;
import net.galriria.specialbows.listeners.ProjectileHitListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public void onEnable() {
		loadConfig();
		new ProjectileHitListener(this);
		new CommandStormBow(this);
		new CommandFireBow(this);
		new CommandVoidBow(this);
		new CommandWolfBow(this);
		Bukkit.getLogger().info("[StormBow] Plugin enabled");
	}
	
	public void onDisable() {
		Bukkit.getLogger().info("[StormBow] Plugin disabled");
	}
	
	public void loadConfig() {
		// Fills keys missing from the saved config with the jar's defaults before saving, so later
		// getString lookups find them.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
}
