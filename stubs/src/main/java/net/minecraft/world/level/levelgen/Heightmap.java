// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Heights are not stored: the level finds them by scanning a column down for the first state a type counts. */
public class Heightmap {
    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG(Kind.NOT_AIR),
        WORLD_SURFACE(Kind.NOT_AIR),
        OCEAN_FLOOR_WG(Kind.SOLID),
        OCEAN_FLOOR(Kind.SOLID),
        MOTION_BLOCKING(Kind.MOTION_BLOCKING),
        MOTION_BLOCKING_NO_LEAVES(Kind.MOTION_BLOCKING_NO_LEAVES);

        public static final Codec<Types> CODEC = StringRepresentable.fromEnum(Types::values);
        private final Kind kind;

        Types(Kind kind) {
            this.kind = kind;
        }

        @Override
        public String getSerializedName() {
            return name();
        }

        /** Whether a state counts as the top for this heightmap (the height is one above the highest such state). */
        public Predicate<BlockState> isOpaque() {
            return state -> counts(kind, state);
        }
    }

    private enum Kind { NOT_AIR, SOLID, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }

    private static boolean counts(Kind kind, BlockState state) {
        return switch (kind) {
            case NOT_AIR -> !state.isAir();
            case SOLID -> state.blocksMotion();
            case MOTION_BLOCKING -> state.blocksMotion() || hasFluid(state);
            case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || hasFluid(state))
                    && !isLeaves(state);
        };
    }

    private static boolean hasFluid(BlockState state) {
        return !state.getFluidState().isEmpty();
    }

    private static boolean isLeaves(BlockState state) {
        return state.getBlock() instanceof LeavesBlock;
    }
}
