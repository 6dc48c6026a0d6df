// Stand-in for the Bukkit API's world: an item dropped in it is printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    public void dropItem(Location location, ItemStack item) {
        System.out.println("Dropped on the ground: " + item);
    }
}
