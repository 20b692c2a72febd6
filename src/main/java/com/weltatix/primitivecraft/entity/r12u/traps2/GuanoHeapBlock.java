/*
 * Models a layered heap that keeps a pending swarm in its SEETHING flag. When a careless entity
 * steps on a seething heap, or the heap is broken, the flag is spent and swarm mobs are released
 * through Traps2Things.release. Random ticks on a settled heap restore the flag in darkness.
 * Within this class, layers change only in grow, and the layer count sets both the heap's height
 * and how many mobs burst can release. Every release is gated by the guanoHeaps config switch.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Guano.
 *
 * <p>A heap of one to four layers. A seething heap releases a swarm when a careless
 * entity steps on it or when it is broken, then settles; a settled heap starts
 * seething again in the dark.
 */
public class GuanoHeapBlock extends Block {

    /**
     * Built from the block's Properties alone; layer and seething values live in the block state,
     * not in the codec.
     */
    public static final MapCodec<GuanoHeapBlock> CODEC = simpleCodec(GuanoHeapBlock::new);

    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 4);
    /** Seething and ready to release a swarm, or settled. */
    public static final BooleanProperty SEETHING = BooleanProperty.create("seething");

    /**
     * Bounds on how many mobs burst tries to release: at least SWARM_MIN, and the random extra is
     * capped so the total never passes SWARM_MAX.
     */
    public static final int SWARM_MIN = 2;
    public static final int SWARM_MAX = 4;

    /**
     * Indexed directly by the LAYERS value, so slot 0 stays empty and slots 1 to 4 hold boxes 3,
     * 6, 9 and 12 pixels tall.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[5];

    static {
        for (int i = 1; i <= 4; i++) {
            SHAPES[i] = Block.box(0, 0, 0, 16, i * 3, 16);
        }
    }

    public GuanoHeapBlock(Properties properties) {
        super(properties);
        // The default state has one layer and is already seething, so a heap in its default state
        // can release a swarm at once.
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 1).setValue(SEETHING, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS, SEETHING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only the top face of the block below is checked, and it must be sturdy.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only a change below can remove the heap's support, so other directions skip the check; a
        // heap with no support turns to air in place.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /** Adds a layer; true only when it grew. */
    public boolean grow(ServerLevel level, BlockPos pos, BlockState state) {
        // At four layers the heap is full and nothing changes; otherwise one layer is added with a
        // full update, so neighbours and clients see the taller shape.
        int layers = state.getValue(LAYERS);
        if (layers >= 4) {
            return false;
        }
        level.setBlock(pos, state.setValue(LAYERS, layers + 1), Block.UPDATE_ALL);
        return true;
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Bursts happen only on the server and only while seething; swarm mobs are excluded, so
        // they never set off a heap by walking on it.
        if (level instanceof ServerLevel server && state.getValue(SEETHING)
                && Traps2Things.careless(entity)
                && !entity.typeHolder().is(Traps2Things.GUANO_SWARM)) {
            burst(server, pos, state);
        }
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Releases 2–4 swarm mobs from a seething heap and settles it.
     *
     * @return how many mobs were released
     */
    public int burst(ServerLevel level, BlockPos pos, BlockState state) {
        // A settled heap, or a disabled guanoHeaps switch, releases nothing and leaves the state
        // untouched.
        if (!state.getValue(SEETHING) || !Traps2Config.enabled("guanoHeaps")) {
            return 0;
        }
        // The heap settles before any mob appears, so later stepOn calls see SEETHING false and do
        // not burst again.
        level.setBlock(pos, state.setValue(SEETHING, false), Block.UPDATE_ALL);

        RandomSource random = level.getRandom();
        // nextInt(layers) adds 0 up to layers-1 extra mobs: one layer always gives 2, three layers
        // give 2 to 4, and four layers could give 5 but are capped at 4.
        int bats = Math.min(SWARM_MAX, SWARM_MIN + random.nextInt(state.getValue(LAYERS)));
        int out = 0;
        // Matches the shape height of 3/16 of a block per layer; for three layers the mobs appear
        // at y + 0.5625.
        double top = pos.getY() + state.getValue(LAYERS) * (3.0D / 16.0D);
        // Each mob appears at a random point in the middle 60% of the top and gets an upward kick
        // with a small sideways push. release may return null, and only non-null mobs are counted
        // in out.
        for (int i = 0; i < bats; i++) {
            Mob mob = Traps2Things.release(level, Traps2Things.GUANO_SWARM,
                    new Vec3(pos.getX() + 0.2D + random.nextDouble() * 0.6D, top,
                            pos.getZ() + 0.2D + random.nextDouble() * 0.6D), random);
            if (mob != null) {
                mob.setDeltaMovement((random.nextDouble() - 0.5D) * 0.5D, 0.25D,
                        (random.nextDouble() - 0.5D) * 0.5D);
                out++;
            }
        }
        level.playSound(null, pos, SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 1.0F, 1.4F);
        level.playSound(null, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 1.0F, 0.7F);
        level.sendParticles(new DustParticleOptions(0x2E241A, 0.8F), pos.getX() + 0.5D, top,
                pos.getZ() + 0.5D, 30, 0.4D, 0.2D, 0.4D, 0.02D);
        return out;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        // Breaking always releases two mobs at the bottom centre, without the layer-based count or
        // the push that burst applies.
        if (state.getValue(SEETHING) && Traps2Config.enabled("guanoHeaps")) {
            // Breaking a seething heap releases two swarm mobs.
            RandomSource random = level.getRandom();
            for (int i = 0; i < 2; i++) {
                Traps2Things.release(level, Traps2Things.GUANO_SWARM, Vec3.atBottomCenterOf(pos), random);
            }
        }
    }

    /**
     * Random ticks reach only settled heaps, since a seething heap has nothing to regain.
     */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only a settled pile is ticked, so it can start seething again.
        return !state.getValue(SEETHING);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick has a one-in-three chance, and it also needs darkness by
        // Traps2Things.dark and the switch turned on.
        if (random.nextInt(3) == 0 && Traps2Things.dark(level, pos) && Traps2Config.enabled("guanoHeaps")) {
            // In the dark the pile starts seething again.
            level.setBlock(pos, state.setValue(SEETHING, true), Block.UPDATE_ALL);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // These are client-side effects shown only for seething heaps: dust rises just above the
        // top layer on half the ticks, and a faint sound plays on about one tick in 25.
        if (!state.getValue(SEETHING)) {
            return;
        }
        double top = pos.getY() + state.getValue(LAYERS) * (3.0D / 16.0D) + 0.02D;
        if (random.nextInt(2) == 0) {
            level.addParticle(new DustParticleOptions(0x241C14, 0.45F),
                    pos.getX() + 0.1D + random.nextDouble() * 0.8D, top,
                    pos.getZ() + 0.1D + random.nextDouble() * 0.8D, 0.0D, 0.03D, 0.0D);
        }
        if (random.nextInt(25) == 0) {
            level.playLocalSound(pos.getX() + 0.5D, top, pos.getZ() + 0.5D,
                    SoundEvents.SILVERFISH_STEP, SoundSource.HOSTILE, 0.25F,
                    1.5F + random.nextFloat() * 0.3F, false);
        }
    }

    /** True for steppers that should trigger the seething. */
    public static boolean triggers(LivingEntity entity) {
        // Applies the same test that stepOn uses inline: the entity must be careless and not of
        // the swarm type.
        return Traps2Things.careless(entity) && !entity.typeHolder().is(Traps2Things.GUANO_SWARM);
    }
}
