// Stand-in for the Bukkit API's materials: AIR and a handful of items.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, NAME_TAG, PAPER, TRIPWIRE_HOOK;

    // The exact enum name, or null.
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
