package com.weltatix.primitivecraft.world.r12u.traps3;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jspecify.annotations.Nullable;

/**
 * The shared shape of Layer 3's traps: ready, tell, spent, ready again.
 *
 * <ul>
 *   <li>A trigger puts the trap into {@link Traps3Phase#TELL} and schedules the strike
 *       {@link #tellTicks()} later.</li>
 *   <li>The strike runs; its return value decides what follows (see {@link #strike}).</li>
 *   <li>Once spent, the next tick makes the trap ready again.</li>
 * </ul>
 */
public abstract class Traps3TrapBlock extends Block {
    /** True for player-placed traps. */
    public static final BooleanProperty OWNED = BooleanProperty.create("owned");
    public static final EnumProperty<Traps3Phase> PHASE = EnumProperty.create("phase", Traps3Phase.class);

    protected Traps3TrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to wild and ready, so worldgen placements are unowned; only
        // getStateForPlacement sets OWNED.
        registerDefaultState(stateDefinition.any()
                .setValue(PHASE, Traps3Phase.READY)
                .setValue(OWNED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(new Property<?>[]{PHASE, OWNED});
    }

    /** The {@link Traps3Config} switch this trap answers to. */
    public abstract String switchName();

    public abstract int tellTicks();

    /** Run the strike. A result of zero or more makes the trap SPENT until a tick after
     * {@code max(1, result)} ticks; a negative -K keeps it in TELL and strikes again after K ticks
     * (5 when K is below 2). */
    protected abstract int strike(ServerLevel level, BlockPos pos, BlockState state);

    /** Called after the trap enters the tell. */
    protected void onTell(ServerLevel level, BlockPos pos, BlockState state) {
    }

    /** Called after the trap is ready again. */
    protected void onReady(ServerLevel level, BlockPos pos, BlockState state) {
    }

    public static Traps3Phase phase(BlockState state) {
        return state.getValue(PHASE);
    }

    public static boolean owned(BlockState state) {
        return state.getValue(OWNED);
    }

    public boolean active() {
        return Traps3Config.enabled(switchName());
    }

    /** Player placements are owned. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState().setValue(OWNED, true);
        // Returning null cancels a placement where the trap could not survive.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    /** Shared trigger entry: only a ready trap whose switch is on starts the tell. */
    public boolean trigger(ServerLevel level, BlockPos pos, BlockState state) {
        // The block check lets callers pass a stale state; a trap already in TELL or SPENT ignores
        // new triggers.
        if (!state.is(this) || phase(state) != Traps3Phase.READY || !active()) {
            return false;
        }
        BlockState telling = telling(state);
        // Only UPDATE_CLIENTS: the phase change is visual and sends no neighbour updates.
        level.setBlock(pos, telling, Block.UPDATE_CLIENTS);
        level.scheduleTick(pos, this, tellTicks());
        level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
        onTell(level, pos, telling);
        return true;
    }

    /** The blockstate the tell starts in. */
    protected BlockState telling(BlockState state) {
        return state.setValue(PHASE, Traps3Phase.TELL);
    }

    protected void finishTell(ServerLevel level, BlockPos pos, BlockState state) {
        int reset = strike(level, pos, state);
        // The strike may replace or remove the block, so the state is read again and nothing is
        // scheduled if it is no longer this trap.
        BlockState now = level.getBlockState(pos);
        if (!now.is(this)) {
            return;
        }
        // Negative: stay in TELL and strike again later.
        if (reset < 0) {
            // E.g. -8 strikes again in 8 ticks; -1 uses 5, so the smallest repeat delay is 2
            // ticks.
            level.scheduleTick(pos, this, -reset >= 2 ? -reset : 5);
            return;
        }
        level.setBlock(pos, now.setValue(PHASE, Traps3Phase.SPENT), Block.UPDATE_CLIENTS);
        // A result of 0 still waits one tick before the trap is ready again.
        level.scheduleTick(pos, this, Math.max(1, reset));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        switch (phase(state)) {
            case TELL -> finishTell(level, pos, state);
            case SPENT -> {
                BlockState ready = state.setValue(PHASE, Traps3Phase.READY);
                level.setBlock(pos, ready, Block.UPDATE_CLIENTS);
                onReady(level, pos, ready);
            }
            // A READY trap ignores ticks, so leftover scheduled ticks do nothing.
            default -> {
            }
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Traps change phase only through scheduled ticks, never random ticks.
        return false;
    }
}
