/*
 * Hands out configured "keys" to players, either by running a console command with the player's
 * name filled in or by giving a built item. On enable it reads key definitions from the "keys"
 * config section into an in-memory map, then starts repeating scheduler tasks from the "schedules"
 * section for player-count, interval and clock-time triggers. Every trigger and the /keyall
 * command go through executeKeyall, which gives the key to each online player and broadcasts the
 * reason. /key add turns the held item into a new item key, writing it both to the config file and
 * to the map, and /key give hands one key to one online player.
 */
package com.example.keyallx;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class KeyALLX extends JavaPlugin {

    /**
     * Maps each key name to its giver; filled by loadKeys at startup and by /key add, where
     * reusing a name replaces the earlier entry.
     */
    private Map<String, KeyType> keys;
    /**
     * Holds every repeating task started by setupScheduledKeyalls so onDisable can cancel them
     * all.
     */
    private List<BukkitTask> scheduledTasks;
    private FileConfiguration config;

    @Override
    public void onEnable() {
        // 初始化配置
        saveDefaultConfig();
        // Kept as a field so /key add writes into the same object that saveConfig later persists.
        config = getConfig();
        
        keys = new HashMap<>();
        scheduledTasks = new ArrayList<>();
        
        // 加载key配置
        loadKeys();
        
        // 解析并设置计划任务
        setupScheduledKeyalls();
        
        // 注册命令
        getCommand("keyall").setExecutor(this);
        // Both commands must be declared in the plugin's descriptor, since getCommand returns null
        // for undeclared ones.
        getCommand("key").setExecutor(this);
        
        getLogger().info("KeyALLX has been enabled!");
    }

    @Override
    public void onDisable() {
        // 取消所有计划任务
        for (BukkitTask task : scheduledTasks) {
            task.cancel();
        }
        scheduledTasks.clear();
        
        getLogger().info("KeyALLX has been disabled!");
    }

    // 加载所有key配置
    private void loadKeys() {
        ConfigurationSection keysSection = config.getConfigurationSection("keys");
        if (keysSection != null) {
            for (String keyName : keysSection.getKeys(false)) {
                // A missing type, or one other than "command" or "item", leaves that key out
                // without any warning.
                String type = keysSection.getString(keyName + ".type");
                
                if ("command".equals(type)) {
                    String command = keysSection.getString(keyName + ".command");
                    keys.put(keyName, new CommandKey(keyName, command));
                } else if ("item".equals(type)) {
                    String materialName = keysSection.getString(keyName + ".material");
                    // getMaterial needs the exact enum name, so "DIAMOND" resolves but "diamond"
                    // yields null and the key is skipped with a warning.
                    Material material = Material.getMaterial(materialName);
                    if (material == null) {
                        getLogger().warning("Invalid material for key: " + keyName);
                        continue;
                    }
                    
                    String displayName = keysSection.getString(keyName + ".displayName");
                    // getStringList returns an empty list when lore is absent, so keys loaded here
                    // never carry null lore.
                    List<String> lore = keysSection.getStringList(keyName + ".lore");
                    
                    keys.put(keyName, new ItemKey(keyName, material, displayName, lore));
                }
            }
        }
    }

    // 设置定时的keyall任务
    private void setupScheduledKeyalls() {
        ConfigurationSection scheduleSection = config.getConfigurationSection("schedules");
        if (scheduleSection == null) return;
        
        // 按玩家人数的触发器
        if (scheduleSection.contains("playerCount")) {
            ConfigurationSection playerCountSection = scheduleSection.getConfigurationSection("playerCount");
            // Each child name is the threshold itself, so a child named "10" fires at ten players;
            // a name like "ten" hits the catch below and is skipped.
            for (String countStr : playerCountSection.getKeys(false)) {
                try {
                    int playerCount = Integer.parseInt(countStr);
                    String keyName = playerCountSection.getString(countStr + ".key");
                    
                    // 检查人数的任务（每分钟检查一次）
                    boolean[] reached = {false};
                    // Both delay and period are 20 × 60 = 1200 ticks, one minute at 20 ticks per
                    // second, so the first check comes a minute after enable and gives at once if
                    // the server is already at the threshold.
                    BukkitTask task = Bukkit.getScheduler().runTaskTimer(this, () -> {
                        // This check runs every minute and remembers its last result. It hands
                        // out the key once each time the online count rises to the threshold.
                        boolean above = Bukkit.getOnlinePlayers().size() >= playerCount;
                        if (above && !reached[0]) {
                            executeKeyall(keyName, "Player count reached " + playerCount);
                        }
                        reached[0] = above;
                    }, 20L * 60L, 20L * 60L); // 每分钟检查一次
                    
                    scheduledTasks.add(task);
                } catch (NumberFormatException e) {
                    getLogger().warning("Invalid player count: " + countStr);
                }
            }
        }
        
        // 按时间间隔的触发器
        if (scheduleSection.contains("interval")) {
            ConfigurationSection intervalSection = scheduleSection.getConfigurationSection("interval");
            for (String intervalName : intervalSection.getKeys(false)) {
                // Interval child names are only labels; the key and the minutes below are all that
                // is read.
                String keyName = intervalSection.getString(intervalName + ".key");
                // The tick count scales with minutes, so 30 minutes gives 20 × 60 × 30 = 36000
                // ticks for both the first delay and each repeat.
                long minutes = intervalSection.getLong(intervalName + ".minutes", 60); // 默认60分钟
                
                BukkitTask task = Bukkit.getScheduler().runTaskTimer(this, () -> {
                    executeKeyall(keyName, "Scheduled interval keyall");
                }, 20L * 60L * minutes, 20L * 60L * minutes);
                
                scheduledTasks.add(task);
            }
        }
        
        // 按具体时间的触发器
        if (scheduleSection.contains("exactTime")) {
            ConfigurationSection timeSection = scheduleSection.getConfigurationSection("exactTime");
            for (String timeName : timeSection.getKeys(false)) {
                String keyName = timeSection.getString(timeName + ".key");
                String timeString = timeSection.getString(timeName + ".time");
                
                try {
                    // "18:30" splits into hour 18 and minute 30; extra parts such as seconds are
                    // ignored, while a missing colon or a missing time throws and lands in the
                    // catch below.
                    String[] parts = timeString.split(":");
                    int hour = Integer.parseInt(parts[0]);
                    int minute = Integer.parseInt(parts[1]);
                    
                    // This fires once a day, when the wall-clock hour and minute both match at a
                    // once-a-second check. An hour or minute outside the range the clock can show
                    // never matches.
                    LocalDate[] done = {null};
                    // Runs every 20 ticks, one second; the stored date keeps the sixty checks
                    // inside the matching minute to a single give, and LocalDateTime.now uses the
                    // server's default time zone.
                    BukkitTask task = Bukkit.getScheduler().runTaskTimer(this, () -> {
                        LocalDateTime now = LocalDateTime.now();
                        if (now.getHour() == hour && now.getMinute() == minute && !now.toLocalDate().equals(done[0])) {
                            done[0] = now.toLocalDate();
                            executeKeyall(keyName, "Scheduled time keyall");
                        }
                    }, 20L, 20L); // 每秒检查一次
                    
                    scheduledTasks.add(task);
                } catch (Exception e) {
                    getLogger().warning("Invalid time format for: " + timeName);
                }
            }
        }
    }

    // 执行keyall操作
    private void executeKeyall(String keyName, String reason) {
        // The key is looked up at run time, so keys added later with /key add are found by
        // triggers that were scheduled earlier.
        KeyType key = keys.get(keyName);
        if (key == null) {
            getLogger().warning("Attempted to execute keyall with non-existent key: " + keyName);
            return;
        }
        
        // 给所有在线玩家发放key
        for (Player player : Bukkit.getOnlinePlayers()) {
            key.giveToPlayer(player);
        }
        
        // 广播消息
        Bukkit.broadcastMessage(ChatColor.GREEN + "KeyALLX: " + ChatColor.GOLD + "All players received key " + 
                                ChatColor.YELLOW + keyName + ChatColor.GOLD + "! (" + reason + ")");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Matching on the command's registered name rather than the typed label routes aliases to
        // the same handler.
        if (cmd.getName().equalsIgnoreCase("keyall")) {
            return handleKeyallCommand(sender, args);
        } else if (cmd.getName().equalsIgnoreCase("key")) {
            return handleKeyCommand(sender, args);
        }
        // Returning false makes Bukkit show the command's usage text.
        return false;
    }

    private boolean handleKeyallCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("keyallx.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        // With no arguments the keys are listed in HashMap order, which follows no set sequence.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "Available keys:");
            for (String keyName : keys.keySet()) {
                sender.sendMessage(ChatColor.YELLOW + "- " + keyName + " (" + keys.get(keyName).getType() + ")");
            }
            return true;
        }
        
        // Only the first argument is used, and the lookup is case-sensitive.
        String keyName = args[0];
        KeyType key = keys.get(keyName);
        
        if (key == null) {
            sender.sendMessage(ChatColor.RED + "Key not found: " + keyName);
            return true;
        }
        
        executeKeyall(keyName, "Admin executed");
        sender.sendMessage(ChatColor.GREEN + "Executed keyall for key: " + keyName);
        return true;
    }

    private boolean handleKeyCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("keyallx.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }
        
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /key add <name> OR /key give <player> <keyname>");
            return true;
        }
        
        if (args[0].equalsIgnoreCase("add")) {
            // The pattern binding gives a typed player for the held-item read; the console cannot
            // add keys.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "This command must be used by a player.");
                return true;
            }
            
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /key add <name>");
                return true;
            }
            
            String keyName = args[1];
            ItemStack item = player.getInventory().getItemInMainHand();
            
            if (item == null || item.getType() == Material.AIR) {
                sender.sendMessage(ChatColor.RED + "You must hold an item in your hand.");
                return true;
            }
            
            // 添加新key到配置
            ConfigurationSection keysSection = config.getConfigurationSection("keys");
            if (keysSection == null) {
                // The section is created on the first add when the config has no keys yet.
                keysSection = config.createSection("keys");
            }
            
            // createSection replaces any existing entry of that name, and the put below does the
            // same in memory.
            ConfigurationSection keySection = keysSection.createSection(keyName);
            keySection.set("type", "item");
            // The enum name is stored, which is the form loadKeys reads back with getMaterial on
            // the next start.
            keySection.set("material", item.getType().toString());
            
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                // Names and lore are stored with whatever formatting the held item already has;
                // giveToPlayer converts only '&' codes, so text that is already formatted passes
                // through unchanged.
                keySection.set("displayName", item.getItemMeta().getDisplayName());
            }
            
            if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                keySection.set("lore", item.getItemMeta().getLore());
            }
            
            // 保存配置并添加到内存
            saveConfig();
            
            // The same values are rebuilt for the in-memory key, with lore defaulting to an empty
            // list to match what loadKeys produces on reload; the held stack's amount is not
            // recorded.
            String displayName = item.hasItemMeta() && item.getItemMeta().hasDisplayName() 
                ? item.getItemMeta().getDisplayName() 
                : null;
                
            List<String> lore = item.hasItemMeta() && item.getItemMeta().hasLore() 
                ? item.getItemMeta().getLore() 
                : new ArrayList<>();
                
            keys.put(keyName, new ItemKey(keyName, item.getType(), displayName, lore));
            
            sender.sendMessage(ChatColor.GREEN + "Added new key: " + keyName);
            return true;
        } 
        else if (args[0].equalsIgnoreCase("give")) {
            if (args.length < 3) {
                sender.sendMessage(ChatColor.RED + "Usage: /key give <player> <keyname>");
                return true;
            }
            
            String playerName = args[1];
            String keyName = args[2];
            
            // Only players who are online are found here.
            Player target = Bukkit.getPlayer(playerName);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found: " + playerName);
                return true;
            }
            
            KeyType key = keys.get(keyName);
            if (key == null) {
                sender.sendMessage(ChatColor.RED + "Key not found: " + keyName);
                return true;
            }
            
            // Unlike executeKeyall, this gives to one player and sends no broadcast.
            key.giveToPlayer(target);
            sender.sendMessage(ChatColor.GREEN + "Gave key " + keyName + " to " + playerName);
            return true;
        }
        
        sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use /key add or /key give");
        return true;
    }

    // Key接口
    public interface KeyType {
        /**
         * Called once per receiving player, from both executeKeyall and /key give.
         */
        void giveToPlayer(Player player);
        /**
         * The returned text matches the config "type" value and is shown in the /keyall listing.
         */
        String getType();
    }

    // 命令类型Key
    public class CommandKey implements KeyType {
        private final String name;
        private final String command;
        
        public CommandKey(String name, String command) {
            this.name = name;
            this.command = command;
        }
        
        @Override
        public void giveToPlayer(Player player) {
            // Every "%player%" is replaced, so "crate give %player% vote" becomes "crate give
            // Steve vote" for a player named Steve.
            String playerCommand = command.replace("%player%", player.getName());
            // The command runs as the console, so it works no matter what permissions the
            // receiving player has.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), playerCommand);
        }
        
        @Override
        public String getType() {
            return "command";
        }
    }

    // 物品类型Key
    public class ItemKey implements KeyType {
        private final String name;
        private final Material material;
        private final String displayName;
        private final List<String> lore;
        
        public ItemKey(String name, Material material, String displayName, List<String> lore) {
            this.name = name;
            this.material = material;
            this.displayName = displayName;
            this.lore = lore;
        }
        
        @Override
        public void giveToPlayer(Player player) {
            // A new stack of one is built on each give, so players never share an item instance.
            ItemStack item = new ItemStack(material);
            
            // Item meta is only fetched and set when there is a name or lore to apply.
            if (displayName != null || (lore != null && !lore.isEmpty())) {
                ItemMeta meta = item.getItemMeta();
                
                if (displayName != null) {
                    // '&' codes become colors here, so "&6Gold Key" shows in gold.
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
                }
                
                if (lore != null && !lore.isEmpty()) {
                    List<String> coloredLore = new ArrayList<>();
                    for (String line : lore) {
                        coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
                    }
                    meta.setLore(coloredLore);
                }
                
                item.setItemMeta(meta);
            }
            
            // 如果背包满了，就放在地上
            if (player.getInventory().firstEmpty() != -1) {
                player.getInventory().addItem(item);
            } else {
                player.getWorld().dropItem(player.getLocation(), item);
                player.sendMessage(ChatColor.YELLOW + "Your inventory was full, so the key was dropped on the ground.");
            }
        }
        
        @Override
        public String getType() {
            return "item";
        }
    }
}
