// Stand-in for the Bukkit API's command sender; as it is, the console, which holds every
// permission. Each message it gets is printed as "[NAME] message".
package org.bukkit.command;

public class CommandSender {

    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
