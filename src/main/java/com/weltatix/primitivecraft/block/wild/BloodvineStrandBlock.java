package com.weltatix.primitivecraft.block.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * One segment of a {@link com.weltatix.primitivecraft.entity.plant.Bloodvine}
 * lying on the ground. A strand goes <b>loose</b> -> <b>coiled</b> ->
 * <b>bound</b> when tightened, slowing entities more at each stage, relaxes
 * back to loose once nothing stands on it, and <b>withers</b> when no heart
 * is near.
 */
public class BloodvineStrandBlock extends Block {
    public static final MapCodec<BloodvineStrandBlock> CODEC = simpleCodec(BloodvineStrandBlock::new);

    /** Stage of the strand. */
    public enum Stage implements StringRepresentable {
        LOOSE("loose"),
        COILED("coiled"),
        BOUND("bound"),
        WITHERED("withered");

        private final String name;

        Stage(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    public static final EnumProperty<Stage> STAGE = EnumProperty.create("stage", Stage.class);

    /** Blocks the strand can grow on (farmland is accepted as well). */
    public static final TagKey<Block> GROUND = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("bloodvine_ground"));

    // Movement multipliers per stage.
    public static final Vec3 LOOSE_SLOW = new Vec3(0.8f, 0.75d, 0.8f);
    public static final Vec3 COILED_SLOW = new Vec3(0.5d, 0.50d, 0.5d);
    /**
     * Bound barely allows vertical movement (0.05), so a held entity can hardly jump out.
     */
    public static final Vec3 BOUND_SLOW = new Vec3(0.25d, 0.05f, 0.25d);
    /** Ticks between checks whether a tightened strand can relax. */
    public static final int RELAX_CHECK = 20;

    public static final int FIRE_SPREAD = 60;
    public static final int FLAMMABILITY = 100;

    /**
     * The loose strand is a flat mat 1 pixel high; the coiled and bound shapes grow to 7 and 12
     * pixels while narrowing to 14 pixels wide.
     */
    private static final VoxelShape MAT = Block.column(16.0d, 0.0d, 1.0d);
    private static final VoxelShape COILS = Block.column(14.0d, 0.0d, 7.0d);
    private static final VoxelShape BINDS = Block.column(14.0d, 0.0d, 12.0d);

    public BloodvineStrandBlock(final Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(STAGE, Stage.LOOSE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STAGE);
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // WITHERED falls through to the flat mat shape.
        return switch (state.getValue(STAGE)) {
            case COILED -> COILS;
            case BOUND -> BINDS;
            default -> MAT;
        };
    }

    /** Live = a strand that has not withered. */
    public static boolean isLive(final BlockState state) {
        // Checks the block type first, so this accepts any state without a STAGE lookup failing on
        // other blocks.
        return state.getBlock() instanceof BloodvineStrandBlock && state.getValue(STAGE) != Stage.WITHERED;
    }

    public static Vec3 slowdown(final Stage stage) {
        return switch (stage) {
            case LOOSE -> LOOSE_SLOW;
            case COILED -> COILED_SLOW;
            case BOUND -> BOUND_SLOW;
            case WITHERED -> null;
        };
    }

    /**
     * Slows living entities in the lower half of the block by the stage's
     * multiplier; rooted plants, spectators and flying players are ignored.
     */
    @Override
    protected void entityInside(final BlockState state, final Level level, final BlockPos pos, final Entity entity,
            final InsideBlockEffectApplier effectApplier, final boolean isPrecise) {
        // Rooted plants are skipped so a bloodvine does not catch itself or other rooted plants.
        if (!(entity instanceof LivingEntity) || entity instanceof RootedPlant) return;
        // Only entities whose feet are in the lower half of the block are caught.
        if (entity.getY() > pos.getY() + 0.5d) return;
        if (entity.isSpectator()) return;
        if (entity instanceof Player player && player.getAbilities().flying) return;

        // WITHERED maps to null, so a withered strand no longer slows anything.
        final Vec3 slow = slowdown(state.getValue(STAGE));
        if (slow != null) entity.makeStuckInBlock(state, slow);
    }

    /**
     * Moves a live strand to the given stage, schedules the relax check and
     * plays the tightening sound and particles.
     */
    public static void tighten(final ServerLevel level, final BlockPos pos, final BlockState state, final Stage stage) {
        // Skipping an unchanged stage keeps repeated calls from restarting the relax timer or
        // replaying sound and particles every time.
        if (!isLive(state) || state.getValue(STAGE) == stage) return;
        level.setBlock(pos, state.setValue(STAGE, stage), Block.UPDATE_CLIENTS);
        // Scheduled with the block from the old state; the stage change keeps the block the same,
        // so the tick still reaches this strand.
        level.scheduleTick(pos, state.getBlock(), RELAX_CHECK);
        final boolean bind = stage == Stage.BOUND;
        level.playSound(null, pos, SoundEvents.WEEPING_VINES_PLACE,
                SoundSource.BLOCKS, bind ? 1.1f : 0.8f, bind ? 0.6f : 0.8f);
        if (bind) level.playSound(null, pos, SoundEvents.BIG_DRIPLEAF_TILT_DOWN, SoundSource.BLOCKS, 0.7f, 0.6f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5d, pos.getY() + 0.25d, pos.getZ() + 0.5d, bind ? 12 : 6, 0.3d, 0.15d, 0.3d, 0.05d);
    }

    /** Marks a live strand as withered; it is removed after 10 to 89 ticks. */
    public static void wither(final ServerLevel level, final BlockPos pos, final BlockState state, final RandomSource random) {
        if (!isLive(state)) return;
        level.setBlock(pos, state.setValue(STAGE, Stage.WITHERED), Block.UPDATE_CLIENTS);
        // nextInt(80) gives 0 to 79, so removal comes 10 to 89 ticks later.
        level.scheduleTick(pos, state.getBlock(), 10 + random.nextInt(80));
    }

    @Override
    protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {
        switch (state.getValue(STAGE)) {
            // A tightened strand stays tight while something stands on it, otherwise it relaxes.
            case COILED, BOUND -> {
                // Only the lower half of the block counts, the same band in which entityInside
                // slows entities, so whatever is being held keeps the strand tight.
                final boolean occupied = !level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(pos).setMaxY(pos.getY() + 0.5d),
                        e -> e.isAlive() && !(e instanceof RootedPlant)).isEmpty();
                if (occupied) {
                    // Re-arms the check, so a tightened strand polls every 20 ticks until it is
                    // empty, then returns to loose.
                    level.scheduleTick(pos, this, RELAX_CHECK);
                } else {
                    level.setBlock(pos, state.setValue(STAGE, Stage.LOOSE), Block.UPDATE_CLIENTS);
                    level.playSound(null, pos, SoundEvents.CAVE_VINES_PLACE, SoundSource.BLOCKS, 0.5f, 0.7f);
                }
            }
            case WITHERED -> {
                // Removal comes first; the particles use the captured state, so they still show
                // the strand's texture.
                level.removeBlock(pos, false);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5d, pos.getY() + 0.1d, pos.getZ() + 0.5d, 4, 0.3d, 0.05d, 0.3d, 0.02d);
            }
        }
    }

    /** Withered strands are removed; live ones wither when no heart is near. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Covers a withered strand whose scheduled removal tick was lost; the random tick removes
        // it as well.
        if (state.getValue(STAGE) == Stage.WITHERED) {
            level.removeBlock(pos, false);
            return;
        }
        if (!hasHeartNear(level, pos)) wither(level, pos, state, random);
    }

    /**
     * Whether a living bloodvine heart claims this position as territory.
     * If any chunk in range has its entities unloaded, the answer is assumed
     * to be yes.
     */
    public static boolean hasHeartNear(final ServerLevel level, final BlockPos pos) {
        final int r = 7;
        // Scans every chunk column the 7-block radius touches; e.g. x = 30 gives chunks (23 >> 4)
        // = 1 to (37 >> 4) = 2. An unloaded chunk could hold the heart, so the strand is kept
        // rather than withered on missing data.
        for (int cx = (pos.getX() - r) >> 4; cx <= (pos.getX() + r) >> 4; cx++) {
            for (int cz = (pos.getZ() - r) >> 4; cz <= (pos.getZ() + r) >> 4; cz++) {
                if (!level.areEntitiesLoaded(ChunkPos.pack(cx, cz))) return true;
            }
        }
        // The box reaches 7 blocks sideways but only 3 up and down; a heart further off vertically
        // is not found even if its territory covers this position.
        final AABB box = new AABB(pos).inflate(r, 3.0d, r);
        return !level.getEntitiesOfClass(Bloodvine.class, box, bloodvine -> bloodvine.isAlive() && bloodvine.inTerritory(pos)).isEmpty();
    }

    /** Ground the strand can stand on: the {@link #GROUND} tag or farmland. */
    public static boolean isGround(final BlockState ground) {
        return ground.is(GROUND) || ground.is(Blocks.FARMLAND);
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        return isGround(level.getBlockState(pos.below()));
    }

    @Override
    protected BlockState updateShape(final BlockState state, final LevelReader level, final ScheduledTickAccess ticks, final BlockPos pos,
                                     final Direction direction, final BlockPos neighbourPos, final BlockState neighbourState, final RandomSource random) {
        // Only a change below can take away the ground; other neighbour updates leave the strand
        // standing.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return FLAMMABILITY;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return FIRE_SPREAD;
    }

    /** Is there a live strand in one of the eight horizontal neighbours? */
    public static boolean strandBeside(final LevelReader level, final BlockPos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Skips the centre; only the eight same-height neighbours count, not strands above
                // or below.
                if ((dx != 0 || dz != 0) && isLive(level.getBlockState(pos.offset(dx, 0, dz)))) return true;
            }
        }
        return false;
    }

    /** Crops next to a live strand don't grow while mob griefing is enabled. */
    public static void onCropGrow(final CropGrowEvent.Pre event) {
        // Only server levels are handled; any other level lets the crop grow normally.
        if (!(event.getLevel() instanceof final ServerLevel level)) return;
        if (!event.getState().is(BlockTags.CROPS)) return;
        // Crops are only held back while mob griefing is on; with it off this event leaves growth
        // unchanged.
        if (!level.getGameRules().get(GameRules.MOB_GRIEFING)) return;
        if (strandBeside(level, event.getPos())) event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
    }
}
