/*
 * Supplies the snottite's block entity and the vibration listener it exposes. The listener drops
 * any event that is not a vibration, has no living source, or comes from at or above the block. It
 * then reads the current block state and passes the walker to SnottiteBlock.feel only while the
 * trap is READY. Each block entity builds one Ears for its position and always returns that same
 * instance.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/** Carries the snottite's vibration ear. */
public class SnottiteBlockEntity extends BlockEntity
    implements GameEventListener.Provider<SnottiteBlockEntity.Ears> {
    private final Ears ears;

    public SnottiteBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModTraps3.SNOTTITE_ENTITY.get(), pos, state);
        this.ears = new Ears(pos);
    }

    @Override
    public Ears getListener() {
        return this.ears;
    }

    /** Hears vibrations from living entities below the block and lets a
     *  READY snottite decide whether the walker is under its column. */
    public static final class Ears implements GameEventListener {
        private final BlockPos pos;
        private final PositionSource source;

        Ears(BlockPos pos) {
            // An immutable copy, so a mutable position passed in cannot later move the listener.
            this.pos = pos.immutable();
            this.source = new BlockPositionSource(this.pos);
        }

        @Override public PositionSource getListenerSource() { return this.source; }
        /**
         * One more than SnottiteBlock.REACH (8), the depth of the drip column.
         */
        @Override public int getListenerRadius() { return 9; }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event,
                                       GameEvent.Context context, Vec3 sourcePosition) {
            if (!event.is(GameEventTags.VIBRATIONS)) return false;
            if (!(context.sourceEntity() instanceof LivingEntity walker)) return false;
            // The mouth hangs below the block — a source at or above it is not under it.
            if (sourcePosition.y >= pos.getY()) return false;
            // The block may have changed since the listener was built, so the instanceof check
            // rejects anything that is no longer a snottite.
            BlockState state = level.getBlockState(pos);
            // Returns feel's result, so the event counts as handled only when the switch actually
            // trips.
            return state.getBlock() instanceof SnottiteBlock snottite
                && SnottiteBlock.phase(state) == Traps3Phase.READY
                && snottite.feel(level, pos, state, walker);
        }
    }
}
