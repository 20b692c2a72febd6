package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Pitcher plant — a two-block carnivorous plant. Its nectar {@link #lure}s small animals
 * nearby; one that falls into the pitcher is held there and digested, and a plant that has eaten
 * is {@link #FED} until its meal is done. Players and larger animals are too big to fall in.
 */
public class PitcherPlantBlock extends DoublePlantBlock {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<PitcherPlantBlock> CODEC = simpleCodec(PitcherPlantBlock::new);

    /** True while the plant digests a meal; a fed plant lures nothing. */
    public static final BooleanProperty FED = BooleanProperty.create("fed");

    /** Damage the digestive juices deal to the prey, once every {@link #DIGEST_INTERVAL} ticks. */
    public static final float DAMAGE = 1.0F;
    /**
     * At 20 ticks, prey takes one hit per second.
     */
    public static final int DIGEST_INTERVAL = 20;
    /** How far the nectar carries, in blocks. */
    public static final double LURE_RANGE = 10.0;
    /** The walking speed of lured prey, as a multiple of its own. */
    public static final double LURE_SPEED = 1.0;
    /** The largest animal that fits into the pitcher, in blocks wide and tall. */
    public static final float MAX_PREY_WIDTH = 0.7F;
    /**
     * Both limits must hold. An animal 0.7 wide but taller than 1.0 does not fit.
     */
    public static final float MAX_PREY_HEIGHT = 1.0F;

    /** What held prey keeps of its motion: next to nothing. */
    private static final Vec3 HOLD = new Vec3(0.05, 0.05, 0.05);

    /** The pitcher is 12 wide; its upper half is the hood, 10 tall. */
    private static final VoxelShape LOWER = Block.column(12.0, 0.0, 16.0);
    /**
     * The upper shape starts at its own block's floor. Together with the lower half the plant
     * stands 26 pixels tall.
     */
    private static final VoxelShape UPPER = Block.column(12.0, 0.0, 10.0);

    public PitcherPlantBlock(Properties properties) {
        super(properties);
        // This starts from the parent's default rather than any(), so the HALF default set by
        // DoublePlantBlock is kept.
        this.registerDefaultState(this.defaultBlockState().setValue(FED, false));
    }

    @Override
    public MapCodec<? extends DoublePlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent adds HALF. Without this call, getShape and entityInside would read a property
        // the state lacks.
        super.createBlockStateDefinition(builder);
        builder.add(FED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER : UPPER;
    }

    /** Small animals fall in; players, and animals too big for the pitcher, do not. */
    public static boolean isPrey(Entity entity) {
        // Only an Animal counts, so monsters and other mobs are never caught or lured, whatever
        // their size.
        return entity instanceof Animal animal
                && animal.isAlive()
                && animal.getBbWidth() <= MAX_PREY_WIDTH
                && animal.getBbHeight() <= MAX_PREY_HEIGHT;
    }

    /**
     * The nectar draws small animals within {@link #LURE_RANGE} toward the plant at {@code pos}.
     * Returns how many set off toward it.
     */
    public static int lure(Level level, BlockPos pos) {
        // The target is the bottom centre of the lower half, where prey is held.
        Vec3 mouth = Vec3.atBottomCenterOf(pos);
        int lured = 0;
        // The search box is the plant's cell grown by 10 on each side, a cube 21 blocks wide. Its
        // corners lie farther than LURE_RANGE.
        for (PathfinderMob mob : level.getEntitiesOfClass(PathfinderMob.class, new AABB(pos).inflate(LURE_RANGE),
                mob -> isPrey(mob) && mob.position().distanceToSqr(mouth) > 1.0)) {
            // An animal counts only when a path is found. An unreachable one is not lured.
            if (mob.getNavigation().moveTo(mouth.x, mouth.y, mouth.z, LURE_SPEED)) {
                lured++;
            }
        }
        return lured;
    }

    /** Sets {@link #FED} on both halves of the plant whose lower half is at {@code lower}. */
    private static void setFed(ServerLevel level, BlockPos lower, boolean fed) {
        // Both halves carry FED, so their models agree. The upper cell is only written if it is
        // still a pitcher plant.
        for (BlockPos half : new BlockPos[]{lower, lower.above()}) {
            BlockState state = level.getBlockState(half);
            // A half that already holds the value is left alone, so no unchanged block is resent.
            if (state.getBlock() instanceof PitcherPlantBlock && state.getValue(FED) != fed) {
                level.setBlock(half, state.setValue(FED, fed), Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Prey falls into the lower half, the pitcher itself.
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER || !isPrey(entity)) return;
        // Prey is held on both client and server, so both sides slow it alike.
        entity.makeStuckInBlock(state, HOLD);
        // Damage keys off world game time, so every prey in every pitcher is hit on the same
        // ticks. It is not timed from when the prey fell in.
        if (!(level instanceof ServerLevel server) || server.getGameTime() % DIGEST_INTERVAL != 0) return;

        entity.hurtServer(server, ModFlora.damage(server, ModFlora.PITCHER_DAMAGE), DAMAGE);
        server.sendParticles(ParticleTypes.BUBBLE_POP, entity.getX(), entity.getY(0.5), entity.getZ(),
                4, 0.2, 0.2, 0.2, 0.02);
        // Only the hit that kills feeds the plant. Prey that leaves or dies another way leaves it
        // unfed.
        if (!entity.isAlive()) {
            // The meal is in; the plant digests it.
            setFed(server, pos, true);
            server.playSound(null, pos, SoundEvents.BIG_DRIPLEAF_TILT_DOWN, SoundSource.BLOCKS, 0.8F, 0.6F);
        }
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only the lower half acts, so the two halves never both lure or end digestion.
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER) return;
        if (state.getValue(FED)) {
            // Digestion ends, on average, after four random ticks.
            if (random.nextInt(4) == 0) setFed(level, pos, false);
        } else {
            // The lure runs only on random ticks of an unfed plant, so animals are called at
            // irregular intervals.
            lure(level, pos);
        }
    }
}
