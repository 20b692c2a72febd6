/*
 * Defines a waterloggable, thin slab of kill remains that needs a sturdy block beneath it and ages
 * through three stages on random ticks before being swapped for the gnawed-bones block. Callers
 * create remains through leave, which either resets an existing nearby remains to fresh or places
 * a new one and records its position in a static per-dimension list. nearestKill reads that shared
 * list and prunes entries that are no longer fresh, which is the only place this class removes
 * from it. advance is the one method here that moves a stage forward; random ticks call it, and it
 * is public so other code can pass fed=true for an eating sound.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * KillRemainsBlock — the remains left after a kill. Random ticks age it
 * from fresh through picked to bones, after which it turns into gnawed
 * bones. Remains placed by {@link #leave} are tracked per dimension so
 * {@link #nearestKill} can find a fresh one nearby.
 */
public class KillRemainsBlock extends Block implements SimpleWaterloggedBlock {

    public static final MapCodec<KillRemainsBlock> CODEC = simpleCodec(KillRemainsBlock::new);
    /**
     * Stages 0 to 2 match FRESH, PICKED and BONES below; advance never sets a value above 2 and
     * replaces the block instead.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 2);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public static final int FRESH = 0;
    public static final int PICKED = 1;
    public static final int BONES = 2; // -> gnawed bones

    /**
     * Footprint of 14 by 14 pixels, inset one pixel from each edge, and four pixels tall; the same
     * shape is returned for every stage.
     */
    private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 4.0, 15.0);

    /** Placed remains, by dimension. */
    private static final Map<ResourceKey<Level>, List<BlockPos>> KILLS = new HashMap<>();

    public KillRemainsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New remains start fresh and dry; getStateForPlacement and leave set waterlogging when
        // water is present.
        registerDefaultState(stateDefinition.any().setValue(STAGE, FRESH).setValue(WATERLOGGED, false));
    }

    @Override public MapCodec<KillRemainsBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE, WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged state reports still source water, so the block acts as if it sits in a
        // water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Waterlogged only when the clicked position already holds water; the stage stays at the
        // default FRESH.
        return defaultBlockState()
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).is(Fluids.WATER));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The block below must present a sturdy top face, so air or a non-full surface cannot hold
        // the remains.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos,
            BlockState neighbourState, RandomSource random) {
        // Only a change below can remove the remains, turning them into air; changes from other
        // neighbours keep the state.
        if (directionToNeighbour == Direction.DOWN && !canSurvive(state, level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        if (state.getValue(WATERLOGGED)) {
            // Waterlogged blocks schedule a water tick so the surrounding water keeps updating and
            // flowing.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return state;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The chance per random tick is 1 in (3 + stage): 1 in 3 when fresh, 1 in 4 when picked
        // and 1 in 5 at bones, where the step turns it into gnawed bones.
        int stage = state.getValue(STAGE);
        // later stages advance more slowly
        if (random.nextInt(3 + stage) == 0) advance(level, pos, state, false);
    }

    /** One step: fresh → picked → bones → gnawed bones, keeping waterlogging; {@code fed} plays an eating sound. */
    public static void advance(ServerLevel level, BlockPos pos, BlockState state, boolean fed) {
        int stage = state.getValue(STAGE);
        // Half volume, with a pitch between 0.7 and 1.0; a null player means every nearby player
        // hears it.
        if (fed) {
            level.playSound(null, pos, SoundEvents.GENERIC_EAT.value(), SoundSource.NEUTRAL,
                    0.5F, 0.7F + level.getRandom().nextFloat() * 0.3F);
        }
        // Stages 0 and 1 step up in place, for example PICKED (1) becomes BONES (2); at 2 the
        // block is replaced rather than exceeding the property's range.
        if (stage < 2) {
            level.setBlock(pos, state.setValue(STAGE, stage + 1), Block.UPDATE_ALL);
        } else {
            BlockState bones = ModCaveWorld.GNAWED_BONES.get().defaultBlockState();
            // Waterlogging is carried over only if the gnawed-bones block defines the property,
            // since setting an absent property throws.
            if (bones.hasProperty(BlockStateProperties.WATERLOGGED)) {
                bones = bones.setValue(BlockStateProperties.WATERLOGGED, state.getValue(WATERLOGGED));
            }
            level.setBlock(pos, bones, Block.UPDATE_ALL);
        }
    }

    /** True for remains not yet reduced to bones. */
    public static boolean isFresh(BlockState state) {
        // The instanceof check comes first so STAGE is never read from a block that lacks it;
        // stages 0 and 1 count as fresh.
        return state.getBlock() instanceof KillRemainsBlock && state.getValue(STAGE) < BONES;
    }

    /**
     * Leaves remains at or next to {@code at}; returns their position, or
     * {@code null} if there is no room. Any existing remains nearby is
     * REFRESHED instead of placing another.
     */
    @Nullable
    public static BlockPos leave(ServerLevel level, BlockPos at) {
        // The registered instance is used so the is(block) test matches placed remains.
        Block block = ModR12uCaveLife.KILL_REMAINS.get();
        // refresh existing remains nearby instead of placing another
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(3, 1, 3))) {
            if (level.getBlockState(q).is(block)) {
                BlockState s = level.getBlockState(q);
                if (s.getValue(STAGE) > FRESH) {
                    level.setBlock(q, s.setValue(STAGE, FRESH), Block.UPDATE_ALL);
                }
                // The box iterator reuses one mutable position, so immutable() is needed before
                // returning it.
                return q.immutable();
            }
        }
        // Tries at, then below, then the four horizontal neighbours, taking the first that is air
        // or water source and has sturdy ground.
        for (BlockPos q : new BlockPos[] {at, at.below(), at.north(), at.south(), at.east(), at.west()}) {
            BlockState here = level.getBlockState(q);
            // Flowing water is a water block but not a source, so it leaves water false and fails
            // the air test as well.
            boolean water = here.is(Blocks.WATER) && here.getFluidState().isSource();
            if ((here.isAir() || water) && block.defaultBlockState().canSurvive(level, q)) {
                level.setBlock(q, block.defaultBlockState().setValue(WATERLOGGED, water),
                        Block.UPDATE_ALL);
                // Only newly placed remains are tracked, under the level's dimension key.
                KILLS.computeIfAbsent(level.dimension(), k -> new ArrayList<>()).add(q.immutable());
                return q.immutable();
            }
        }
        return null;
    }

    /** The nearest tracked FRESH kill within {@code range}, or {@code null}. */
    @Nullable
    public static BlockPos nearestKill(ServerLevel level, BlockPos from, double range) {
        List<BlockPos> list = KILLS.get(level.dimension());
        // No remains have been placed in this dimension yet.
        if (list == null) return null;
        BlockPos best = null;
        // Squared distances avoid a square root; a kill must be strictly closer than range, for
        // example range 8 gives 64, so distSqr 64 is rejected and 63 is accepted.
        double bestD = range * range;
        // Walking backwards lets list.remove(i) run without shifting entries still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            BlockPos p = list.get(i);
            // Unloaded entries are kept without being checked, so they can be found again once
            // their chunk loads.
            if (!level.isLoaded(p)) continue;
            if (!isFresh(level.getBlockState(p))) {
                list.remove(i); // bitten out or gone
                continue;
            }
            double d = p.distSqr(from);
            // On a tie the entry visited first wins, which is the later one in the list.
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }
}
