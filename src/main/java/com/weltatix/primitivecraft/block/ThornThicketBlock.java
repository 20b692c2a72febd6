package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Thorn thicket — a tangle of thorny stems grown from a cutting. It grows through {@link #AGE}
 * 0 to {@link #MAX_AGE} on random ticks or with bone meal; anything living that moves through it
 * is torn by the thorns, harder the older the thicket, and slowed to a crawl. Mobs path round a
 * grown thicket.
 */
public class ThornThicketBlock extends VegetationBlock implements BonemealableBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<ThornThicketBlock> CODEC = simpleCodec(ThornThicketBlock::new);

    /**
     * DAMAGE and SHAPES are indexed by age, so each needs MAX_AGE + 1 entries. AGE_2 fixes the
     * range at 0 to 2.
     */
    public static final int MAX_AGE = 2;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    /** Damage dealt by the thorns to a creature moving through, indexed by age. */
    public static final float[] DAMAGE = {0.5F, 1.0F, 2.0F};

    /** What a creature moving through keeps of its motion: under a third sideways. */
    private static final Vec3 SLOWDOWN = new Vec3(0.3, 0.75, 0.3);

    /** Only moving contact tears — standing still escapes unhurt. */
    private static final double HURT_SPEED_THRESHOLD = 0.003F;

    /** Shapes by age: a cutting, a bush, a thicket filling its block. */
    private static final VoxelShape[] SHAPES = {
            Block.column(8.0, 0.0, 8.0),
            Block.column(12.0, 0.0, 12.0),
            Block.column(16.0, 0.0, 16.0)
    };

    public ThornThicketBlock(Properties properties) {
        super(properties);
        // A new thicket starts as a cutting.
        this.registerDefaultState(this.stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(AGE)];
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Unlike the nettle, it tears every living thing, foxes and bees included. Non-living
        // entities pass through unslowed.
        if (!(entity instanceof LivingEntity)) return;
        entity.makeStuckInBlock(state, SLOWDOWN);
        if (!(level instanceof ServerLevel server)) return;

        // The position difference has its sign reversed, which does not matter because only
        // squares and absolute values are read.
        Vec3 motion = entity.isClientAuthoritative()
                ? entity.getKnownMovement()
                : entity.oldPosition().subtract(entity.position());
        // Either horizontal axis moving at least 0.003 counts; vertical-only motion is not torn.
        if (motion.horizontalDistanceSqr() > 0.0
                && (Math.abs(motion.x()) >= HURT_SPEED_THRESHOLD || Math.abs(motion.z()) >= HURT_SPEED_THRESHOLD)) {
            // Age 0 tears for 0.5, age 1 for 1.0 and age 2 for 2.0 per hit.
            entity.hurtServer(server, ModFlora.damage(server, ModFlora.THORNS_DAMAGE), DAMAGE[state.getValue(AGE)]);
        }
    }

    // Path navigation: mobs treat a grown thicket as a damaging block.
    @Override
    public @Nullable PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // At age 0 the parent's path type applies, so mobs may walk into a cutting even though it
        // still tears.
        return state.getValue(AGE) > 0 ? PathType.DAMAGING : super.getBlockPathType(state, level, pos, mob);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // A fully grown thicket stops random ticking altogether.
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One age step on average every five random ticks.
        if (state.getValue(AGE) < MAX_AGE && random.nextInt(5) == 0) {
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal never fails, so each use grows the thicket one age.
        return true;
    }

    /** Bone meal grows the thicket by one age. */
    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // The clamp keeps a direct call on a grown thicket at MAX_AGE.
        level.setBlock(pos, state.setValue(AGE, Math.min(MAX_AGE, state.getValue(AGE) + 1)), Block.UPDATE_CLIENTS);
    }
}
