/*
 * Fires ProjectileHitEvents through the real plugin manager with a mocked world, arrow, shooter,
 * cow and dropped item. For each named bow it checks the resulting lightning, explosions, potion
 * effects, particles, sound and knockback. It also checks the per-ability cooldown and the cases
 * that must do nothing. Delayed work is only queued by TestServer's scheduler, so tests step it
 * with runTasks and read the recorded delays.
 */
package net.galriria.specialbows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.galriria.specialbows.listeners.ProjectileHitListener;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectileHitListenerTest {

    /**
     * Text the shooter gets when the same ability is used again too soon.
     */
    static final String WAIT = "§cYou must wait before using this ability again!";

    @TempDir
    Path dataFolder;
    Main plugin;
    World world = mock(World.class);
    /**
     * JUnit builds a new instance per test, so each test has its own UUID and static cooldown
     * entries from earlier tests cannot block it.
     */
    UUID id = UUID.randomUUID();
    Player player;
    Cow cow = mock(Cow.class);
    Item item = mock(Item.class);
    ShotArrow arrow = mock(ShotArrow.class);
    Location hit = new Location(world, 2, 64, 5);
    /** Where lightning struck, copied at the time of each strike. */
    List<Location> strikes = new ArrayList<>();

    /**
     * Arrow's interface holds getShooter twice, returning LivingEntity and ProjectileSource; a mock
     * of the interface itself implements only one of them, picked at random.
     */
    abstract static class ShotArrow implements Arrow {
        @Override
        public LivingEntity getShooter() {
            return null;
        }
    }

    @BeforeEach
    void enable() throws Exception {
        plugin = TestServer.enable(dataFolder.toFile());
        join();
        // A fresh copy per call, because Location.add changes the object it is called on and would
        // otherwise move the fixture.
        when(arrow.getLocation()).thenAnswer(i -> hit.clone());
        when(cow.getWorld()).thenReturn(world);
        // The cow stands one block off the hit point on both x and z, so a strike at the cow
        // differs from one at the hit.
        when(cow.getLocation()).thenAnswer(i -> new Location(world, 3, 64, 6));
        // Every radius query returns the shooter, the cow and the item. Which ones are affected is
        // left to the listener: the shooter and the non-living item must be skipped.
        when(world.getNearbyEntities(any(Location.class), anyDouble(), anyDouble(), anyDouble())).thenReturn(Arrays.asList(player, cow, item));
        doAnswer(i -> {
            strikes.add(((Location) i.getArgument(0)).clone());
            return null;
        }).when(world).strikeLightningEffect(any());
    }

    /** The server makes a new Player object, with the same UUID, each time the player joins. */
    private void join() {
        player = mock(Player.class);
        // Re-stubs the arrow so later hits report the new Player object.
        when(arrow.getShooter()).thenReturn(player);
        when(player.getUniqueId()).thenReturn(id);
        when(player.getWorld()).thenReturn(world);
        // Yaw -90 faces +x, and the expected knockback in the wolf test, Vector(2, 1, 0), points
        // along that facing.
        when(player.getLocation()).thenAnswer(i -> new Location(world, 2, 64, 0, -90, 0));
    }

    private static ItemStack item(Material type, String name) {
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        stack.setItemMeta(meta);
        return stack;
    }

    private void hold(ItemStack stack) {
        // The held item is read when the arrow lands, so this decides which ability runs.
        when(player.getItemInHand()).thenReturn(stack);
    }

    private void shoot(String bowName) {
        hold(item(Material.BOW, bowName));
        TestServer.pluginManager.callEvent(new ProjectileHitEvent(arrow));
    }

    @Test
    void stormStrikesTheHitPointThenWalksAwayWitheringAndBurningAllButTheShooter() {
        // The name is in capitals, unlike the bow the command gives, so this expects the match to
        // ignore case.
        shoot("§bSTORM BOW");
        assertEquals(Arrays.asList(hit), strikes);
        verify(cow).addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 20, true));
        // Fire is not set at impact; it comes only from the first scheduled task.
        verify(cow, never()).setFireTicks(anyInt());

        // Runs only the first queued task: a second strike at the hit point and 200 fire ticks on
        // the cow.
        TestServer.runTasks(1);
        assertEquals(Arrays.asList(hit, hit), strikes);
        verify(cow).setFireTicks(200);

        // Thirty more tasks follow. runTasks also runs tasks queued while it runs, so the whole
        // chain completes, each scheduled 5 ticks after the last.
        assertEquals(30, TestServer.runTasks(Integer.MAX_VALUE));
        assertTrue(TestServer.delays.stream().allMatch(delay -> delay == 5L));
        // The last strike is away from the hit point, so the strike position moved over the chain.
        assertNotEquals(hit, strikes.get(strikes.size() - 1));
        assertTrue(strikes.contains(cow.getLocation()));
        verify(player, never()).addPotionEffect(any());
        verify(player, never()).setFireTicks(anyInt());
        assertFalse(strikes.contains(player.getLocation()));
    }

    @Test
    void fireExplodesOncePerEntityFoundAndSetsLivingTargetsOnFire() {
        shoot("§cFire Bow");
        // Three entities are found, so three explosions occur at the hit point with power 1 and
        // with fire and block breaking both off.
        verify(world, times(3)).createExplosion(2, 64, 5, 1F, false, false);
        verify(cow).setFireTicks(400);
        verify(item, never()).setFireTicks(anyInt());
        verify(player, never()).setFireTicks(anyInt());
    }

    @Test
    void voidSlowsBlindsAndWithersAndShowsPortalParticlesForAboutThreeSeconds() {
        shoot("§5Void Bow");
        verify(cow).addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100, 2));
        verify(cow).addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 2));
        verify(cow).addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 2));
        verify(player, never()).addPotionEffect(any());
        // cow.getLocation() returns a new object on each call, so this add does not shift the cow.
        verify(world, times(10)).playEffect(cow.getLocation().add(0, 2, 0), Effect.PORTAL, 1);

        // Six tasks at 10 ticks each make 60 ticks, which is three seconds at 20 ticks per second.
        assertEquals(6, TestServer.runTasks(Integer.MAX_VALUE));
        assertEquals(Arrays.asList(10L, 10L, 10L, 10L, 10L, 10L), TestServer.delays);
        verify(world, times(1400)).playEffect(hit, Effect.PORTAL, 1);
    }

    @Test
    void wolfHowlsAtTheShooterWithersAndPushesTargetsAlongItsFacing() {
        shoot("§7Wolf Bow");
        verify(world).playSound(player.getLocation(), Sound.WOLF_HOWL, 1F, 1F);
        verify(cow).addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 5));
        verify(cow).setVelocity(new Vector(2, 1, 0));
        verify(player, never()).addPotionEffect(any());
        verify(player, never()).setVelocity(any());
    }

    @Test
    void cooldownBlocksTheSameAbilityFor10SecondsOnlyAndOutlastsARejoin() throws Exception {
        shoot("§cFire Bow");
        join();
        // The new Player object has the same UUID, so the fire cooldown still applies: the
        // explosion count stays at 3 and the rejoined player is told to wait.
        shoot("§cFire Bow");
        verify(world, times(3)).createExplosion(2, 64, 5, 1F, false, false);
        verify(player).sendMessage(WAIT);

        // The wolf ability still works, so each ability keeps its own cooldown.
        shoot("§7Wolf Bow");
        verify(world).playSound(player.getLocation(), Sound.WOLF_HOWL, 1F, 1F);

        Field field = ProjectileHitListener.class.getDeclaredField("cooldownFire");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<UUID, Long> cooldownFire = (Map<UUID, Long>) field.get(null);
        // Backdating by 10001 ms puts the last use just past 10 seconds ago. The next shot fires,
        // raising explosions to 6, and the wait message stays at one.
        cooldownFire.put(id, System.currentTimeMillis() - 10001);
        shoot("§cFire Bow");
        verify(world, times(6)).createExplosion(2, 64, 5, 1F, false, false);
        verify(player).sendMessage(WAIT);
    }

    @Test
    void withCooldownOffEveryHitFires() {
        // Changed in memory only. The test expects it to be read at hit time, with no reload.
        plugin.getConfig().set("cooldown", false);
        shoot("§cFire Bow");
        shoot("§cFire Bow");
        verify(world, times(6)).createExplosion(2, 64, 5, 1F, false, false);
        verify(player, never()).sendMessage(anyString());
    }

    @Test
    void unnamedBowOtherShooterOrOtherItemDoNothing() {
        // An unnamed bow with Infinity has no display name, so it must not trigger any ability.
        ItemStack unnamed = new ItemStack(Material.BOW);
        unnamed.addUnsafeEnchantment(Enchantment.ARROW_INFINITE, 1);
        hold(unnamed);
        TestServer.pluginManager.callEvent(new ProjectileHitEvent(arrow));

        hold(item(Material.STICK, "§cFire Bow"));
        TestServer.pluginManager.callEvent(new ProjectileHitEvent(arrow));

        Skeleton skeleton = mock(Skeleton.class);
        // A skeleton shooter is not a player.
        when(arrow.getShooter()).thenReturn(skeleton);
        TestServer.pluginManager.callEvent(new ProjectileHitEvent(arrow));

        verifyNoInteractions(world);
        verify(player, never()).sendMessage(anyString());
        // The plugin manager logs any exception a handler throws, so a log holding only the enable
        // line also shows that no handler failed.
        assertEquals(Arrays.asList("[StormBow] Plugin enabled"), TestServer.log);
    }
}
