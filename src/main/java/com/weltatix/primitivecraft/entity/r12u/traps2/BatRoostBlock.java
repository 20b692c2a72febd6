package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * <b>Bat Roost</b> — a colony of bats hanging from the ceiling.
 *
 * <p><b>The roost.</b> Careless noise nearby stirs it. A second noise from
 * close by, once a short grace has passed — or hitting it, shooting it or
 * breaking it — bursts it: a swarm of bats pours out and a guano item drops.
 * An emptied roost refills only in the dark.
 *
 * <p><b>The guano heap.</b> Now and then a full roost drops guano onto the
 * first floor below, founding a heap or growing the one already there.
 */
public class BatRoostBlock extends Block implements EntityBlock {

        /**
         * Codec built through the single Properties constructor.
         */
        public static final MapCodec<BatRoostBlock> CODEC = simpleCodec(BatRoostBlock::new);

        // ROOSTING: the bats are home. STIRRING: something was heard recently.
        public static final BooleanProperty ROOSTING = BooleanProperty.create("roosting");
        public static final BooleanProperty STIRRING = BooleanProperty.create("stirring");

        /**
         * HEAR is the listening radius; CLOSE is how near a second noise must be to burst the
         * roost.
         */
        public static final int HEAR = 8;
        public static final int CLOSE = 5;
        /**
         * STIR_TICKS is how long a stir lasts before the scheduled tick settles it; STIR_GRACE is
         * the minimum ticks between stir and a bursting noise.
         */
        public static final int STIR_TICKS = 60;
        public static final int STIR_GRACE = 15;
        /**
         * Bats per burst, inclusive on both ends.
         */
        public static final int BURST_MIN = 4;
        public static final int BURST_MAX = 7;

        // How far down open air guano may fall before it gives up — it takes the
        // first real floor.
        public static final int DROP_REACH = 16;

        /**
         * Hangs from the ceiling: lower seven pixels are open.
         */
        private static final VoxelShape SHAPE = Block.box(2, 7, 2, 14, 16, 14);

        public BatRoostBlock(BlockBehaviour.Properties properties) {
                super(properties);
                registerDefaultState(stateDefinition.any()
                                .setValue(ROOSTING, true)
                                .setValue(STIRRING, false));
        }

        @Override
        protected MapCodec<? extends Block> codec() {
                return CODEC;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(ROOSTING, STIRRING);
        }

        @Override
        public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new BatRoostBlockEntity(pos, state);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return SHAPE;
        }

        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
                // Needs a sturdy underside on the block above.
                BlockPos ceiling = pos.above();
                return level.getBlockState(ceiling).isFaceSturdy(level, ceiling, Direction.DOWN);
        }

        @Override
        protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                        BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                        RandomSource random) {
                // Only a change to the block above can break the roost, which turns to air.
                return direction == Direction.UP && !state.canSurvive(level, pos)
                                ? Blocks.AIR.defaultBlockState()
                                : state;
        }

        /**
         * Reacts to a noise heard by the roost's {@link BatRoostBlockEntity}: the
         * first stirs it, a later one from within {@link #CLOSE} blocks bursts it.
         * Returns whether the roost reacted.
         */
        public boolean hear(ServerLevel level, BlockPos pos, BlockState state, Vec3 from, BatRoostBlockEntity ears) {
                // An empty roost and a disabled config ignore every noise.
                if (!state.getValue(ROOSTING) || !Traps2Config.enabled("batRoosts"))
                        return false;
                long now = level.getGameTime();
                // Already stirring: a second noise bursts the roost once the grace has
                // passed and it comes from close by.
                if (state.getValue(STIRRING)) {
                        // Both checks must pass: at least STIR_GRACE ticks since the stir, and
                        // within CLOSE blocks of the block centre (compared squared: 25).
                        if (now - ears.stirredAt < STIR_GRACE || from.distanceToSqr(Vec3.atCenterOf(pos)) > CLOSE * CLOSE)
                                return false;
                        // Reads the live state rather than the passed one in case it has changed.
                        burst(level, pos, level.getBlockState(pos));
                        return true;
                }
                level.setBlock(pos, state.setValue(STIRRING, true), Block.UPDATE_ALL);
                ears.stirredAt = now;
                // Ends the stir after STIR_TICKS unless a burst empties it first.
                level.scheduleTick(pos, this, STIR_TICKS);
                level.playSound(null, pos, SoundEvents.BAT_AMBIENT, SoundSource.NEUTRAL, 1.0F, 0.7F);
                level.playSound(null, pos, SoundEvents.BAT_TAKEOFF, SoundSource.NEUTRAL, 0.3F, 1.6F);
                level.sendParticles(new DustParticleOptions(3812386, 0.7F),
                                pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.0);
                return true;
        }

        /** Release a swarm of bats and drop guano; the roost is left empty. */
        public void burst(ServerLevel level, BlockPos pos, BlockState state) {
                // Guards against repeated bursts, such as hit then break, and against a replaced
                // block.
                if (!state.is(this) || !state.getValue(ROOSTING))
                        return;
                RandomSource random = level.getRandom();
                // Example: 4 + nextInt(4) gives 4 to 7 bats.
                int bats = BURST_MIN + random.nextInt(BURST_MAX - BURST_MIN + 1);
                for (int i = 0; i < bats; i++) {
                        // Spread the bats across the underside of the roost and send them
                        // scattering downward.
                        Vec3 at = new Vec3(pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.1,
                                        pos.getZ() + 0.2 + random.nextDouble() * 0.6);
                        Mob bat = Traps2Things.release(level, Traps2Things.ROOST_BATS, at, random);
                        // A release may fail and return null; that bat is simply skipped.
                        if (bat != null)
                                bat.setDeltaMovement((random.nextDouble() - 0.5) * 0.6, -0.1 - random.nextDouble() * 0.2,
                                                (random.nextDouble() - 0.5) * 0.6);
                }
                level.playSound(null, pos, SoundEvents.BAT_TAKEOFF, SoundSource.NEUTRAL, 1.5F, 0.8F);
                level.playSound(null, pos, SoundEvents.BAT_AMBIENT, SoundSource.NEUTRAL, 1.5F, 1.3F);
                level.sendParticles(new DustParticleOptions(3812386, 1.0F),
                                pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 20, 0.5, 0.3, 0.5, 0.05);
                // A guano item drops below the roost.
                popResource(level, pos.below(), new ItemStack(ModCaveWorld.GUANO.get()));
                // Empties the roost and clears any stir so a refill starts calm.
                level.setBlock(pos, state.setValue(ROOSTING, false).setValue(STIRRING, false), Block.UPDATE_ALL);
        }

        @Override
        protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
                // The stir window has passed: settle back down.
                if (state.getValue(STIRRING))
                        level.setBlock(pos, state.setValue(STIRRING, false), Block.UPDATE_ALL);
        }

        @Override
        protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
                // Hitting the roost bursts it.
                if (level instanceof ServerLevel serverLevel)
                        burst(serverLevel, pos, state);
        }

        @Override
        protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
                if (level instanceof ServerLevel serverLevel)
                        burst(serverLevel, hit.getBlockPos(), state);
        }

        @Override
        public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
                // Breaking a full roost flushes the bats out first.
                if (level instanceof ServerLevel serverLevel && state.getValue(ROOSTING)) {
                        burst(serverLevel, pos, state);
                        // Re-reads the emptied state so the break sees ROOSTING false.
                        state = serverLevel.getBlockState(pos);
                }
                return super.playerWillDestroy(level, pos, state, player);
        }

        /* ---------- the day/night loop ---------- */

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
                // Always random-ticks: refilling and guano both depend on it.
                return true;
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
                if (!Traps2Config.enabled("batRoosts"))
                        return;
                if (!state.getValue(ROOSTING)) {
                        // An emptied roost refills only where it is dark.
                        if (random.nextInt(4) == 0 && Traps2Things.dark(level, pos))
                                level.setBlock(pos, state.setValue(ROOSTING, true).setValue(STIRRING, false),
                                                Block.UPDATE_ALL);
                        return;
                }
                // Guano heaps: a full roost now and then drops guano onto the floor below.
                if (random.nextInt(5) == 0 && Traps2Config.enabled("guanoHeaps"))
                        dropGuano(level, pos);
        }

        /**
         * Deposit one lump of guano under the roost: pile onto an existing heap
         * found within DROP_REACH down open air, or found a new heap on the first
         * floor. Returns the heap's position, or null if the drop had nowhere to
         * land.
         */
        public static @Nullable BlockPos dropGuano(ServerLevel level, BlockPos roost) {
                BlockPos.MutableBlockPos p = roost.mutable().move(Direction.DOWN);
                // Scans at most DROP_REACH cells, starting directly below the roost.
                for (int i = 0; i < DROP_REACH; i++, p.move(Direction.DOWN)) {
                        BlockState s = level.getBlockState(p);
                        if (s.getBlock() instanceof GuanoHeapBlock heap)
                                return heap.grow(level, p.immutable(), s) ? p.immutable() : null;
                        if (!s.isAir())
                                return null; // something in the way that is not a heap
                        // Open air: keep falling — unless the block under this cell is sturdy
                        // and the cell is dry, in which case a new heap is founded here.
                        BlockPos below = p.below();
                        // A new heap needs sturdy ground below and no fluid in the cell itself.
                        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                                        && level.getFluidState(p).isEmpty()) {
                                level.setBlock(p, ModR12uTraps2.GUANO_HEAP.get().defaultBlockState(),
                                                Block.UPDATE_ALL);
                                return p.immutable();
                        }
                }
                return null;
        }

        /* ---------- the ceiling ---------- */

        @Override
        public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
                // An empty roost shows nothing.
                if (!state.getValue(ROOSTING))
                        return;
                boolean stirring = state.getValue(STIRRING);
                // Dust drifting down, more of it while stirring.
                if (random.nextInt(stirring ? 2 : 10) == 0) {
                        level.addParticle(new DustParticleOptions(3812386, 0.5F),
                                        pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 0.4,
                                        pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, -0.05, 0);
                }
                // The colony mutters, and mutters louder while it is being woken.
                if (random.nextInt(stirring ? 6 : 40) == 0) {
                        level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                                        SoundEvents.BAT_AMBIENT, SoundSource.NEUTRAL, stirring ? 0.6F : 0.2F,
                                        0.9F + random.nextFloat() * 0.4F, false);
                }
                // Flakes the wings shake loose while stirring.
                if (stirring && random.nextInt(3) == 0) {
                        level.addParticle(ParticleTypes.WHITE_ASH,
                                        pos.getX() + random.nextDouble(), pos.getY() + 0.5, pos.getZ() + random.nextDouble(),
                                        0, 0, 0);
                }
        }
}
