// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Decides the fluid of open cells in noise terrain; only its fluid picking types are kept. */
public interface Aquifer {
    /** A fluid surface: below fluidLevel the cell holds fluidType, above it air. */
    record FluidStatus(int fluidLevel, BlockState fluidType) {
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : Blocks.AIR.defaultBlockState();
        }
    }

    /** The fluid status of a cell. */
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }
}
