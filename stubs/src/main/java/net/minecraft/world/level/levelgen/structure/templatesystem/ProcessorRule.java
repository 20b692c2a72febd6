// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Replaces a template state matching the input test, where the world state matches the location test. */
public class ProcessorRule {
    private final RuleTest inputPredicate;
    private final RuleTest locPredicate;
    private final BlockState outputState;

    public ProcessorRule(RuleTest inputPredicate, RuleTest locPredicate, BlockState outputState) {
        this.inputPredicate = inputPredicate;
        this.locPredicate = locPredicate;
        this.outputState = outputState;
    }

    public boolean test(BlockState templateState, BlockState worldState, RandomSource random) {
        // Unlike the game's rules, this stub has no position test.
        return inputPredicate.test(templateState, random) && locPredicate.test(worldState, random);
    }

    public BlockState getOutputState() {
        return outputState;
    }
}
