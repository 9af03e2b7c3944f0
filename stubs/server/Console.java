// Stand-in for the Minecraft server: loads the plugin that plugin.yml names and feeds it players,
// chat and commands typed on standard input.
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console implements CommandSender {

	/** The server's main thread: it handles each line and runs the BukkitRunnable tasks. */
	public final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
	public final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final PrintStream out;
	private JavaPlugin plugin;
	private boolean enabled;

	/** Starts the server: the plugin is created and enabled. */
	public Console(PrintStream out) throws Exception {
		this.out = out;
		Bukkit.server = this;
		main.submit(() -> {
			plugin = (JavaPlugin) Class.forName(new PluginDescriptionFile().getMain()).newInstance();
			enabled = true;
			plugin.onEnable();
			return null;
		}).get();
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = in.readLine();
		for (; line != null && !line.equals("stop"); line = in.readLine()) {
			try {
				console.run(line);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		console.run("stop");
	}

	/** Handles one typed line on the main thread and waits for it. */
	public void run(String line) throws Exception {
		main.submit(() -> handle(line.split(" ", 3))).get();
	}

	private Object handle(String[] words) throws Exception {
		Player p = words.length > 1 ? players.get(words[1]) : null;
		if (words[0].equals("join")) {
			p = new CraftPlayer(words[1], Arrays.asList(words.length > 2 ? words[2].split(" ") : new String[0]));
			players.put(words[1], p);
			call(new PlayerJoinEvent(p, null));
		}else if (words[0].equals("chat") && words[2].startsWith("/")) {
			if (!call(new PlayerCommandPreprocessEvent(p, words[2])).isCancelled()) {
				dispatch(p, words[2].substring(1));
			}
		}else if (words[0].equals("chat")) {
			// Both chat events fire here on the main thread; for player chat, Bukkit fires the
			// async one off the main thread.
			PlayerEvent chat = new PlayerChatEvent(p, call(new AsyncPlayerChatEvent(p, words[2])).getMessage());
			if (!call(chat).isCancelled()) {
				out.println("<" + p.getName() + "> " + chat.getMessage());
			}
		}else if (words[0].equals("quit")) {
			call(new PlayerQuitEvent(p, null));
			players.remove(words[1]);
		}else if (words[0].equals("stop")) {
			disablePlugin(plugin);
			main.shutdown();
		}else {
			dispatch(this, String.join(" ", words));
		}
		return null;
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Command cmd = enabled ? plugin.getCommand(words[0]) : null;
		if (cmd == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}else {
			cmd.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private <E extends PlayerEvent> E call(E event) throws Exception {
		// Handlers run in registration order and EventPriority is not consulted, unlike Bukkit,
		// which calls them from LOWEST to MONITOR.
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method m = (Method) handler[1];
			if (m.getParameterTypes()[0].isInstance(event) && !(event.isCancelled() && m.getAnnotation(EventHandler.class).ignoreCancelled())) {
				m.invoke(handler[0], event);
			}
		}
		return event;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {listener, m});
			}
		}
	}

	/** Runs onDisable once; the plugin's listeners and command stop answering. */
	public void disablePlugin(JavaPlugin plugin) {
		if (enabled) {
			enabled = false;
			// Tasks scheduled on main keep running after this, whereas Bukkit cancels a disabled
			// plugin's tasks.
			handlers.clear();
			plugin.onDisable();
		}
	}

	/** The console has every permission. */
	public boolean hasPermission(String permission) {
		return true;
	}

	public void sendMessage(String message) {
		out.println(message);
	}
}
