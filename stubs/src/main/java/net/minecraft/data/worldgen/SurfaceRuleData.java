// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.data.worldgen;

import com.mojang.serialization.MapCodec;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.SurfaceRules;

/** The vanilla surface rules. Not rebuilt (the stand-in generates no terrain): the overworld rule is a marker. */
public final class SurfaceRuleData {
    private static final SurfaceRules.RuleSource OVERWORLD = new Overworld();

    private SurfaceRuleData() {
    }

    public static SurfaceRules.RuleSource overworld() {
        return OVERWORLD;
    }

    private record Overworld() implements SurfaceRules.RuleSource {
        @Override
        public KeyDispatchDataCodec<? extends SurfaceRules.RuleSource> codec() {
            return KeyDispatchDataCodec.of(MapCodec.unit(OVERWORLD));
        }
    }
}
