/*
 * Handles the firebow command. A player holding either the firebow or the wildcard permission gets
 * a bow named from config with high Unbreaking, Infinity and Flame, plus a config message. Other
 * players get the no-permission message, and non-players get a fixed reply.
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

public class CommandFireBow implements CommandExecutor {
    
    private Main plugin;

    public CommandFireBow(Main plugin) {
        this.plugin = plugin;
        // Registers itself as executor on construction, so firebow must be declared in the plugin
        // description, or getCommand returns null and this call throws.
        this.plugin.getCommand("firebow").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("specialbows.firebow") || player.hasPermission("specialbows.*")) {
                this.giveFireBow(player);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("receivefirebow-message")));
            } else {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("noperm-message")));
            }
        } else {
            sender.sendMessage("Only players have access to this command!");
        }
        // Returning true in every branch keeps Bukkit from printing the command's usage text.
        return true;
    }

    private void giveFireBow(Player player) {
        ItemStack bow = new ItemStack(Material.BOW);
        { // set displayname and enchantments
            ItemMeta bowMeta = bow.getItemMeta();
            bowMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("firebow-name")));
            // The true flag lifts the level limit, allowing Unbreaking 10000, far past its normal
            // maximum.
            bowMeta.addEnchant(Enchantment.DURABILITY, 10000, true);
            bowMeta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
            bowMeta.addEnchant(Enchantment.ARROW_FIRE, 1, true);
            bow.setItemMeta(bowMeta);
        }
        // A bow that does not fit in a full inventory is dropped at the player's feet.
        for (ItemStack left : player.getInventory().addItem(bow).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }
}
