package com.weltatix.primitivecraft.world.r12u.traps3;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/** Holds the vent's ear and its scan state. */
public class HotSpringEyeBlockEntity extends BlockEntity implements GameEventListener.Provider<HotSpringEyeBlockEntity.Ears> {

    /** Scans run so far — paces the heal beat. */
    int soaks;
    /** Whether a scan is currently queued — makes sure the ticker is armed exactly once. */
    boolean soaking;

    private final Ears ears;

    public HotSpringEyeBlockEntity(BlockPos pos, BlockState state) {
        super(ModTraps3.HOT_SPRING_ENTITY.get(), pos, state);
        this.ears = new Ears(pos);
    }

    @Override
    public Ears getListener() {
        return ears;
    }

    /** Whether the vent is currently running its soak/cook scan chain. */
    public boolean isSoaking() {
        return soaking;
    }

    /** Hears vibrations caused by entities and wakes the vent; never triggers anything on its own. */
    public static final class Ears implements GameEventListener {
        private final BlockPos pos;
        private final PositionSource source;

        Ears(BlockPos pos) {
            // Copied to an immutable position so a mutable position passed in cannot later move
            // the ear.
            this.pos = pos.immutable();
            this.source = new BlockPositionSource(this.pos);
        }

        @Override
        public PositionSource getListenerSource() {
            return source;
        }

        @Override
        public int getListenerRadius() {
            // Radius 7 reaches a little past the 7×7 soak pool, so entities approaching from
            // outside can wake the vent before they enter.
            return 7;
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event, GameEvent.Context context, Vec3 sourcePosition) {
            Entity who = context.sourceEntity();
            // Only vibrations with a source entity count, so block-driven events such as pistons
            // or dispensers never wake the vent.
            if (who == null || !event.is(GameEventTags.VIBRATIONS)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            // The block at pos is checked because the listener can outlive a block swap; returning
            // false when it is no longer a vent leaves the event unclaimed.
            if (state.getBlock() instanceof HotSpringEyeBlock eye) {
                eye.wake(level, pos);
                return true;
            }
            return false;
        }
    }
}
