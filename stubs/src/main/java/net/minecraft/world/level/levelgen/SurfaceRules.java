// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/** Surface rules pick the top blocks of generated terrain; the stand-in keeps only the rule source type. */
public class SurfaceRules {
    /** A rule source, registered by its codec in MATERIAL_RULE. */
    public interface RuleSource {
        KeyDispatchDataCodec<? extends RuleSource> codec();
    }
}
