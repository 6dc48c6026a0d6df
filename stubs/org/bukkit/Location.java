// Stand-in for the Bukkit API's location: where a player stands.
package org.bukkit;

public class Location {
}
