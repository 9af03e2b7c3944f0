package me.elvonia.antispam;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import server.Console;

/** Drives the plugin through the stand-in console, in target/. */
class ConsoleTest {

	/**
	 * Relative to the working directory, so it matches JavaPlugin's data folder only while
	 * plugin.yml names the plugin AntiSpam.
	 */
	private static final Path CONFIG = Paths.get("plugins/AntiSpam/config.yml");
	private static final String VERSION = new PluginDescriptionFile().getVersion();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Console console;

	@BeforeEach
	void freshPlugins() throws Exception {
		// Wipes the whole plugins tree only when a config was left behind, so each test starts in
		// the first-run state.
		if (Files.exists(CONFIG)) {
			try (Stream<Path> files = Files.walk(Paths.get("plugins"))) {
				// Reverse order visits children before their folder, so each folder is already
				// empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	@AfterEach
	void stop() throws Exception {
		console.run("stop");
	}

	private String start() throws Exception {
		console = new Console(new PrintStream(out, true, "UTF-8"));
		return run();
	}

	/** Runs the lines and waits for their tasks off the main thread. */
	private String run(String... lines) throws Exception {
		for (String line : lines) {
			console.run(line);
		}
		// Async work runs on the common pool through BukkitRunnable.runTaskAsynchronously, so this
		// waits up to 9 s for it; on timeout, whatever was printed so far is returned.
		ForkJoinPool.commonPool().awaitQuiescence(9, TimeUnit.SECONDS);
		String output = out.toString("UTF-8");
		out.reset();
		return output;
	}

	/** Edits config.yml in the data folder, starting from the shipped one. */
	private void config(String from, String to) throws Exception {
		// Starts from the data-folder copy if present, else from the shipped file under classes/.
		String text = new String(Files.readAllBytes(Files.exists(CONFIG) ? CONFIG : Paths.get("classes/config.yml")), UTF_8);
		Files.createDirectories(CONFIG.getParent());
		// String.replace changes every occurrence; if from is absent, the file is written
		// unchanged.
		Files.write(CONFIG, text.replace(from, to).getBytes(UTF_8));
	}

	private static void assertHas(String output, String... parts) {
		for (String part : parts) {
			assertTrue(output.contains(part), "no \"" + part + "\" in:\n" + output);
		}
	}

	@Test
	void startCreatesTheConfigThenFindsIt() throws Exception {
		assertHas(start(), "Creating default configuration", "Plugin enabled", "Version: " + VERSION);
		assertTrue(Files.exists(CONFIG));
		assertHas(run("stop"), "Plugin disabled");
		// The second start finds the file the first one wrote, because freshPlugins runs only
		// before each test.
		assertHas(start(), "Configuration found, loading it", "Plugin enabled");
	}

	@Test
	void helpPageNeedsBasicPermission() throws Exception {
		start();
		assertHas(run("join Alice antispam.basic", "chat Alice /antispam"), "[Alice] §eWelcome to help page of §e§lAntiSpam v" + VERSION, "[Alice] §a/antispam delay");
		// Without antispam.basic, Command.execute sends only the permission message, so that is
		// the whole output.
		assertEquals("[Bob] §cYou do not have permission to do that!\n", run("join Bob", "chat Bob /antispam"));
	}

	@Test
	void delayShowsTheChatCooldownAndReloadReadsTheEditedConfig() throws Exception {
		start();
		assertEquals("§eChat is slowed within: §c3 §eseconds\n", run("antispam delay"));
		config("delay: 3", "delay: 7");
		// Bob holds only antispam.basic, so this prints nothing and the delay stays 3 until the
		// console reloads.
		assertEquals("", run("join Bob antispam.basic", "chat Bob /antispam reload"));
		assertHas(run("antispam reload", "antispam delay"), "§2§lPlugin reloaded successfully!", "§c7 §eseconds");
	}

	@Test
	void chatCooldownBlocksUntilTheDelayHasPassed() throws Exception {
		start();
		assertEquals("<Alice> hello\n", run("join Alice", "chat Alice hello"));
		Thread.sleep(10);
		assertEquals("[Alice] §cPlease wait 3 seconds before chatting again!\n", run("chat Alice again"));
		// Quitting and rejoining clears Alice's cooldown, so she may chat at once.
		assertEquals("<Alice> back\n", run("quit Alice", "join Alice", "chat Alice back"));
		assertEquals("<Vip> one\n<Vip> two\n", run("join Vip antispam.bypassdelay", "chat Vip one", "chat Vip two"));
	}

	@Test
	void capsAreLoweredAndStaffIsNotified() throws Exception {
		start();
		// Staff also bypasses the delay, so its two chats below are not stopped by the cooldown.
		run("join Staff antispam.staff-notify antispam.bypassdelay", "join Loud antispam.bypasscaps");
		assertHas(run("join Bob", "chat Bob HELLO!"), "[Bob] §cPlease do not use caps!", "[Staff] §eBob §7used caps: §fHELLO!", "<Bob> hello!");
		// Staff lacks antispam.bypasscaps, so these pass unchanged only because they are not
		// counted as caps.
		assertEquals("<Staff> Mixed Case\n<Staff> 123!\n", run("chat Staff Mixed Case", "chat Staff 123!"));
		assertEquals("<Loud> HEY\n", run("chat Loud HEY"));
	}

	@Test
	void commandCooldownCountsDownToZero() throws Exception {
		// Even at 0, a repeat /foo is refused with "0 seconds"; it goes through only after the 1.1
		// s sleep.
		config("delay: 5", "delay: 0");
		start();
		String unknown = "Unknown command. Type \"/help\" for help.\n";
		assertEquals("[Alice] " + unknown, run("join Alice", "chat Alice /foo"));
		assertEquals("[Alice] §cPlease wait 0 seconds before using a command again!\n", run("chat Alice /foo"));
		Thread.sleep(1100);
		assertEquals("[Alice] " + unknown, run("chat Alice /foo"));
		assertEquals("[Admin] " + unknown + "[Admin] " + unknown, run("join Admin antispam.bypasscmdcooldown", "chat Admin /foo", "chat Admin /foo"));
	}

	@Test
	void updateCheckOnEnableAndOnJoin() throws Exception {
		// An array, so the handler lambda reads a value the test can change between starts.
		String[] served = {VERSION};
		// Port 0 lets the system pick a free port, read back below through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Holds each reply for 0.3 s, so the join's "Checking" line can be read before the
			// result arrives.
			java.util.concurrent.locks.LockSupport.parkNanos(300000000);
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(served[0].getBytes(UTF_8));
			exchange.close();
		});
		http.start();
		// Points the plugin's update check at this local server.
		System.setProperty("antispam.update-url", "http://127.0.0.1:" + http.getAddress().getPort() + "/legacy/update.php?resource=");
		config("update-check: false", "update-check: true");
		try {
			assertHas(start(), "Plugin is up to date! v" + VERSION);
			console.run("join Admin antispam.updatechecking");
			// Read without run, so only the line printed synchronously during the join is present;
			// the buffer is not reset, so the next run returns it too.
			assertEquals("[Admin] Checking for updates (AntiSpam)...\n", out.toString("UTF-8"));
			assertHas(run(), "[Admin] §aNo updates available for AntiSpam! - v" + VERSION);
			run("stop");
			served[0] = "9.9";
			assertHas(start(), "Update Available for AntiSpam!", "You can download it here: https://www.spigotmc.org/resources/54821");
			assertHas(run("join Admin antispam.updatechecking"), "[Admin] §cUpdate available for AntiSpam!", "[Admin] {\"text\":\"Click to download it!\"");
		}finally {
			http.stop(0);
		}
		// With the server stopped, the check fails and the plugin disables itself.
		assertHas(run("join Other antispam.updatechecking"), "Could not check for updates, plugin disabled!", "Plugin disabled");
		run("stop");
		// The enable-time check fails too, so the plugin disables during start.
		assertHas(start(), "Plugin disabled");
		// Console.dispatch finds no command while the plugin is disabled.
		assertHas(run("antispam"), "Unknown command");
	}
}
