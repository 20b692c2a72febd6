package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cave-pearl cup: a little calcite basin on the floor holding up to three round pearls.
 * Using it by hand takes one pearl; under a drip it grows them back, one at a time.
 */
public class CavePearlBlock extends Block {

    public static final MapCodec<CavePearlBlock> CODEC = simpleCodec(CavePearlBlock::new);

    /** Pearls in the cup; a fresh cup is full. */
    public static final IntegerProperty PEARLS = IntegerProperty.create("pearls", 0, 3);
    /**
     * Must equal the top of PEARLS' range, 3; growth and the random-tick switch both compare
     * against it.
     */
    public static final int FULL = 3;

    /** How far up a drip may fall into the cup, in blocks. */
    public static final int DRIP_REACH = 8;

    /** A low basin, three pixels tall. */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 3, 13);

    public CavePearlBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A freshly placed cup starts with all three pearls.
        registerDefaultState(stateDefinition.any().setValue(PEARLS, FULL));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PEARLS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * Whether water drips into the cup: the first solid thing straight above, within
     * {@link #DRIP_REACH} blocks, is a ceiling it can drip from.
     */
    public static boolean underDrip(LevelReader level, BlockPos pos) {
        BlockPos.MutableBlockPos p = pos.mutable();
        // The first non-air block decides alone, whatever lies above it. Eight blocks of air, or a
        // ceiling nine blocks up, mean no drip.
        for (int dy = 1; dy <= DRIP_REACH; dy++) {
            p.move(Direction.UP);
            BlockState above = level.getBlockState(p);
            if (!above.isAir()) {
                // A block with no sturdy underside stops the search and blocks the drip.
                return above.isFaceSturdy(level, p, Direction.DOWN);
            }
        }
        return false;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        int pearls = state.getValue(PEARLS);
        // An empty cup passes, so the use falls through to other handling.
        if (pearls == 0) {
            return InteractionResult.PASS;
        }
        // The server takes the pearl; the client only swings the hand.
        if (level instanceof ServerLevel server) {
            popResource(server, pos, new ItemStack(ModR12uTraps2.CAVE_PEARL.get()));
            // pearls is at least 1 here, so the count never drops below 0.
            server.setBlock(pos, state.setValue(PEARLS, pearls - 1), Block.UPDATE_ALL);
            server.playSound(null, pos, SoundEvents.CALCITE_HIT, SoundSource.BLOCKS, 0.8F, 1.4F);
            server.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        }
        // SUCCESS on both sides, so the client swings while the server does the work.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A full cup has nothing left to grow.
        return state.getValue(PEARLS) < FULL;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // With the feature off, a cup that is not full still ticks but never grows.
        if (!Traps2Config.enabled(Traps2Config.CAVE_PEARLS)) {
            return;
        }
        // The drip lays down one more pearl now and then.
        if (random.nextInt(3) == 0 && underDrip(level, pos)) {
            // Clients only, with no neighbour updates. The min keeps the count at 3 should a full
            // cup be ticked.
            level.setBlock(pos, state.setValue(PEARLS, Math.min(FULL, state.getValue(PEARLS) + 1)), Block.UPDATE_CLIENTS);
        }
    }
}
