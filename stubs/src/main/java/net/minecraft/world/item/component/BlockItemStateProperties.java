// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.Map;

/** Block state properties (name to value) a placed block item applies. */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
