/*
 * Gives each bone pile a vibration listener. The block entity owns one Ears instance and exposes
 * it through getListener. Ears filters game events and, for an occupied pile, calls
 * BonePileBlock.rattle. The time of the last rattle lives in lastRattle on the block entity, which
 * Ears reads and writes.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/**
 * Listens for vibrations from careless entities near a bone pile and makes an
 * occupied pile rattle, at most once per rattle gap.
 */
public class BonePileBlockEntity extends BlockEntity implements GameEventListener.Provider<BonePileBlockEntity.Ears> {
    private final Ears ears;
    /**
     * Long.MIN_VALUE / 2 makes now - lastRattle huge without overflowing, so the first vibration
     * always passes the gap check. For example, at now = 100 the difference is about 4.6e18, which
     * is at least 40.
     */
    private long lastRattle = Long.MIN_VALUE / 2;

    public BonePileBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) ModR12uTraps2.BONE_PILE_ENTITY.get(), pos, state);
        this.ears = new Ears(this);
    }

    @Override
    public Ears getListener() {
        return ears;
    }

    public static final class Ears implements GameEventListener {
        private final BonePileBlockEntity pile;
        private final PositionSource source;

        Ears(BonePileBlockEntity pile) {
            this.pile = pile;
            // The position is fixed to the block position at construction.
            this.source = new BlockPositionSource(pile.getBlockPos());
        }

        @Override
        public PositionSource getListenerSource() {
            return source;
        }

        @Override
        public int getListenerRadius() {
            return BonePileBlock.HEAR;
        }

        @Override
        public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event,
                                       GameEvent.Context context, Vec3 sourcePosition) {
            // The filters apply in order: a vibration-tagged event, a source entity that
            // Traps2Things.careless accepts, and a source that is not a bone-pile lurker type.
            if (!event.is(GameEventTags.VIBRATIONS)) return false;
            if (!Traps2Things.careless(context.sourceEntity())) return false;
            if (context.sourceEntity().typeHolder().is(Traps2Things.BONE_PILE_LURKERS)) return false;

            BlockPos pos = pile.getBlockPos();
            // The live block state is read each time, so a pile that lost its lurker or was
            // replaced stops rattling.
            BlockState state = level.getBlockState(pos);
            long now = level.getGameTime();
            if (state.getBlock() instanceof BonePileBlock b
                    && state.getValue(BonePileBlock.LURKER)
                    && now - pile.lastRattle >= BonePileBlock.RATTLE_GAP
                    && Traps2Config.enabled("bonePiles")) {
                // The time is stamped before rattling; returning true marks the event as handled
                // only when a rattle happened.
                pile.lastRattle = now;
                b.rattle(level, pos);
                return true;
            }
            return false;
        }
    }
}
