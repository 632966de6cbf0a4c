/*
 * Serves the wolfbow command. The constructor attaches this object to the wolfbow command. When a
 * player holds wolfbow or wildcard permission, onCommand builds a bow named by wolfbow-name with
 * Unbreaking 10000 and Infinity, gives it, and then sends receivewolfbow-message. Other players
 * get noperm-message, and console senders get a fixed refusal.
 */
package net.galriria.specialbows.commands;

import net.galriria.specialbows.Main;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandWolfBow implements CommandExecutor {
    
    private Main plugin;

    public CommandWolfBow(Main plugin) {
        this.plugin = plugin;
        // getCommand gives null for a command missing from plugin.yml, which would make this line
        // throw.
        this.plugin.getCommand("wolfbow").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("specialbows.wolfbow") || player.hasPermission("specialbows.*")) {
                this.giveWolfBow(player);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("receivewolfbow-message")));
            } else {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noperm-message")));
            }
        } else {
            sender.sendMessage("Only players have access to this command!");
        }
        // A true result on every path stops Bukkit from sending the usage text.
        return true;
    }

    private void giveWolfBow(Player player) {
        ItemStack bow = new ItemStack(Material.BOW);
        { // set displayname and enchantments
            ItemMeta bowMeta = bow.getItemMeta();
            bowMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wolfbow-name")));
            // Unbreaking is normally capped at 3, and the true flag lifts that cap.
            bowMeta.addEnchant(Enchantment.DURABILITY, 10000, true);
            bowMeta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
            bow.setItemMeta(bowMeta);
        }
        // Any leftover stack that addItem could not place is dropped at the player's feet.
        for (ItemStack left : player.getInventory().addItem(bow).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }
}
