/*
 * Runs the KeyALLX plug-in end to end on the stub Server from org.bukkit. start writes an optional
 * config.yml into a JUnit temporary folder and enables the plug-in there, and run feeds console
 * lines to Server.handle. The plug-in's logger and System.out both write into one buffer, which
 * start and run clear before acting, so each returns only what that step produced. capture and
 * release hook and unhook that buffer around every test. run needs the server that start created,
 * and a second start after onDisable gives a fresh server over the same folder.
 */
package com.example.keyallx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test starts KeyALLX in the stand-in server and types console lines, as a user would. */
class KeyALLXTest {

    /**
     * Logger.getLogger returns one instance per name, so this is the logger the plug-in reaches
     * through getLogger; the same name also gives the data folder plugins/KeyALLX that config()
     * points at.
     */
    private static final Logger LOG = Logger.getLogger("KeyALLX");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * StreamHandler buffers its records, which is why output() flushes it before reading the
     * buffer.
     */
    private final Handler logHandler = new StreamHandler(out, new SimpleFormatter());
    private final PrintStream stdout = System.out;

    @TempDir
    Path folder;
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void capture() {
        LOG.addHandler(logHandler);
        // Autoflush sends printed lines to the buffer at once, while log records arrive only on
        // flush, so within one step logged text follows printed text; the checks use contains, so
        // order does not matter.
        System.setOut(new PrintStream(out, true, UTF_8));
    }

    @AfterEach
    void release() {
        LOG.removeHandler(logHandler);
        // Putting the real stream back keeps later tests and the build's own output from landing
        // in a buffer that is no longer read.
        System.setOut(stdout);
    }

    /**
     * Matches the data folder that Server.load builds as plugins/<name> under the folder it is
     * given.
     */
    private Path config() {
        return folder.resolve("plugins/KeyALLX/config.yml");
    }

    // Writes config.yml first when one is given, then loads the plug-in; gives what it logged.
    private String start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), config);
        }
        // Each new Server re-points Bukkit's static server, so players, commands and timers from
        // an earlier start are left behind.
        server = new Server();
        // Clearing before load makes the returned text exactly the warnings that onEnable logged.
        out.reset();
        plugin = server.load(folder.toFile());
        return output();
    }

    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output();
    }

    private String output() {
        logHandler.flush();
        return out.toString(UTF_8);
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) {
            // The message is built only on failure and prints the whole captured text, to show
            // what came out instead.
            assertTrue(text.contains(part), () -> "no \"" + part + "\" in:\n" + text);
        }
    }

    @Test
    void startWritesTheDefaultConfigAndSkipsAnUnknownMaterial() throws Exception {
        start(null);
        // The path is relative to the working directory, so this expects the test to run from the
        // project root.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config()));
        assertHas(run("keyall"), "- vote (command)", "- crate (item)");

        // Disabling first stops the first plug-in's timers; the next start overwrites the default
        // file with one good key and one bad one.
        plugin.onDisable();
        assertHas(start("keys:\n  broken: {type: item, material: NOT_A_THING}\n  gem: {type: item, material: EMERALD}\n"),
            "Invalid material for key: broken");
        String listing = run("keyall");
        assertHas(listing, "- gem (item)");
        assertFalse(listing.contains("broken"));
    }

    @Test
    void keyallListsKeysOnlyForAdmins() throws Exception {
        start(null);
        // A joined player who is not an operator has no permissions in the stub Player, so the
        // admin check refuses him.
        assertHas(run("join Alex", "as Alex keyall"), "[Alex] §cYou don't have permission to use this command.");
        assertHas(run("op Alex", "as Alex keyall"), "[Alex] §6Available keys:", "[Alex] §e- crate (item)");
    }

    @Test
    void keyallGivesEveryOnlinePlayerTheKey() throws Exception {
        start(null);
        String output = run("join Steve", "join Alex", "keyall crate", "keyall vote", "inv Steve", "inv Alex", "keyall nope");
        assertHas(output,
            "Steve slot 0: TRIPWIRE_HOOK \"§6Crate Key\" [§7Opens the crate at spawn]",
            "Alex slot 0: TRIPWIRE_HOOK \"§6Crate Key\" [§7Opens the crate at spawn]",
            "[Alex] §aKeyALLX: §6All players received key §ecrate§6! (Admin executed)",
            "CONSOLE issued server command: /give Steve diamond 1",
            "CONSOLE issued server command: /give Alex diamond 1",
            "[CONSOLE] §aExecuted keyall for key: vote",
            "[CONSOLE] §cKey not found: nope");
        // Splitting on "/give " yields one piece more than the number of matches: two players give
        // three pieces, so 2 means the vote command ran once per player and "keyall nope" ran
        // none.
        assertEquals(2, output.split("/give ").length - 1);
    }

    @Test
    void keyAddSavesTheHeldItemAsAKey() throws Exception {
        start(null);
        // A console line is sent by the console sender, which is not a player.
        assertHas(run("key add gem"), "[CONSOLE] §cThis command must be used by a player.");
        assertHas(run("join Steve", "op Steve", "as Steve key add", "as Steve key add gem"),
            "[Steve] §cUsage: /key add <name>", "[Steve] §cYou must hold an item in your hand.");

        // The crate key lands in the main hand, and /key add copies it with its name and lore.
        assertHas(run("keyall crate", "as Steve key add copy", "keyall copy", "inv Steve"),
            "[Steve] §aAdded new key: copy", "received key §ecopy", "Steve slot 1: TRIPWIRE_HOOK \"§6Crate Key\"");
        // Reads the saved file with SnakeYAML directly, so the check covers what was written to
        // disk and not only the plug-in's copy in memory.
        Map<?, ?> keys = (Map<?, ?>) ((Map<?, ?>) new Yaml().load(Files.readString(config()))).get("keys");
        assertEquals(Map.of("type", "item", "material", "TRIPWIRE_HOOK", "displayName", "§6Crate Key",
            "lore", List.of("§7Opens the crate at spawn")), keys.get("copy"));

        plugin.onDisable();
        // With config.yml already on disk, saveDefaultConfig leaves it alone, so the key added
        // before the restart should still be listed.
        start(null);
        assertHas(run("keyall"), "- copy (item)", "- vote (command)");
    }

    @Test
    void keyGiveGivesOnePlayerTheKey() throws Exception {
        start(null);
        assertHas(run("join Steve", "join Alex", "key give steve crate", "inv Steve", "as Alex key give Alex crate"),
            "[CONSOLE] §aGave key crate to steve", "Steve slot 0: TRIPWIRE_HOOK",
            "[Alex] §cYou don't have permission to use this command.");
        // Alex's denied command must not have put anything into his inventory.
        assertFalse(run("inv Alex").contains("slot"));

        // Slot 0 already holds the first crate key, and these 35 gives fill slots 1 to 35, so all
        // 36 slots are taken before the next give.
        for (int i = 1; i < 36; i++) {
            run("key give Steve crate");
        }
        assertHas(run("key give Steve crate"), "[Steve] §eYour inventory was full, so the key was dropped on the ground.",
            "Dropped on the ground: TRIPWIRE_HOOK \"§6Crate Key\"");

        // "key" with no arguments should print the usage line that starts with the add form.
        assertHas(run("key give Nobody crate", "key give Steve nope", "key give Steve", "key frob", "key"),
            "§cPlayer not found: Nobody", "§cKey not found: nope", "§cUsage: /key give <player> <keyname>",
            "§cUnknown subcommand. Use /key add or /key give", "§cUsage: /key add <name> OR");
    }

    @Test
    void timersGiveKeysByPlayerCountIntervalAndClock() throws Exception {
        // The clock key's time is set to this hour and minute. Past second 50, the test waits 11
        // seconds so that the minute written and the minute in which the timers run are likely the
        // same: for example, 10:14:55 becomes 10:15:06 and the time written is 10:15.
        LocalTime now = LocalTime.now();
        if (now.getSecond() > 50) {
            Thread.sleep(11_000);
            now = LocalTime.now();
        }
        // "many" is not a number and "noon" is not a time, so both should be warned about and
        // skipped. "later" is an hour ahead and must not fire during the test.
        String warnings = start("keys:\n"
            + "  count: {type: command, command: c}\n  every: {type: command, command: e}\n"
            + "  clock: {type: command, command: t}\n  later: {type: command, command: l}\n"
            + "schedules:\n"
            + "  playerCount: {2: {key: count}, many: {key: count}}\n"
            + "  interval: {fast: {key: every, minutes: 2}}\n"
            + "  exactTime:\n"
            + "    now: {key: clock, time: \"" + now.getHour() + ":" + now.getMinute() + "\"}\n"
            + "    later: {key: later, time: \"" + now.plusHours(1).getHour() + ":" + now.getMinute() + "\"}\n"
            + "    bad: {key: clock, time: noon}\n");
        assertHas(warnings, "Invalid player count: many", "Invalid time format for: bad");

        // 1200 ticks is one minute at 20 ticks a second. With one player and a two-minute
        // interval, only the clock key is expected here.
        String minute = run("join Steve", "tick 1200");
        assertHas(minute, "received key §eclock§6! (Scheduled time keyall)");
        assertFalse(minute.contains("§ecount") || minute.contains("§eevery") || minute.contains("§elater"), minute);
        // The second player makes the count reach 2, and the total of 2400 ticks completes the
        // two-minute interval.
        assertHas(run("join Alex", "tick 1200"), "received key §ecount§6! (Player count reached 2)",
            "received key §eevery§6! (Scheduled interval keyall)");
        // Still two players, so the count key must not be given a second time.
        assertFalse(run("tick 1200").contains("§ecount"));

        plugin.onDisable();
        // After onDisable, two more minutes pass without any key, so the timers must have stopped.
        assertFalse(run("tick 2400").contains("received key"));
    }
}
