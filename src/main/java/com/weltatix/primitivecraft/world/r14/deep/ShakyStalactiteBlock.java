package com.weltatix.primitivecraft.world.r14.deep;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A cracked block holding up a pointed dripstone. A vibration made by a large enough living thing
 * close beside it and not above it makes it shudder for a short while, and then it drops the
 * stalactite hanging under it.
 * <p>
 * Once it has dropped, it is spent and never shudders again.
 */
public class ShakyStalactiteBlock extends BaseEntityBlock {

    /**
     * Built by simpleCodec, so the codec only carries the block properties; both state flags live
     * in the block state.
     */
    public static final MapCodec<ShakyStalactiteBlock> CODEC = simpleCodec(ShakyStalactiteBlock::new);
    /** Set while it shudders, before it drops. */
    public static final BooleanProperty PRIMED = BooleanProperty.create("primed");
    /** It has dropped. It does not come back from that. */
    public static final BooleanProperty SPENT = BooleanProperty.create("spent");

    /**
     * Horizontal radius, in blocks, around the block within which a vibration has to come from to
     * count.
     */
    public static final double UNDER = 2.5;

    /** The shudder, in ticks, randomised a little so a row of them does not nod together. */
    public static final int WARN_MIN = 24;
    public static final int WARN_MAX = 34;

    /** How far a knock is heard from, in blocks. */
    public static final int HEAR = 16;

    public ShakyStalactiteBlock(BlockBehaviour.Properties props) {
        super(props);
        // A newly placed block starts intact and quiet: neither shuddering nor dropped.
        registerDefaultState(stateDefinition.any()
                .setValue(PRIMED, false)
                .setValue(SPENT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Both flags must be registered here, or setting or reading them on a state throws.
        b.add(PRIMED, SPENT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShakyStalactiteBlockEntity(pos, state);
    }

    // ------------------------------------------------------------------------------------------
    // The spike on it

    /**
     * Whether a pointed dripstone hangs, pointing down, right under this block.
     */
    public static boolean hasStalactite(Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // Only a downward tip counts, so an upward-pointing dripstone standing under the block
        // does not arm it.
        return below.is(Blocks.POINTED_DRIPSTONE)
                && below.getValue(PointedDripstoneBlock.TIP_DIRECTION) == Direction.DOWN;
    }

    /**
     * The lowest block of the dripstone column hanging under this block, found by walking down
     * while the next block is pointed dripstone.
     */
    public static BlockPos tip(Level level, BlockPos pos) {
        // Starts at the block right under this one and returns it unchanged when nothing more
        // hangs below. Example: block at y 11 with dripstone at 10, 9 and 8 gives y 8. The walk
        // stops at the world's minimum Y.
        BlockPos.MutableBlockPos at = pos.below().mutable();
        while (at.getY() > level.getMinY()
                && level.getBlockState(at.below()).is(Blocks.POINTED_DRIPSTONE)) {
            at.move(Direction.DOWN);
        }
        return at.immutable();
    }

    /**
     * Does this thing make a loose stalactite shudder: a living thing that is not a spectator, at
     * least 0.6 wide, and not a sneaking or creative player.
     */
    public static boolean wakes(@Nullable Entity entity) {
        // A null entity is not a LivingEntity, so noise with no source never wakes it.
        if (!(entity instanceof LivingEntity living)) return false;
        if (living.isSpectator()) return false;
        if (living.getBbWidth() < 0.6f) return false;
        return !(living instanceof Player p && (p.isShiftKeyDown() || p.isCreative()));
    }

    // ------------------------------------------------------------------------------------------
    // Hearing it

    /**
     * Called by the block entity when a vibration is heard {@code from} there. Primes the block if
     * it is neither spent nor already primed, the feature is on, a stalactite hangs under it, and
     * the noise came from within {@link #UNDER} horizontally and not from above it. Returns whether
     * it was primed.
     */
    public boolean hear(ServerLevel level, BlockPos pos, BlockState state, Vec3 from) {
        // Being already primed is rejected, so repeated noise during the shudder neither restarts
        // the delay nor schedules a second tick.
        if (state.getValue(SPENT) || state.getValue(PRIMED)) return false;
        if (!R14DeepConfig.on("fallingStalactites")) return false;
        if (!hasStalactite(level, pos)) return false;

        // Offsets are taken from the block's centre. Comparing squares avoids a square root: 2.5²
        // is 6.25, so a noise 2 east and 1.5 south (4 + 2.25) still just counts.
        double x = from.x - (pos.getX() + 0.5);
        double z = from.z - (pos.getZ() + 0.5);
        if (x * x + z * z > UNDER * UNDER) return false;

        // A noise from above it never stirs it.
        if (from.y > pos.getY()) return false;

        // Anything higher than the block's bottom face is "above", including a noise from its own
        // upper half.
        prime(level, pos, state);
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // And what it does about it

    /**
     * Starts the shudder and schedules the drop {@link #WARN_MIN} to {@link #WARN_MAX} ticks later.
     */
    public void prime(ServerLevel level, BlockPos pos, BlockState state) {
        // PRIMED is set before the tick is scheduled, so a second vibration in the same tick
        // already sees it primed and is turned away.
        level.setBlock(pos, state.setValue(PRIMED, true), Block.UPDATE_ALL);
        // nextInt(11) yields 0 to 10, so the drop comes 24 to 34 ticks later, both ends included.
        level.scheduleTick(pos, this, WARN_MIN + level.getRandom().nextInt(WARN_MAX - WARN_MIN + 1));

        level.playSound(null, pos, SoundEvents.DRIPSTONE_BLOCK_BREAK, SoundSource.BLOCKS, 1.4f, 0.55f);
        level.playSound(null, pos, SoundEvents.GRAVEL_FALL, SoundSource.BLOCKS, 1.0f, 0.6f);
        // The warning: dust under the block and at the tip of the stalactite.
        BlockPos fall = tip(level, pos);
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                pos.getX() + 0.5, pos.getY() - 0.05, pos.getZ() + 0.5, 12, 0.35, 0.0, 0.35, 0.0);
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                        Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                fall.getX() + 0.5, fall.getY() + 0.1, fall.getZ() + 0.5, 6, 0.15, 0.0, 0.15, 0.0);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick that finds the block unprimed does nothing.
        if (!state.getValue(PRIMED)) return;

        // Spent for good. The block itself stays in place.
        level.setBlock(pos, state.setValue(PRIMED, false).setValue(SPENT, true), Block.UPDATE_ALL);
        // Tick the dripstone under it so it drops.
        if (hasStalactite(level, pos)) {
            // The stalactite is checked again because it may have been broken during the shudder.
            // The one-tick schedule on the dripstone is what makes it drop; this block itself is
            // never removed.
            level.scheduleTick(pos.below(), Blocks.POINTED_DRIPSTONE, 1);
        }

        level.playSound(null, pos, SoundEvents.DRIPSTONE_BLOCK_BREAK, SoundSource.BLOCKS, 1.8f, 0.75f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                pos.getX() + 0.5, pos.getY() - 0.1, pos.getZ() + 0.5, 16, 0.4, 0.1, 0.4, 0.05);
    }

    // ------------------------------------------------------------------------------------------
    // And what it looks like while you can still do something about it

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(PRIMED)) {
            // A little dust now and then from an intact crack, so it can be spotted. Only ever a
            // little: it has to be found by eye.
            if (!state.getValue(SPENT) && random.nextInt(40) == 0) {
                // About one animate tick in 40, and only while intact and not spent.
                level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                                Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                        pos.getX() + random.nextDouble(), pos.getY() - 0.05, pos.getZ() + random.nextDouble(),
                        0, 0, 0);
            }
            return;
        }

        // The shudder: steady dust and, now and then, a knock.
        for (int i = 0; i < 3; i++) {
            level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST,
                            Blocks.DRIPSTONE_BLOCK.defaultBlockState()),
                    pos.getX() + 0.2 + random.nextDouble() * 0.6,
                    pos.getY() - 0.05,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                    0, 0, 0);
        }
        // A knock on roughly one call in six, played only on this client.
        if (random.nextInt(6) == 0) {
            level.playLocalSound(pos, SoundEvents.DRIPSTONE_BLOCK_HIT, SoundSource.BLOCKS, 0.8f,
                    0.5f + random.nextFloat() * 0.2f, false);
        }
    }
}
