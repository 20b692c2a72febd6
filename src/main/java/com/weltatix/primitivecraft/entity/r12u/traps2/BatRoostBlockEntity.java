/*
 * Turns nearby vibrations into calls on a roost block's hear method, and holds the stir time that
 * hear uses. The block entity makes one Ears listener when it is built and hands it out through
 * getListener. Each event passes four checks in turn: it is in the vibrations tag, its source
 * passes Traps2Things.careless, the source is not a Bat, and the block at this position is still a
 * BatRoostBlock. Only then is hear called, and the roost's reaction is returned as whether the
 * event was handled.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.GameEventTags;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.BlockPositionSource;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gameevent.GameEventListener;
import net.minecraft.world.level.gameevent.PositionSource;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Bat Roost Block Entity</b> — the ears of a {@link BatRoostBlock}.
 *
 * <p>
 * Listens for vibrations within {@link BatRoostBlock#HEAR} blocks and passes
 * careless ones that don't come from bats to BatRoostBlock.hear, which decides.
 */
public class BatRoostBlockEntity extends BlockEntity implements GameEventListener.Provider<BatRoostBlockEntity.Ears> {

        /**
         * One listener per roost; it keeps a back-reference so hear can update stirredAt.
         */
        private final Ears ears = new Ears(this);

        // Game time of the last stir; hear() waits out a grace after it before bursting.
        long stirredAt;

        public BatRoostBlockEntity(BlockPos pos, BlockState state) {
                super(ModR12uTraps2.BAT_ROOST_ENTITY.get(), pos, state);
        }

        @Override
        public Ears getListener() {
                return ears;
        }

        public static final class Ears implements GameEventListener {
                private final BatRoostBlockEntity roost;
                private final PositionSource source;

                /**
                 * The position source is fixed to the block position taken when the listener is
                 * built.
                 */
                Ears(BatRoostBlockEntity roost) {
                        this.roost = roost;
                        this.source = new BlockPositionSource(roost.getBlockPos());
                }

                @Override
                public PositionSource getListenerSource() {
                        return source;
                }

                @Override
                public int getListenerRadius() {
                        // Reach is HEAR, eight blocks.
                        return BatRoostBlock.HEAR;
                }

                @Override
                public boolean handleGameEvent(ServerLevel level, Holder<GameEvent> event,
                                GameEvent.Context context, Vec3 sourcePosition) {
                        // Returning false leaves the event unhandled and the roost unchanged.
                        if (!event.is(GameEventTags.VIBRATIONS) || !Traps2Things.careless(context.sourceEntity())) {
                                return false;
                        }
                        // Bats don't wake the roost.
                        if (context.sourceEntity() instanceof Bat) {
                                return false;
                        }
                        BlockPos pos = roost.getBlockPos();
                        BlockState state = level.getBlockState(pos);
                        // Guards against the block being replaced while this entity still exists,
                        // before hear is called through the cast.
                        if (!(state.getBlock() instanceof BatRoostBlock roosting)) {
                                return false;
                        }
                        return roosting.hear(level, pos, state, sourcePosition, roost);
                }
        }
}
