// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /**
     * Constants only, without apply.
     */
    public enum Anchor {
        FEET,
        EYES
    }
}
