// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in: a named set of door/button/plate behaviour; only the name is kept. */
public record BlockSetType(String name) {
    private static final Map<String, BlockSetType> TYPES = new LinkedHashMap<>();

    public static final BlockSetType OAK = register(new BlockSetType("oak"));
    public static final BlockSetType SPRUCE = register(new BlockSetType("spruce"));

    public static BlockSetType register(BlockSetType type) {
        synchronized (TYPES) {
            TYPES.put(type.name(), type);
        }
        return type;
    }
}
