/*
 * Throttles chat and commands per player, lowercases all-caps chat, and tells permitted players
 * about updates when they join. The chat delay keeps each player's last accepted send time, keyed
 * by name. The command cooldown keeps remaining seconds, keyed by Player, and a repeating task
 * counts them down. Settings are read from the plugin config on each event, so a reload takes
 * effect without a restart.
 */
package me.elvonia.antispam;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class MainListener implements Listener {

	
	/**
	 * Player name to the time in milliseconds of their last accepted chat message; cleared on
	 * quit.
	 */
	private Map<String, Long> cooldownTime = new HashMap<>();
	
	private Main plugin;
	public MainListener(Main plugin) {
		this.plugin = plugin;
	}

	/**
	 * Because ignoreCancelled is set, messages already cancelled elsewhere never reach here, so
	 * they do not reset the timer.
	 */
	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=true)
	public void onPlayerChat(PlayerChatEvent e) {
		Player p = e.getPlayer();
		
		if (p.hasPermission("antispam.bypassdelay")) {
			return;
		}
		
		long now = System.currentTimeMillis();
		String name = p.getName();
		
		Long lastChat = cooldownTime.get(name);
		if (lastChat != null) {
			// Example: with a 3-second delay and the last message at 10000 ms, the next is allowed
			// from 13000 ms.
			long earliestNext = lastChat + plugin.getConfig().getInt("message-cooldown.delay") * 1000;
			if (now < earliestNext) {
				// Integer division drops the fraction and +1 rounds up. At 11500 ms, 1500 ms
				// remain, giving 1 + 1 = 2 seconds.
				int timeRemaining = (int) ((earliestNext - now)/1000) + 1;
				p.sendMessage(plugin.format(plugin.getConfig().getString("message-cooldown.message").replaceAll("%seconds%", String.valueOf(timeRemaining))));
				// A blocked message does not update the stored time, so the wait always counts
				// from the last accepted message.
				e.setCancelled(true);
				return;
			}
		}
		cooldownTime.put(name, now);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		
		// After a rejoin, the player's first message is not delayed.
		cooldownTime.remove(p.getName());
	}
	
	@EventHandler
	public void join(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		if (p.hasPermission("antispam.updatechecking")) {
		   if(plugin.getConfig().getBoolean("update-check")) {
				p.sendMessage(plugin.format("Checking for updates (AntiSpam)..."));
		        
				// The check runs off the main thread, which does not wait for the network reply.
				UpdateChecker update = new UpdateChecker(plugin, 54821);
				new BukkitRunnable() {
					public void run() {
			        try {
		        	
			            // Blocks this async thread until the reply arrives or fails.
			            if (update.checkForUpdates()) {
		            	
			            	p.sendMessage(ChatColor.RED + "Update available for AntiSpam!");
			            	p.sendMessage(ChatColor.GREEN + "Its recommended to download the new version!");
			            	p.sendMessage(ChatColor.GREEN + "You can download it from the bottom hyperlink: ");
			            	PlayerConnection pcon = ((CraftPlayer)p).getHandle().playerConnection;
			            	// The JSON builds one bold yellow chat line. Clicking it opens the
			            	// resource page, and hovering shows white text. It is sent as a raw
			            	// packet through v1_8_R3 server classes, which ties this code to that
			            	// server version.
			            	PacketPlayOutChat packet = new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\":\"Click to download it!\",\"color\":\"yellow\",\"bold\":true,\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://www.spigotmc.org/resources/54821/\"},\"hoverEvent\":{\"action\":\"show_text\",\"value\":{\"text\":\"\",\"extra\":[{\"text\":\"CLICK ME PLZ\",\"color\":\"white\"}]}}}"));
			            	pcon.sendPacket(packet);
			            }else {
			            	p.sendMessage(ChatColor.GREEN + "No updates available for AntiSpam! - v" + plugin.getDescription().getVersion());
			            }

		            
			        }catch (Exception exc) {
						Bukkit.getConsoleSender().sendMessage(plugin.prefix + ChatColor.RED + "Could not check for updates, plugin disabled!");
						// A failed check on any join disables the whole plugin.
						Bukkit.getPluginManager().disablePlugin(plugin);
			        }
					}
				}.runTaskAsynchronously(plugin);
		    }
		}
	}
	
	@EventHandler
	public void chat(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		String msg = e.getMessage();
		
		if (plugin.getConfig().getBoolean("caps.enable")) {
			if (!p.hasPermission("antispam.bypasscaps")) {
				// Treated as caps when upper-casing changes nothing and lower-casing changes
				// something. So "HI!" counts, while "Hi" and "123" do not.
				if (msg.equals(msg.toUpperCase()) && !msg.equals(msg.toLowerCase())) {
					e.setMessage(msg.toLowerCase());
					p.sendMessage(plugin.format(plugin.getConfig().getString("caps.player-message")));
					
					if (plugin.getConfig().getBoolean("caps.enable-staff-notify")) {
						for (Player staff : Bukkit.getOnlinePlayers()) {
							if (staff.hasPermission("antispam.staff-notify")) {
								// %message% is filled with msg, captured before lowercasing, so
								// staff see the original caps text.
								staff.sendMessage(plugin.format(plugin.getConfig().getString("caps.staff-message").replaceAll("%player%", p.getName()).replace("%message%", msg)));
							}
						}
						return;
					}
				}else {
					e.setMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Static, so shared by every listener instance. Keyed by Player object, and entries are
	 * removed only when a countdown reaches zero, not on quit.
	 */
	private static HashMap<Player, BukkitRunnable> cooldownTask = new HashMap<Player, BukkitRunnable>();
	private static HashMap<Player, Integer> commandCooldown = new HashMap<Player, Integer>();
	
	@EventHandler
	public void cmdCooldown(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		if (!p.hasPermission("antispam.bypasscmdcooldown")) {
			// While an entry exists, every command is cancelled and the message shows the whole
			// seconds left.
			if (commandCooldown.containsKey(p)) {
				p.sendMessage(plugin.format(plugin.getConfig().getString("cmd-cooldown.message").replaceAll("%seconds%", String.valueOf(commandCooldown.get(p)))));
				e.setCancelled(true);
				return;
			}
			// The delay is in seconds.
			commandCooldown.put(p, plugin.getConfig().getInt("cmd-cooldown.delay"));
			// Counts the remaining cooldown down once per second and clears it when it reaches zero
			cooldownTask.put(p, new BukkitRunnable() {
				
				public void run() {
					// Example: a delay of 3 goes 2, 1, 0 over three ticks and is then removed,
					// blocking commands for about 3 seconds. A delay of 0 still blocks for one
					// tick, since the first run takes it to -1.
					commandCooldown.put(p, commandCooldown.get(p) - 1);
					
					if (commandCooldown.get(p) <= 0) {
						commandCooldown.remove(p);
						cooldownTask.remove(p);
						this.cancel();
					}
				}
			});
			// 20 ticks of initial delay and period, so about one second at normal server speed.
			// The task runs on the main thread, like this event.
			cooldownTask.get(p).runTaskTimer(plugin, 20L, 20L);
		}
	}
}
