// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fire; it keeps how readily each block catches and burns. */
public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    private final java.util.Map<Block, Integer> igniteOdds = new java.util.HashMap<>();
    private final java.util.Map<Block, Integer> burnOdds = new java.util.HashMap<>();

    public FireBlock(BlockBehaviour.Properties properties) {
        super(1.0F, properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the age is kept, whereas the game's fire also carries side properties telling which
        // neighbours it clings to.
        builder.add(AGE);
    }

    /** How readily the block catches fire (encouragement) and how fast it burns away (flammability). */
    public void setFlammable(Block block, int encouragement, int flammability) {
        igniteOdds.put(block, encouragement);
        burnOdds.put(block, flammability);
    }

    public int getBurnOdds(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) return 0;
        return burnOdds.getOrDefault(state.getBlock(), 0);
    }

    public int getIgniteOdds(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) return 0;
        return igniteOdds.getOrDefault(state.getBlock(), 0);
    }

    /** Fire goes on ticking every 30-40 ticks once placed. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, 30 + level.random.nextInt(10));
    }

    /**
     * One fire tick: it ages; it goes out with nothing flammable around (unless on netherrack-like
     * ground it can burn on forever) or when old; flammable neighbours may burn away (sometimes
     * catching fire themselves), as their burn odds say.
     */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.scheduleTick(pos, this, 30 + random.nextInt(10));
        if (!state.canSurvive(level, pos)) {
            level.removeBlock(pos, false);
            return;
        }
        // The game reads the infiniburn tag of the current dimension, but this stub always uses
        // the overworld one.
        boolean forever = level.getBlockState(pos.below()).is(net.minecraft.tags.BlockTags.INFINIBURN_OVERWORLD);
        int age = state.getValue(AGE);
        // Only rain at this position counts, whereas the game also counts rain on the four
        // horizontal neighbours.
        if (!forever && level.isRaining() && level.isRainingAt(pos) && random.nextFloat() < 0.2F + age * 0.03F) {
            level.removeBlock(pos, false);
            return;
        }
        int next = Math.min(15, age + random.nextInt(3) / 2);
        if (age != next) {
            state = state.setValue(AGE, next);
            level.setBlock(pos, state, 4);
        }
        if (!forever) {
            boolean fuel = false;
            for (Direction d : Direction.values()) {
                if (getIgniteOdds(level.getBlockState(pos.relative(d))) > 0) fuel = true;
            }
            if (!fuel) {
                if (age > 3 || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) level.removeBlock(pos, false);
                return;
            }
            if (age == 15 && random.nextInt(4) == 0 && getIgniteOdds(level.getBlockState(pos.below())) == 0) {
                level.removeBlock(pos, false);
                return;
            }
        }
        // The game lowers both odds in humid biomes and also lights air blocks in a wider area
        // around, but here only the six direct neighbours can burn.
        for (Direction d : Direction.values()) {
            checkBurnOut(level, pos.relative(d), d.getAxis() == Direction.Axis.Y ? 250 : 300, random, age);
        }
    }

    /** A neighbour burns away with its burn odds; it may turn into fire as it goes. */
    private void checkBurnOut(ServerLevel level, BlockPos pos, int chance, RandomSource random, int age) {
        BlockState state = level.getBlockState(pos);
        int odds = getBurnOdds(state);
        if (odds <= 0 || random.nextInt(chance) >= odds) return;
        if (random.nextInt(age + 10) < 5 && !level.isRainingAt(pos)) {
            level.setBlock(pos, defaultBlockState().setValue(AGE, Math.min(age + random.nextInt(5) / 4, 15)), 3);
        } else {
            level.removeBlock(pos, false);
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return true;
        for (Direction d : Direction.values()) {
            if (getIgniteOdds(level.getBlockState(pos.relative(d))) > 0) return true;
        }
        return false;
    }
}
