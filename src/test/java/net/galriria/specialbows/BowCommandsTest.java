/*
 * Runs the bow commands through TestServer's real command map with a mocked player and inventory.
 * It captures the stack passed to addItem to check its type, name and enchant levels, and checks
 * the message sent. The wildcard, no-permission and console paths are covered as well. Expected
 * texts use § codes because the commands translate the '&' codes from the bundled config.
 */
package net.galriria.specialbows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.ArgumentCaptor;

class BowCommandsTest {

    @TempDir
    Path dataFolder;
    Player player = mock(Player.class);
    PlayerInventory inventory = mock(PlayerInventory.class);

    @BeforeEach
    void enable() throws Exception {
        // Each test gets a fresh command map and plugin manager, so executors from earlier tests
        // are gone.
        TestServer.enable(dataFolder.toFile());
        // Without this stub the mock returns null and the give step would throw.
        when(player.getInventory()).thenReturn(inventory);
    }

    private ItemMeta givenBow() {
        ArgumentCaptor<ItemStack> item = ArgumentCaptor.forClass(ItemStack.class);
        // This also requires exactly one addItem call. The mock returns an empty map by default,
        // so nothing is dropped.
        verify(inventory).addItem(item.capture());
        assertEquals(Material.BOW, item.getValue().getType());
        return item.getValue().getItemMeta();
    }

    /**
     * The flame column is the expected ARROW_FIRE level: 1 only for firebow. getEnchantLevel gives
     * 0 when the enchant is absent.
     */
    @ParameterizedTest
    @CsvSource({
        "stormbow, §bStorm Bow, §aYou received the §bStorm Bow§a!, 0",
        "firebow, §cFire Bow, §aYou received the §cFire Bow§a!, 1",
        "voidbow, §5Void Bow, §aYou received the §5Void Bow§a!, 0",
        "wolfbow, §7Wolf Bow, §aYou received the §7Wolf Bow§a!, 0"})
    void playerWithPermissionGetsTheNamedBow(String command, String name, String message, int flame) {
        // Only the specific node is stubbed, and the wildcard still answers false, so this
        // exercises the first half of the permission check.
        when(player.hasPermission("specialbows." + command)).thenReturn(true);
        TestServer.commandMap.dispatch(player, command);

        ItemMeta meta = givenBow();
        assertEquals(name, meta.getDisplayName());
        assertEquals(10000, meta.getEnchantLevel(Enchantment.DURABILITY));
        assertEquals(1, meta.getEnchantLevel(Enchantment.ARROW_INFINITE));
        assertEquals(flame, meta.getEnchantLevel(Enchantment.ARROW_FIRE));
        verify(player).sendMessage(message);
    }

    @Test
    void wildcardPermissionGivesTheBow() {
        when(player.hasPermission("specialbows.*")).thenReturn(true);
        TestServer.commandMap.dispatch(player, "voidbow");
        assertEquals("§5Void Bow", givenBow().getDisplayName());
    }

    @Test
    void playerWithoutPermissionIsRefused() {
        // No permission is stubbed, so both checks answer false and the refusal path runs.
        TestServer.commandMap.dispatch(player, "stormbow");
        verify(inventory, never()).addItem(any());
        verify(player).sendMessage("§cYou do not have permission to use this command!");
    }

    @Test
    void consoleIsRefused() {
        ConsoleCommandSender console = mock(ConsoleCommandSender.class);
        // A console sender is not a Player, so the command fails before any permission check.
        TestServer.commandMap.dispatch(console, "firebow");
        verify(console).sendMessage("Only players have access to this command!");
    }
}
