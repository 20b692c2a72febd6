package com.weltatix.primitivecraft.world.r14.deep;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/**
 * The block entity of a {@link ShakyStalactiteBlock}.
 * <p>
 * It exists so that the block can listen: a block on its own does not get told about game events,
 * a game event listener does.
 */
public class ShakyStalactiteBlockEntity extends BlockEntity
        implements GameEventListener.Provider<ShakyStalactiteBlockEntity.Ears> {

    /**
     * One listener per block entity, made once and returned every time.
     */
    private final Ears ears = new Ears(this);

    public ShakyStalactiteBlockEntity(BlockPos pos, BlockState state) {
        super(ModR14Deep.SHAKY_STALACTITE_ENTITY.get(), pos, state);
    }

    @Override
    public Ears getListener() {
        return ears;
    }

    /**
     * Listens for vibrations around the block and hands the ones that count to
     * {@link ShakyStalactiteBlock#hear}.
     */
    public static final class Ears implements GameEventListener {
        private final ShakyStalactiteBlockEntity crack;
        private final PositionSource source;

        Ears(ShakyStalactiteBlockEntity crack) {
            this.crack = crack;
            // The listening position is fixed to the block position when the entity is made.
            this.source = new BlockPositionSource(crack.getBlockPos());
        }

        @Override
        public PositionSource getListenerSource() {
            return source;
        }

        @Override
        public int getListenerRadius() {
            return ShakyStalactiteBlock.HEAR;
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event,
                                       GameEvent.Context ctx, Vec3 sourcePos) {
            // Only events tagged as vibrations are considered; anything else is reported as not
            // handled.
            if (!event.is(GameEventTags.VIBRATIONS)) return false;
            if (!ShakyStalactiteBlock.wakes(ctx.sourceEntity())) return false;

            // The block at this entity's position, not at the source of the noise.
            BlockPos pos = crack.getBlockPos();
            // The state is read afresh, and the instanceof check means nothing happens if the
            // block here is no longer a shaky stalactite. The return value says whether it was
            // primed.
            BlockState state = level.getBlockState(pos);
            return state.getBlock() instanceof ShakyStalactiteBlock block
                    && block.hear(level, pos, state, sourcePos);
        }
    }
}
