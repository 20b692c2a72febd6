// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A test on a block state, as processor rules use. */
public abstract class RuleTest {
    public abstract boolean test(BlockState state, RandomSource random);
}
