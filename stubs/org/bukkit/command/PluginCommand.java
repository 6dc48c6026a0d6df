// Stand-in for the Bukkit API's plug-in command: a command declared in plugin.yml, run by the
// executor that the plug-in sets.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private JavaPlugin executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(JavaPlugin executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        executor.onCommand(sender, this, label, args);
    }
}
