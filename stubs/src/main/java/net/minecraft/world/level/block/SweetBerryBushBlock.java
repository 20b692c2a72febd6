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

/** The berry bush: grows to age 3, slows and pricks who walks in, gives berries when picked. */
public class SweetBerryBushBlock extends VegetationBlock implements BonemealableBlock {
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final MapCodec<SweetBerryBushBlock> CODEC = simpleCodec(SweetBerryBushBlock::new);

    public SweetBerryBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    public MapCodec<SweetBerryBushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected net.minecraft.world.item.ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SWEET_BERRIES);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        if (age < MAX_AGE && level.getRawBrightness(pos.above(), 0) >= 9) {
            // NeoForge: CropGrowEvent.Pre may force (GROW) or stop (DO_NOT_GROW) the 1-in-5 chance.
            boolean chance = random.nextInt(5) == 0;
            var event = new net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre(level, pos, state);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
            var result = event.getResult();
            if (result == net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre.Result.GROW
                    || result == net.neoforged.neoforge.event.level.block.CropGrowEvent.Pre.Result.DEFAULT && chance) {
                // After growing, Minecraft also sends a BLOCK_CHANGE game event and posts
                // CropGrowEvent.Post; this stub does neither.
                level.setBlock(pos, state.setValue(AGE, age + 1), 2);
            }
        }
    }

    /** Slows whatever walks in; a moving living thing (not a fox or bee) is pricked once the bush has grown. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity,
                                net.minecraft.world.entity.InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (!(entity instanceof net.minecraft.world.entity.LivingEntity living)
                || entity.getType() == net.minecraft.world.entity.EntityType.FOX || entity.getType() == net.minecraft.world.entity.EntityType.BEE) {
            return;
        }
        entity.makeStuckInBlock(state, new net.minecraft.world.phys.Vec3(0.8F, 0.75, 0.8F));
        if (level instanceof ServerLevel server && state.getValue(AGE) != 0) {
            net.minecraft.world.phys.Vec3 moved = entity.isClientAuthoritative() ? entity.getKnownMovement()
                    : entity.oldPosition().subtract(entity.position());
            if (moved.horizontalDistanceSqr() > 0.0) {
                double dx = Math.abs(moved.x), dz = Math.abs(moved.z);
                if (dx >= 0.003F || dz >= 0.003F) {
                    living.hurtServer(server, level.damageSources().sweetBerryBush(), 1.0F);
                }
            }
        }
    }

    /** Picking a bush of age 2 or 3 drops berries and sets it back to age 1. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                                   net.minecraft.world.entity.player.Player player,
                                                                   net.minecraft.world.phys.BlockHitResult hit) {
        int age = state.getValue(AGE);
        if (age > 1) {
            int count = 1 + level.random.nextInt(2) + (age == MAX_AGE ? 1 : 0);
            popResource(level, pos, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SWEET_BERRIES, count));
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, net.minecraft.sounds.SoundSource.BLOCKS,
                    1.0F, 0.8F + level.random.nextFloat() * 0.4F);
            BlockState picked = state.setValue(AGE, 1);
            level.setBlock(pos, picked, 2);
            level.gameEvent(net.minecraft.world.level.gameevent.GameEvent.BLOCK_CHANGE, pos,
                    net.minecraft.world.level.gameevent.GameEvent.Context.of(player, picked));
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(AGE) == 0 ? box(3, 0, 3, 13, 8, 13) : box(1, 0, 1, 15, 16, 15);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.setBlock(pos, state.setValue(AGE, Math.min(MAX_AGE, state.getValue(AGE) + 1)), 2);
    }
}
