// Stand-in for a Minecraft server, the host's part alone: it loads the plug-in that plugin.yml
// names, keeps the online players, lets ticks pass and reads the console lines that README.md
// lists.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Server is a class with a public constructor here, unlike Bukkit, where it is an interface.
 */
public class Server {

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();

    public Server() {
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = server.load(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        plugin.onDisable();
    }

    // Enables the plug-in of plugin.yml, with the data folder plugins/<name>/ under folder.
    public JavaPlugin load(File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(command.toString(), new PluginCommand(command.toString()));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        plugin.onEnable();
        return plugin;
    }

    public void handle(String line) {
        String[] words = line.trim().split(" +");
        if (!Arrays.asList("join", "op", "hold", "as", "tick", "inv").contains(words[0]) || words.length < 2) {
            dispatchCommand(console, line.trim());
            return;
        }
        if (words[0].equals("join")) {
            players.put(words[1].toLowerCase(), new Player(words[1], world));
            System.out.println(words[1] + " joined the game");
            return;
        }
        if (words[0].equals("tick")) {
            scheduler.tick(Long.parseLong(words[1]));
            return;
        }
        Player player = getPlayer(words[1]);
        switch (words[0]) {
            case "op" -> {
                player.setOp(true);
                System.out.println("Made " + player.getName() + " a server operator");
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]));
                if (words.length > 3) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
                    item.setItemMeta(meta);
                }
                player.getInventory().setItemInMainHand(item);
            }
            case "as" -> dispatchCommand(player, String.join(" ", Arrays.copyOfRange(words, 2, words.length)));
            default -> {
                PlayerInventory inventory = player.getInventory();
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) {
                        System.out.println(player.getName() + " slot " + slot + ": " + inventory.getItem(slot));
                    }
                }
            }
        }
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    // An online player, the name matched ignoring case; otherwise null.
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches here; Bukkit's getPlayer also falls back to
        // an online player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /**
     * Returns nothing here, while Bukkit's broadcastMessage returns how many recipients got the
     * message.
     */
    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    /**
     * Returns nothing here, while Bukkit's dispatchCommand returns whether the command was found
     * and run.
     */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        System.out.println(sender.getName() + " issued server command: /" + commandLine);
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
