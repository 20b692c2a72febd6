package com.weltatix.primitivecraft.world.r14.upper;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * A roost of sleeping bats hanging under a ceiling. It squeaks and drops dust while
 * occupied and polls for nearby players; when woken it releases a burst of live
 * {@link Bat}s that fly away from the player, and it refills later once nobody is near.
 */
public class BatRoostBlock extends Block {

    public static final MapCodec<BatRoostBlock> CODEC = simpleCodec(BatRoostBlock::new);
    /** True while bats roost here. */
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");

    /** 12 wide, from y 4 up to the top of the block, hanging from the roof. */
    private static final VoxelShape SHAPE = Block.column(12, 4, 16);

    /** Range that wakes the roost. */
    public static final int WAKE = 7;
    /** Range that wakes the roost at dusk. */
    public static final int DUSK_RANGE = 32;
    /** Range that must be free of players before an empty roost refills. */
    public static final int QUIET = 20;
    /** Base delay in ticks between wake checks. */
    public static final int POLL = 30;
    /** Range of bats released per burst. */
    public static final int BATS_MIN = 4;
    public static final int BATS_MAX = 7;
    /** Ticks a released bat is steered away before it is let go. */
    public static final int FLY_OUT = 80;

    // Releases in progress and bats in their fly-out window, drained once per server
    // tick. A burst only queues a release, so the bats come out a few at a time.

    /** Server-wide count of bursts. */
    public static int bursts;

    public BatRoostBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(OCCUPIED, Boolean.TRUE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OCCUPIED);
    }

    /** Selectable outline only; entities pass through it. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos above = pos.above();
        return level.getBlockState(above).isFaceSturdy(level, above, Direction.DOWN);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        // Returning null cancels placement where there is no sturdy underside above.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction side, BlockPos neighbor,
                                     BlockState neighborState, RandomSource random) {
        // Only a change above the roost can remove its support, so other sides keep the state as
        // is.
        return side == Direction.UP && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // Occupied roosts start polling as soon as they are placed.
        if (!level.isClientSide() && state.getValue(OCCUPIED) && !oldState.is(this)) {
            level.scheduleTick(pos, this, POLL + level.getRandom().nextInt(POLL));
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(OCCUPIED)) {
            return; // a spent roost has nothing to wake.
        }
        // When the feature is off, the roost keeps polling without waking, so it resumes once the
        // setting is turned on.
        if (UpperConfig.batRoosts() && shouldWake(level, pos)) {
            burst(level, pos, state);
            return;
        }
        // Occupied roosts re-poll every 30 to 39 ticks. The first tick after placement is spread
        // over 30 to 59 ticks.
        level.scheduleTick(pos, this, POLL + random.nextInt(POLL / 3));
    }

    /**
     * Whether a player is close enough to wake the roost: within 7 blocks (3.5 while
     * sneaking), or within 32 at dusk when the block below the roost sees the sky.
     * Spectators never count.
     */
    public static boolean shouldWake(ServerLevel level, BlockPos pos) {
        // The time of day is taken mod 24000. Dusk is the window from 12300 to 13200, exclusive at
        // both ends.
        long t = level.getDefaultClockTime() % 24000L;
        // The sky test is on the block below, because the roost itself hangs under a solid
        // ceiling.
        boolean dusk = t > 12300L && t < 13200L && level.canSeeSky(pos.below());

        for (Player player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            double distSq = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            // The range is compared squared, so sneaking cuts the wake area to a quarter. For
            // example, 3.5² = 12.25 against 7² = 49.
            double range = player.isShiftKeyDown() ? 3.5 : 7.0;
            if (distSq < range * range) {
                return true;
            }
            // At dusk the wider check applies regardless of sneaking.
            if (dusk && distSq < 32.0 * 32.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a burst: queues the staged release of the bats, plays the sounds and dust
     * at the roost and marks it empty. Returns how many bats it releases.
     */
    public static int burst(ServerLevel level, BlockPos pos, BlockState state) {
        RandomSource random = level.getRandom();
        // Gives 4 + nextInt(4), that is 4 to 7 inclusive, with BATS_MAX included.
        int count = BATS_MIN + random.nextInt(BATS_MAX - BATS_MIN + 1);

        // They fly away from the nearest player when there is one, else a random way.
        Player source = level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 32.0, false);
        Vec3 away = source == null
                ? new Vec3(random.nextDouble() - 0.5, 0.0, random.nextDouble() - 0.5)
                : new Vec3(pos.getX() + 0.5 - source.getX(), 0.0, pos.getZ() + 0.5 - source.getZ());
        // A horizontal offset shorter than 0.01 blocks, as when the player stands right on the
        // roost column, cannot be normalized reliably, so it falls back to +X. Otherwise it
        // becomes a unit vector, so later speeds are in blocks per tick.
        away = away.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : away.normalize();

        // The bats are spawned over the following ticks in onServerTick.
        RELEASES.add(new Release(level, pos.immutable(), state, count, away));

        // Sounds and dust play at once.
        level.playSound(null, pos, SoundEvents.BAT_TAKEOFF, SoundSource.AMBIENT, 1.4f, 0.8f);
        level.playSound(null, pos, SoundEvents.BAT_AMBIENT, SoundSource.AMBIENT, 1.2f, 0.9f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, state),
                pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, 8, 0.3, 0.1, 0.3, 0.0);

        // The state is only changed if the block is still a roost. burst is public static and may
        // be called with a position that no longer holds this block.
        if (state.is(ModR14Upper.BAT_ROOST.get())) {
            level.setBlock(pos, state.setValue(OCCUPIED, false), Block.UPDATE_CLIENTS);
        }
        bursts++;
        return count;
    }

    /** A release in progress: how many bats are left to spawn and how long to the next. */
    private static final class Release {
        final ServerLevel level;
        final BlockPos pos;
        final BlockState state;
        final Vec3 away;
        int left;
        int wait;

        Release(ServerLevel level, BlockPos pos, BlockState state, int left, Vec3 away) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.left = left;
            this.away = away;
        }
    }
    /** A released bat, its exit direction and its remaining steering ticks. */
    private record Leaver(Bat bat, Vec3 away, int[] ticks) {
    }

    private static final List<Release> RELEASES = new ArrayList<>();
    private static final List<Leaver> LEAVERS = new ArrayList<>();

    /** Spawns queued bats a few ticks apart and steers released bats away from the roost. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Staggered release: one bat every few ticks, each spawned under the roost,
        // sent along the exit direction and handed to LEAVERS for steering.
        Iterator<Release> rit = RELEASES.iterator();
        while (rit.hasNext()) {
            Release rel = rit.next();
            // A new Release starts with wait 0, so the first decrement reaches -1 and its first
            // bat spawns on the very next server tick. Later bats come 3 to 6 ticks apart.
            if (--rel.wait > 0) {
                continue;
            }
            RandomSource random = rel.level.getRandom();
            rel.wait = 3 + random.nextInt(4); // next one up in 3-6 ticks.
            Bat bat = EntityType.BAT.create(rel.level, EntitySpawnReason.EVENT);
            if (bat != null) {
                bat.snapTo(rel.pos.getX() + 0.3 + random.nextDouble() * 0.4,
                        rel.pos.getY() - 0.7, // just below the roost.
                        rel.pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                        random.nextFloat() * 360.0f, 0.0f);
                // A bat that would spawn inside a block is dropped, not placed. It is never added
                // to the level and never joins LEAVERS.
                if (rel.level.noCollision(bat)) {
                    bat.setResting(false);
                    // Along the exit direction, jittered.
                    Vec3 dir = rel.away.yRot((random.nextFloat() - 0.5f) * 1.2f);
                    bat.setDeltaMovement(dir.x * 0.4, -0.05, dir.z * 0.4);
                    rel.level.addFreshEntity(bat);
                    LEAVERS.add(new Leaver(bat, dir, new int[]{FLY_OUT}));
                    rel.level.playSound(null, rel.pos, SoundEvents.BAT_AMBIENT, SoundSource.AMBIENT,
                            0.6f, 0.9f + random.nextFloat() * 0.3f);
                }
            }
            // The count drops even when the spawn fails or is blocked, so a burst never waits on a
            // bad spot. A crowded roost simply releases fewer bats than it counted.
            if (--rel.left <= 0) {
                rit.remove();
            }
        }
        // Released bats: steer them toward their exit direction for FLY_OUT ticks.
        Iterator<Leaver> lit = LEAVERS.iterator();
        while (lit.hasNext()) {
            Leaver leaver = lit.next();
            Bat bat = leaver.bat();
            if (bat.isRemoved() || !bat.isAlive()) {
                lit.remove();
                continue;
            }
            // The countdown lives in a one-element array because a record's fields are final. This
            // lets each tick decrement it in place.
            if (--leaver.ticks()[0] <= 0) {
                // Out of time: discard it if no player is within 20 blocks, else let it be.
                if (bat.level().getNearestPlayer(bat, 20.0) == null) {
                    bat.discard();
                }
                lit.remove();
                continue;
            }
            // Ease the horizontal motion toward the exit direction.
            Vec3 v = bat.getDeltaMovement();
            // Each tick closes a quarter of the gap to a horizontal speed of 0.45 along the exit
            // direction. For example, x speed 0 becomes 0.1125, then about 0.197, converging on
            // 0.45. Vertical motion is left to the bat.
            bat.setDeltaMovement(
                    v.x + (leaver.away().x * 0.45 - v.x) * 0.25,
                    v.y,
                    v.z + (leaver.away().z * 0.45 - v.z) * 0.25);
        }
    }

    /** Hitting an occupied roost sets off a burst. */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel sl && state.getValue(OCCUPIED) && UpperConfig.batRoosts()) {
            burst(sl, pos, state);
        }
    }

    /** Breaking an occupied roost sets off a burst too. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Unlike attack, this does not check the config, so breaking always releases the bats.
        if (level instanceof ServerLevel sl && state.getValue(OCCUPIED)) {
            burst(sl, pos, state);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // Empty roosts refill through random ticks.

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Occupied roosts take no random ticks. They run on scheduled polls instead.
        return !state.getValue(OCCUPIED);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Refills on one random tick in eight, and only with no player within 20 blocks.
        if (!state.getValue(OCCUPIED) && random.nextInt(8) == 0
                && level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 20.0, false) == null) {
            level.setBlock(pos, state.setValue(OCCUPIED, true), Block.UPDATE_CLIENTS);
            level.scheduleTick(pos, this, POLL); // and back to polling.
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(OCCUPIED)) {
            return;
        }
        // Occasional squeaks from an occupied roost.
        if (random.nextInt(40) == 0) {
            level.playLocalSound(pos, SoundEvents.BAT_AMBIENT, SoundSource.AMBIENT,
                    0.35f, 0.8f + random.nextFloat() * 0.4f, false);
        }
        // Dust falling from under the lip.
        if (random.nextInt(6) == 0) {
            // Client-side only. The dust uses a fixed terracotta block state, while burst uses the
            // roost's own state.
            level.addParticle(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.BROWN_TERRACOTTA.defaultBlockState()),
                    pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.1,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.0, 0.0);
        }
    }
}
