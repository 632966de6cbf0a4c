/*
 * Triggers bow abilities when a projectile shot by a player lands while that player holds a bow
 * whose display name matches one of four names in the plugin config. onArrowHit filters the
 * shooter and the held item, then picks stormEffect, fireEffect, voidEffect or wolfEffect by name;
 * when the config's cooldown flag is set, it first checks a per-player ten-second timer kept in
 * one static map per ability. The abilities search the area around the impact and hit living
 * entities other than the shooter with wither and other potion effects, burning, knockback, sounds
 * or particles. The void and storm abilities go on after the handler returns, through chains of
 * nested sync tasks on the Bukkit scheduler in which each task schedules the next, so later steps
 * run on the server thread a fixed number of ticks apart. Creating an instance registers it, and
 * that alone activates the handler.
 */
package net.galriria.specialbows.listeners;

import java.util.HashMap;
import java.util.UUID;

import net.galriria.specialbows.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds the plugin for config reads and as the owner of scheduled tasks; the cooldown maps are
 * static, so every instance of this listener shares one set of timestamps.
 */
public class ProjectileHitListener implements Listener {

	//Registers this listener with the plugin
	public ProjectileHitListener(Main plugin) {
		// The field is set before registration because the handler and the chained effects read
		// plugin both for config values and for scheduling.
		this.plugin = plugin;
		// registerEvents hooks every @EventHandler method of this object, so a second instance
		// would run onArrowHit twice per hit; with cooldowns on, the second run would find the
		// timestamp the first had just written and would send the wait message.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * Used for getConfig lookups of the bow names, the cooldown flag and the wait message, and
	 * passed to the scheduler as the owner of every delayed task.
	 */
	private Main plugin;
	/**
	 * Maps a shooter's UUID to the System.currentTimeMillis() value of their last storm trigger;
	 * entries are only added or overwritten, never removed, and last as long as the loaded class.
	 */
	private static HashMap<UUID, Long> cooldownStorm = new HashMap<UUID, Long>();
	/**
	 * Same layout for the fire ability; each ability has its own map, so using one ability does
	 * not delay any other.
	 */
	private static HashMap<UUID, Long> cooldownFire = new HashMap<UUID, Long>();
	/**
	 * Same layout for the void ability.
	 */
	private static HashMap<UUID, Long> cooldownVoid = new HashMap<UUID, Long>();
	/**
	 * Same layout for the wolf ability.
	 */
	private static HashMap<UUID, Long> cooldownWolf = new HashMap<UUID, Long>();

	/**
	 * Bukkit calls this for every projectile landing, not only for arrows; the nested checks below
	 * decide whether a bow ability applies at all.
	 */
	@EventHandler
	public void onArrowHit(ProjectileHitEvent event) {
		// Only player shooters pass; mobs, dispensers and a null shooter fail the instanceof test,
		// and the hit is ignored.
		if (event.getEntity().getShooter() instanceof Player) {
			Player player = (Player)event.getEntity().getShooter();
			// The held item is read when the projectile lands, not when it was fired, so switching
			// away from the bow during flight cancels the ability; any projectile type passes as
			// long as a bow is in hand at that moment.
			if (player.getItemInHand().getType() == Material.BOW) {
				// A bow without item meta cannot carry a display name, so it is filtered out
				// before getItemMeta is used.
				if (player.getItemInHand().hasItemMeta()) {
					ItemStack hand = player.getItemInHand();
					ItemMeta meta = hand.getItemMeta();
					// The impact point passed to whichever ability runs; stormEffect moves this
					// same Location object as its chain advances.
					Location hitBlock = event.getEntity().getLocation();
					String name = meta.getDisplayName();
					//Bows without a custom name have no special ability
					if (name == null) {
						return;
					}
					// With the config flag on, each ability is gated per player; with it off, the
					// else branch below dispatches without reading or writing the cooldown maps.
					if (plugin.getConfig().getBoolean("cooldown")) {
						// Config names go through translateAlternateColorCodes so that &-prefixed
						// color codes in the config compare equal to the section-sign codes in the
						// item name, and equalsIgnoreCase makes letter case irrelevant; the names
						// are tried in the order storm, fire, void, wolf, so if two configured
						// names are equal only the first of them can fire.
						if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("stormbow-name")))){
							// A player with no stored storm timestamp is on their first use and
							// takes the else branch.
							if (cooldownStorm.containsKey(player.getUniqueId())) {
								// Ten seconds in milliseconds, the same fixed length in all four
								// branches.
								long cooldownTime = 10000;
								// The clock is read once so that the comparison and the stored
								// value agree.
								long currentTime = System.currentTimeMillis();
								long elapsedTime = currentTime - cooldownStorm.get(player.getUniqueId());
								// The test is strictly greater: with a last use at 1000 ms and
								// this hit at 11000 ms, elapsed is 10000 and the hit is refused,
								// while a hit at 11001 ms fires.
								if (elapsedTime > cooldownTime) {
									// The timestamp is renewed only on a successful trigger, so
									// refused hits do not push the next allowed time further out.
									cooldownStorm.put(player.getUniqueId(), currentTime);
									stormEffect(player, hitBlock);			
								}
								else {
									// Sent on every refused hit, with its & color codes
									// translated; nothing else happens and the stored time stays
									// as it was.
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wait-message")));
								}
							}
							else {
								// First use: the time is recorded and the ability fires at once,
								// which starts the ten-second window.
								cooldownStorm.put(player.getUniqueId(), System.currentTimeMillis());
								stormEffect(player, hitBlock);
							}
						}
						else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("firebow-name")))){
							// Same cooldown logic as the storm branch, but it reads and writes
							// only cooldownFire.
							if (cooldownFire.containsKey(player.getUniqueId())) {
								long cooldownTime = 10000;
								long currentTime = System.currentTimeMillis();
								long elapsedTime = currentTime - cooldownFire.get(player.getUniqueId());
								if (elapsedTime > cooldownTime) {
									cooldownFire.put(player.getUniqueId(), currentTime);
									fireEffect(player, hitBlock);			
								}
								else {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wait-message")));
								}
							}
							else {
								cooldownFire.put(player.getUniqueId(), System.currentTimeMillis());
								fireEffect(player, hitBlock);
							}
						}
						else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("voidbow-name")))){
							// Same cooldown logic using only cooldownVoid; note that voidEffect
							// takes the location before the player.
							if (cooldownVoid.containsKey(player.getUniqueId())) {
								long cooldownTime = 10000;
								long currentTime = System.currentTimeMillis();
								long elapsedTime = currentTime - cooldownVoid.get(player.getUniqueId());
								if (elapsedTime > cooldownTime) {
									cooldownVoid.put(player.getUniqueId(), currentTime);
									voidEffect(hitBlock, player);			
								}
								else {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wait-message")));
								}
							}
							else {
								cooldownVoid.put(player.getUniqueId(), System.currentTimeMillis());
								voidEffect(hitBlock, player);
							}
						}
						else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wolfbow-name")))){
							// Same cooldown logic using only cooldownWolf, with the location again
							// passed first.
							if (cooldownWolf.containsKey(player.getUniqueId())) {
								long cooldownTime = 10000;
								long currentTime = System.currentTimeMillis();
								long elapsedTime = currentTime - cooldownWolf.get(player.getUniqueId());
								if (elapsedTime > cooldownTime) {
									cooldownWolf.put(player.getUniqueId(), currentTime);
									wolfEffect(hitBlock, player);			
								}
								else {
									player.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wait-message")));
								}
							}
							else {
								cooldownWolf.put(player.getUniqueId(), System.currentTimeMillis());
								wolfEffect(hitBlock, player);
							}
						}
					}
						else {
							// Cooldown disabled: the same name matching picks the ability, and
							// since no timestamps are read or written, abilities can fire on
							// consecutive hits.
							if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("stormbow-name")))){
								stormEffect(player, hitBlock);
							}
							else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("firebow-name")))){
								fireEffect(player, hitBlock);
							}
							else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("voidbow-name")))){
								voidEffect(hitBlock, player);
							}
							else if (name.equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("wolfbow-name")))){
								wolfEffect(hitBlock, player);
							}
						}
					}
				}
			}
		}
	//This is what the wolfbow ability does
	private void wolfEffect(Location hitBlock, Player player) {
		// The howl is played at the shooter's own position, not at the impact point, with volume
		// and pitch 1.
		player.getLocation().getWorld().playSound(player.getLocation(), Sound.WOLF_HOWL, 1F, 1F);
		// getDirection is the unit vector the shooter faces, and doubling it and then forcing Y to
		// 1 keeps the horizontal aim while always adding lift; facing along +X gives (1,0,0), then
		// (2,0,0), then (2,1,0), and looking straight down gives (0,-1,0), then (0,-2,0), then
		// (0,1,0).
		Vector vec = player.getLocation().getDirection().multiply(2);
		vec.setY(1);
		// getNearbyEntities takes half-sizes, so this searches a box 10 blocks across on X and Z
		// and 6 blocks tall, centred on the impact; voidEffect, fireEffect and the wide sweeps in
		// stormEffect use the same box size.
		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
			// Non-living entities in the box, such as dropped items or projectiles, are skipped.
			if (e instanceof LivingEntity) {
				// The shooter is excluded, so their own launch vector and wither do not apply to
				// them.
				if (!e.equals(player)) {
					// Wither for 100 ticks, 5 seconds at the normal 20 ticks per second, at
					// amplifier 5, which is level 6.
					PotionEffect effect = new PotionEffect(PotionEffectType.WITHER, 100, 5);
					((LivingEntity) e).addPotionEffect(effect);
					// Every target gets the same vector, so all are thrown in the shooter's facing
					// direction no matter where they stand relative to the impact.
					e.setVelocity(vec);
					// Ten INSTANT_SPELL effects with data 1, played at the target's position in
					// the target's world.
					for (int i = 1; i<=10; i++) {
						e.getWorld().playEffect(e.getLocation(), Effect.INSTANT_SPELL, 1);
					}
				}
			}
		}
	}
	//This is what the void ability does
	private void voidEffect(Location hitBlock, Player player) {
		// Same 5,3,5 half-size box as the wolf ability, centred on the impact.
		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
			if (e instanceof LivingEntity) {
				if (!e.equals(player)) {
					// Slowness, blindness and wither, each for 100 ticks at amplifier 2 (level 3);
					// they are built inside the loop, so each target gets its own objects.
					PotionEffect slowness = new PotionEffect(PotionEffectType.SLOW, 100, 2);
					PotionEffect blindness = new PotionEffect(PotionEffectType.BLINDNESS, 100, 2);
					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 2);
					((LivingEntity) e).addPotionEffect(slowness);
					((LivingEntity) e).addPotionEffect(blindness);
					((LivingEntity) e).addPotionEffect(wither);
					for (int i = 1; i<=10; i++) {
						// Ten portal effects per target, raised 2 blocks above the target's
						// location.
						e.getWorld().playEffect(e.getLocation().add(0,2,0), Effect.PORTAL, 1);
					}
				}
			}
		}
		// First burst of 200 portal effects at the impact point, played at once, before any delay.
		for (int i = 1; i<=200; i++) {
			hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
		}
		// The six remaining bursts run as a chain of sync tasks, each scheduled 10 ticks after the
		// previous one has run, so they land 10, 20, 30, 40, 50 and 60 ticks after impact, three
		// seconds at 20 ticks per second; every Runnable captures hitBlock, which this method does
		// not change, so all bursts share one point.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
					// Second burst, 10 ticks after impact.
					for (int i = 1; i<=200; i++) {
						hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
					}
				
				// The next task is scheduled only once this burst has run, so the delays add up
				// instead of all counting from the impact.
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					public void run() {
							// Third burst, 20 ticks after impact.
							for (int i = 1; i<=200; i++) {
								hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
							}
						
						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
									// Fourth burst, 30 ticks after impact.
									for (int i = 1; i<=200; i++) {
										hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
									}
								
								Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
									public void run() {
											// Fifth burst, 40 ticks after impact.
											for (int i = 1; i<=200; i++) {
												hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
											}
											
											Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
												public void run() {
														// Sixth burst, 50 ticks after impact.
														for (int i = 1; i<=200; i++) {
															hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
														}
														
														Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
															public void run() {
																	// Seventh and last burst, 60 ticks after impact;
																	// this task schedules nothing further, which ends
																	// the chain.
																	for (int i = 1; i<=200; i++) {
																		hitBlock.getWorld().playEffect(hitBlock, Effect.PORTAL, 1);
																	}
															}
														}, 10L);
												}
											}, 10L);
									}
								}, 10L);
							}
						}, 10L);
					}
				}, 10L);
			}
		}, 10L);
	}
	//This is what the storm ability does: a chain of lightning strikes that walks around the hit location
	private void stormEffect(Player player, Location hitBlock) {
		// strikeLightningEffect only shows lightning and does no damage, so all harm in this
		// ability comes from the wither and fire calls.
		player.getWorld().strikeLightningEffect(hitBlock);
		// The centred sweeps use half-sizes 3,3,3, a cube 6 blocks across around the current
		// strike point.
		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
			if (e instanceof LivingEntity) {
				if (!e.equals(player)) {
					// Wither at amplifier 20 (level 21) for 100 ticks with the ambient flag set;
					// this opening strike adds no fire, unlike every later step.
					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
					((LivingEntity) e).addPotionEffect(wither);
				}
			}
		}
		// Start of the chain: 31 sync tasks, each scheduled 5 ticks after its parent has run, so
		// the last one runs 150 ticks after impact, 7.5 seconds at 20 ticks per second, and each
		// task strikes at hitBlock and hits the 3,3,3 box around it; with x0 and z0 as the impact
		// coordinates, the steps below are traced by tick and position.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				// Tick 5, at (x0, z0).
				player.getWorld().strikeLightningEffect(hitBlock);
				for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
					if (e instanceof LivingEntity) {
						if (!e.equals(player)) {
							PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
							((LivingEntity) e).addPotionEffect(wither);
							// From this step on, every hit entity is also set burning for 200
							// ticks, 10 seconds.
							e.setFireTicks(200);
						}
					}
				}
				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
					public void run() {
						// Tick 10, still at (x0, z0).
						player.getWorld().strikeLightningEffect(hitBlock);
						for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
							if (e instanceof LivingEntity) {
								if (!e.equals(player)) {
									PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
									((LivingEntity) e).addPotionEffect(wither);
									e.setFireTicks(200);
								}
							}
						}
						// hitBlock is the single Location captured by every nested Runnable, so
						// this move shifts all later steps too; the point is now (x0+1, z0).
						hitBlock.setX(hitBlock.getX() + 1);
						// Wide sweep with the 5,3,5 half-size box: every living target other than
						// the shooter gets its own lightning effect at its position plus wither
						// and fire, so entities also inside the small box are hit twice in the
						// same tick.
						for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
							if (e instanceof LivingEntity) {
								if (!e.equals(player)) {
									e.getWorld().strikeLightningEffect(e.getLocation());
									PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
									((LivingEntity) e).addPotionEffect(wither);
									e.setFireTicks(200);
								}
							}
						}
						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
							public void run() {
								// Tick 15, at (x0+1, z0).
								player.getWorld().strikeLightningEffect(hitBlock);
								for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
									if (e instanceof LivingEntity) {
										if (!e.equals(player)) {
											PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
											((LivingEntity) e).addPotionEffect(wither);
											e.setFireTicks(200);
										}
									}
								}
								Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
									public void run() {
										// Tick 20, at (x0+1, z0); afterwards the point moves to
										// (x0+2, z0).
										player.getWorld().strikeLightningEffect(hitBlock);
										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
											if (e instanceof LivingEntity) {
												if (!e.equals(player)) {
													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
													((LivingEntity) e).addPotionEffect(wither);
													e.setFireTicks(200);
												}
											}
										}
										hitBlock.setX(hitBlock.getX() + 1);
										Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
											public void run() {
												// Tick 25, at (x0+2, z0).
												player.getWorld().strikeLightningEffect(hitBlock);
												for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
													if (e instanceof LivingEntity) {
														if (!e.equals(player)) {
															PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
															((LivingEntity) e).addPotionEffect(wither);
															e.setFireTicks(200);
														}
													}
												}
												Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
													public void run() {
														// Tick 30, at (x0+2, z0), followed by a wide sweep
														// at the same point.
														player.getWorld().strikeLightningEffect(hitBlock);
														for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
															if (e instanceof LivingEntity) {
																if (!e.equals(player)) {
																	PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																	((LivingEntity) e).addPotionEffect(wither);
																	e.setFireTicks(200);
																}
															}
														}
														for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
															if (e instanceof LivingEntity) {
																if (!e.equals(player)) {
																	e.getWorld().strikeLightningEffect(e.getLocation());
																	PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																	((LivingEntity) e).addPotionEffect(wither);
																	e.setFireTicks(200);
																}
															}
														}
														Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
															public void run() {
																// Tick 35, at (x0+2, z0); the point then moves to
																// (x0+3, z0).
																player.getWorld().strikeLightningEffect(hitBlock);
																for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																	if (e instanceof LivingEntity) {
																		if (!e.equals(player)) {
																			PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																			((LivingEntity) e).addPotionEffect(wither);
																			e.setFireTicks(200);
																		}
																	}
																}
																hitBlock.setX(hitBlock.getX() + 1);
																// This task and the one scheduled right after it
																// share a parent and a 5-tick delay, so both run on
																// tick 40; this short one strikes, moves x by 1 and
																// schedules nothing.
																Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																	public void run() {
																		player.getWorld().strikeLightningEffect(hitBlock);
																		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																			if (e instanceof LivingEntity) {
																				if (!e.equals(player)) {
																					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																					((LivingEntity) e).addPotionEffect(wither);
																					e.setFireTicks(200);
																				}
																			}
																		}
																		hitBlock.setX(hitBlock.getX() + 1);
																	}
																}, 5L);
																// Sibling task on tick 40: it strikes, sweeps wide,
																// moves z by 1 and carries the rest of the chain;
																// whichever of the two runs first decides whether
																// this strike lands at x0+3 or x0+4, but after both
																// have run the point is (x0+4, z0+1).
																Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																	public void run() {
																		player.getWorld().strikeLightningEffect(hitBlock);
																		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																			if (e instanceof LivingEntity) {
																				if (!e.equals(player)) {
																					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																					((LivingEntity) e).addPotionEffect(wither);
																					e.setFireTicks(200);
																				}
																			}
																		}
																		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																			if (e instanceof LivingEntity) {
																				if (!e.equals(player)) {
																					e.getWorld().strikeLightningEffect(e.getLocation());
																					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																					((LivingEntity) e).addPotionEffect(wither);
																					e.setFireTicks(200);
																				}
																			}
																		}
																		hitBlock.setZ(hitBlock.getZ() + 1);
																		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																			public void run() {
																				// Tick 45, at (x0+4, z0+1).
																				player.getWorld().strikeLightningEffect(hitBlock);
																				for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																					if (e instanceof LivingEntity) {
																						if (!e.equals(player)) {
																							PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																							((LivingEntity) e).addPotionEffect(wither);
																							e.setFireTicks(200);
																						}
																					}
																				}
																				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																					public void run() {
																						// Tick 50, at the same point.
																						player.getWorld().strikeLightningEffect(hitBlock);
																						for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																							if (e instanceof LivingEntity) {
																								if (!e.equals(player)) {
																									PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																									((LivingEntity) e).addPotionEffect(wither);
																									e.setFireTicks(200);
																								}
																							}
																						}
																						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																							public void run() {
																								// Tick 55, at (x0+4, z0+1); z then steps back to z0.
																								player.getWorld().strikeLightningEffect(hitBlock);
																								for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																									if (e instanceof LivingEntity) {
																										if (!e.equals(player)) {
																											PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																											((LivingEntity) e).addPotionEffect(wither);
																											e.setFireTicks(200);
																										}
																									}
																								}
																								hitBlock.setZ(hitBlock.getZ() - 1);
																								Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																									public void run() {
																										// Tick 60, at (x0+4, z0); z then drops to z0-1 and a
																										// wide sweep runs there.
																										player.getWorld().strikeLightningEffect(hitBlock);
																										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																											if (e instanceof LivingEntity) {
																												if (!e.equals(player)) {
																													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																													((LivingEntity) e).addPotionEffect(wither);
																													e.setFireTicks(200);
																												}
																											}
																										}
																										hitBlock.setZ(hitBlock.getZ() - 1);
																										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																											if (e instanceof LivingEntity) {
																												if (!e.equals(player)) {
																													e.getWorld().strikeLightningEffect(e.getLocation());
																													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																													((LivingEntity) e).addPotionEffect(wither);
																													e.setFireTicks(200);
																												}
																											}
																										}
																										Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																											public void run() {
																												// Tick 65, at (x0+4, z0-1).
																												player.getWorld().strikeLightningEffect(hitBlock);
																												for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																													if (e instanceof LivingEntity) {
																														if (!e.equals(player)) {
																															PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																															((LivingEntity) e).addPotionEffect(wither);
																															e.setFireTicks(200);
																														}
																													}
																												}
																												Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																													public void run() {
																														// Tick 70, at the same point.
																														player.getWorld().strikeLightningEffect(hitBlock);
																														for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																															if (e instanceof LivingEntity) {
																																if (!e.equals(player)) {
																																	PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																	((LivingEntity) e).addPotionEffect(wither);
																																	e.setFireTicks(200);
																																}
																															}
																														}
																														Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																															public void run() {
																																// Tick 75, at (x0+4, z0-1); x then starts walking
																																// back, first to x0+3.
																																player.getWorld().strikeLightningEffect(hitBlock);
																																for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																	if (e instanceof LivingEntity) {
																																		if (!e.equals(player)) {
																																			PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																			((LivingEntity) e).addPotionEffect(wither);
																																			e.setFireTicks(200);
																																		}
																																	}
																																}
																																hitBlock.setX(hitBlock.getX() - 1);
																																Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																	public void run() {
																																		// Tick 80, at (x0+3, z0-1); x then moves to x0+2.
																																		player.getWorld().strikeLightningEffect(hitBlock);
																																		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																			if (e instanceof LivingEntity) {
																																				if (!e.equals(player)) {
																																					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																					((LivingEntity) e).addPotionEffect(wither);
																																					e.setFireTicks(200);
																																				}
																																			}
																																		}
																																		hitBlock.setX(hitBlock.getX() - 1);
																																		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																			public void run() {
																																				// Tick 85, at (x0+2, z0-1), with a wide sweep at
																																				// that point before x moves to x0+1.
																																				player.getWorld().strikeLightningEffect(hitBlock);
																																				for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																					if (e instanceof LivingEntity) {
																																						if (!e.equals(player)) {
																																							PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																							((LivingEntity) e).addPotionEffect(wither);
																																							e.setFireTicks(200);
																																						}
																																					}
																																				}
																																				for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																																					if (e instanceof LivingEntity) {
																																						if (!e.equals(player)) {
																																							e.getWorld().strikeLightningEffect(e.getLocation());
																																							PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																							((LivingEntity) e).addPotionEffect(wither);
																																							e.setFireTicks(200);
																																						}
																																					}
																																				}
																																				hitBlock.setX(hitBlock.getX() - 1);
																																				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																					public void run() {
																																						// Tick 90, at (x0+1, z0-1); x then returns to x0.
																																						player.getWorld().strikeLightningEffect(hitBlock);
																																						for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																							if (e instanceof LivingEntity) {
																																								if (!e.equals(player)) {
																																									PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																									((LivingEntity) e).addPotionEffect(wither);
																																									e.setFireTicks(200);
																																								}
																																							}
																																						}
																																						hitBlock.setX(hitBlock.getX() - 1);
																																						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																							public void run() {
																																								// Tick 95, at (x0, z0-1); x moves to x0-1 and the
																																								// wide sweep runs at (x0-1, z0-1).
																																								player.getWorld().strikeLightningEffect(hitBlock);
																																								for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																									if (e instanceof LivingEntity) {
																																										if (!e.equals(player)) {
																																											PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																											((LivingEntity) e).addPotionEffect(wither);
																																											e.setFireTicks(200);
																																										}
																																									}
																																								}
																																								hitBlock.setX(hitBlock.getX() - 1);
																																								for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																																									if (e instanceof LivingEntity) {
																																										if (!e.equals(player)) {
																																											e.getWorld().strikeLightningEffect(e.getLocation());
																																											PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																											((LivingEntity) e).addPotionEffect(wither);
																																											e.setFireTicks(200);
																																										}
																																									}
																																								}
																																								Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																									public void run() {
																																										// Tick 100, at (x0-1, z0-1).
																																										player.getWorld().strikeLightningEffect(hitBlock);
																																										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																											if (e instanceof LivingEntity) {
																																												if (!e.equals(player)) {
																																													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																													((LivingEntity) e).addPotionEffect(wither);
																																													e.setFireTicks(200);
																																												}
																																											}
																																										}
																																										Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																											public void run() {
																																												// Tick 105, at the same point; z then moves to z0-2.
																																												player.getWorld().strikeLightningEffect(hitBlock);
																																												for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																													if (e instanceof LivingEntity) {
																																														if (!e.equals(player)) {
																																															PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																															((LivingEntity) e).addPotionEffect(wither);
																																															e.setFireTicks(200);
																																														}
																																													}
																																												}
																																												hitBlock.setZ(hitBlock.getZ() - 1);
																																												Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																													public void run() {
																																														// Tick 110, at (x0-1, z0-2); z then moves to z0-3.
																																														player.getWorld().strikeLightningEffect(hitBlock);
																																														for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																															if (e instanceof LivingEntity) {
																																																if (!e.equals(player)) {
																																																	PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																	((LivingEntity) e).addPotionEffect(wither);
																																																	e.setFireTicks(200);
																																																}
																																															}
																																														}
																																														hitBlock.setZ(hitBlock.getZ() - 1);
																																														Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																															public void run() {
																																																// Tick 115, at (x0-1, z0-3); z moves to z0-4 and a
																																																// wide sweep runs there.
																																																player.getWorld().strikeLightningEffect(hitBlock);
																																																for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																	if (e instanceof LivingEntity) {
																																																		if (!e.equals(player)) {
																																																			PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																			((LivingEntity) e).addPotionEffect(wither);
																																																			e.setFireTicks(200);
																																																		}
																																																	}
																																																}
																																																hitBlock.setZ(hitBlock.getZ() - 1);
																																																for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																																																	if (e instanceof LivingEntity) {
																																																		if (!e.equals(player)) {
																																																			e.getWorld().strikeLightningEffect(e.getLocation());
																																																			PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																			((LivingEntity) e).addPotionEffect(wither);
																																																			e.setFireTicks(200);
																																																		}
																																																	}
																																																}
																																																Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																	public void run() {
																																																		// Tick 120, at (x0-1, z0-4); z then moves to z0-5.
																																																		player.getWorld().strikeLightningEffect(hitBlock);
																																																		for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																			if (e instanceof LivingEntity) {
																																																				if (!e.equals(player)) {
																																																					PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																					((LivingEntity) e).addPotionEffect(wither);
																																																					e.setFireTicks(200);
																																																				}
																																																			}
																																																		}
																																																		hitBlock.setZ(hitBlock.getZ() - 1);
																																																		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																			public void run() {
																																																				// Tick 125, at (x0-1, z0-5); z then moves to z0-6.
																																																				player.getWorld().strikeLightningEffect(hitBlock);
																																																				for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																					if (e instanceof LivingEntity) {
																																																						if (!e.equals(player)) {
																																																							PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																							((LivingEntity) e).addPotionEffect(wither);
																																																							e.setFireTicks(200);
																																																						}
																																																					}
																																																				}
																																																				hitBlock.setZ(hitBlock.getZ() - 1);
																																																				Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																					public void run() {
																																																						// Tick 130, at (x0-1, z0-6).
																																																						player.getWorld().strikeLightningEffect(hitBlock);
																																																						for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																							if (e instanceof LivingEntity) {
																																																								if (!e.equals(player)) {
																																																									PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																									((LivingEntity) e).addPotionEffect(wither);
																																																									e.setFireTicks(200);
																																																								}
																																																							}
																																																						}
																																																						// From here on both axes step together, moving the
																																																						// point diagonally to (x0-2, z0-7).
																																																						hitBlock.setZ(hitBlock.getZ() - 1);
																																																						hitBlock.setX(hitBlock.getX() - 1);
																																																						Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																							public void run() {
																																																								// Tick 135, at (x0-2, z0-7); the point then moves to
																																																								// (x0-3, z0-8).
																																																								player.getWorld().strikeLightningEffect(hitBlock);
																																																								for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																									if (e instanceof LivingEntity) {
																																																										if (!e.equals(player)) {
																																																											PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																											((LivingEntity) e).addPotionEffect(wither);
																																																											e.setFireTicks(200);
																																																										}
																																																									}
																																																								}
																																																								hitBlock.setZ(hitBlock.getZ() - 1);
																																																								hitBlock.setX(hitBlock.getX() - 1);
																																																								Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																									public void run() {
																																																										// Tick 140, at (x0-3, z0-8), with a wide sweep at
																																																										// that point before the move to (x0-4, z0-9).
																																																										player.getWorld().strikeLightningEffect(hitBlock);
																																																										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																											if (e instanceof LivingEntity) {
																																																												if (!e.equals(player)) {
																																																													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																													((LivingEntity) e).addPotionEffect(wither);
																																																													e.setFireTicks(200);
																																																												}
																																																											}
																																																										}
																																																										for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																																																											if (e instanceof LivingEntity) {
																																																												if (!e.equals(player)) {
																																																													e.getWorld().strikeLightningEffect(e.getLocation());
																																																													PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																													((LivingEntity) e).addPotionEffect(wither);
																																																													e.setFireTicks(200);
																																																												}
																																																											}
																																																										}
																																																										hitBlock.setZ(hitBlock.getZ() - 1);
																																																										hitBlock.setX(hitBlock.getX() - 1);
																																																										Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																											public void run() {
																																																												// Tick 145, at (x0-4, z0-9); the point moves to
																																																												// (x0-5, z0-10) and the wide sweep runs there.
																																																												player.getWorld().strikeLightningEffect(hitBlock);
																																																												for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																													if (e instanceof LivingEntity) {
																																																														if (!e.equals(player)) {
																																																															PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																															((LivingEntity) e).addPotionEffect(wither);
																																																															e.setFireTicks(200);
																																																														}
																																																													}
																																																												}
																																																												hitBlock.setZ(hitBlock.getZ() - 1);
																																																												hitBlock.setX(hitBlock.getX() - 1);
																																																												for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
																																																													if (e instanceof LivingEntity) {
																																																														if (!e.equals(player)) {
																																																															e.getWorld().strikeLightningEffect(e.getLocation());
																																																															PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																															((LivingEntity) e).addPotionEffect(wither);
																																																															e.setFireTicks(200);
																																																														}
																																																													}
																																																												}
																																																												Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
																																																													public void run() {
																																																														// Tick 150, the final step, at (x0-5, z0-10); this
																																																														// task schedules nothing, so the chain ends and
																																																														// hitBlock is left at that point.
																																																														player.getWorld().strikeLightningEffect(hitBlock);
																																																														for (Entity e: hitBlock.getWorld().getNearbyEntities(hitBlock, 3, 3, 3)) {
																																																															if (e instanceof LivingEntity) {
																																																																if (!e.equals(player)) {
																																																																	PotionEffect wither = new PotionEffect(PotionEffectType.WITHER, 100, 20, true);
																																																																	((LivingEntity) e).addPotionEffect(wither);
																																																																	e.setFireTicks(200);
																																																																}
																																																															}
																																																														}
																																																													}
																																																												}, 5L);
																																																											}
																																																										}, 5L);
																																																									}
																																																								}, 5L);
																																																							}
																																																						}, 5L);
																																																					}
																																																				}, 5L);
																																																			}
																																																		}, 5L);
																																																	}
																																																}, 5L);
																																															}
																																														}, 5L);
																																													}
																																												}, 5L);
																																											}
																																										}, 5L);
																																									}
																																								}, 5L);
																																							}
																																						}, 5L);
																																					}
																																				}, 5L);
																																			}
																																		}, 5L);
																																	}
																																}, 5L);
																															}
																														}, 5L);
																													}
																												}, 5L);
																											}
																										}, 5L);
																									}
																								}, 5L);
																							}
																						}, 5L);
																					}
																				}, 5L);
																			}
																		}, 5L);
																	}
																}, 5L);
															}
														}, 5L);
													}
												}, 5L);
											}
										}, 5L);
									}
								}, 5L);
							}
						}, 5L);
					}
				}, 5L);
			}
		}, 5L);
	}
	//This is what the fire ability does
	private void fireEffect(Player player, Location hitBlock) {
		// Entities are looked up in the shooter's world, in a box around the impact with
		// half-sizes 5,3,5.
		for (Entity e : player.getWorld().getNearbyEntities(hitBlock, 5, 3, 5)) {
			// The explosion sits inside the loop, before the living check, so one explosion of
			// power 1 goes off at the impact point for each entity found, of any type, and none at
			// all if the box is empty; the two false arguments stop it from setting fires or
			// breaking blocks.
			hitBlock.getWorld().createExplosion(hitBlock.getX(), hitBlock.getY(), hitBlock.getZ(), 1F, false, false);
			if (e instanceof LivingEntity) {
				if(!e.equals(player)) {
					// Burning for 400 ticks, 20 seconds at 20 ticks per second; the shooter check
					// applies only to this fire, and the explosions above are created regardless
					// of who is in the box.
					e.setFireTicks(400);
				}
			}
		}
	}	
}
