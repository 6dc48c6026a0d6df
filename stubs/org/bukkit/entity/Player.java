// Stand-in for the Bukkit API's player: a command sender with an inventory and a place in a
// world, who holds permissions only as an operator.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {

    private final PlayerInventory inventory = new PlayerInventory();
    private final Location location = new Location();
    private final World world;
    private boolean op;

    public Player(String name, World world) {
        super(name);
        this.world = world;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }
}
