// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

/** A load condition of a data file (a recipe, a feature ...). */
public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may look at while data loads. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
