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

/** Tilled soil, moist near water; trampled it turns back to dirt. */
public class FarmlandBlock extends Block {
    /**
     * Moisture changes only when it is set from outside: this stub has no random tick, so farmland
     * neither dries, nor gets wet near water, nor reverts to dirt on its own as it does in the
     * game.
     */
    public static final IntegerProperty MOISTURE = BlockStateProperties.MOISTURE;

    public FarmlandBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(MOISTURE, 0));
    }

    @Override
    protected MapCodec<? extends FarmlandBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MOISTURE);
    }

    /** Turns the farmland back into dirt (what grew on it drops). */
    public static void turnToDirt(net.minecraft.world.entity.Entity entity, BlockState state, Level level, BlockPos pos) {
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState above = level.getBlockState(pos.above());
        if (!above.isAir() && !above.canSurvive(level, pos.above())) level.destroyBlock(pos.above(), true, entity);
        // The game also lifts entities standing here by the height gained, but this stub only
        // replaces the block.
        level.setBlockAndUpdate(pos, dirt);
        level.gameEvent(net.minecraft.world.level.gameevent.GameEvent.BLOCK_CHANGE, pos,
                net.minecraft.world.level.gameevent.GameEvent.Context.of(entity, dirt));
    }

    /** Landing on farmland from more than half a block may trample it (a player, or a mob when mob griefing is on). */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, net.minecraft.world.entity.Entity entity, double fallDistance) {
        if (level instanceof ServerLevel server && level.random.nextFloat() < fallDistance - 0.5
                && entity instanceof net.minecraft.world.entity.LivingEntity
                && (entity instanceof net.minecraft.world.entity.player.Player
                    || server.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.MOB_GRIEFING))
                && entity.getBbWidth() * entity.getBbWidth() * entity.getBbHeight() > 0.512F) {
            turnToDirt(entity, state, level, pos);
        }
        super.fallOn(level, state, pos, entity, fallDistance);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 15, 16);
    }
}
