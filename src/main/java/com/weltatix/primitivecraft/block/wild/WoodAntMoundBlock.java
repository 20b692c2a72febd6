package com.weltatix.primitivecraft.block.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.wild.WoodAnt;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The soil mound of a wood-ant nest.
 *
 * <p>The {@link #LAYERS} count of eighth-blocks is the block's height. The {@link #ANTS} count is the ants resting in the
 * column: they forage out by day, and stirring the mound (treading on it, hitting it, breaking it, or catching it in a blast)
 * pours them out to defend it. A lit campfire near a nest keeps its ants in.
 */
public class WoodAntMoundBlock extends Block {
    public static final MapCodec<WoodAntMoundBlock> CODEC = simpleCodec(WoodAntMoundBlock::new);
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;
    /** The most a column ever holds. */
    public static final int MAX_ANTS = 3;
    public static final IntegerProperty ANTS = IntegerProperty.create("ants", 0, MAX_ANTS);
    /** Horizontal reach of the search for occupied nests when a mound is stirred. */
    public static final int MOUND_XZ = 4;
    /** Vertical reach of the search for occupied nests when a mound is stirred, and of the ground search when building. */
    public static final int MOUND_Y = 2;
    /** How near, how far below and how far above a lit campfire a mound counts as smoked - its ants stay in. */
    public static final int SMOKE_XZ = 5;
    public static final int SMOKE_DOWN = 3;
    public static final int SMOKE_UP = 2;
    /** Foragers allowed abroad around a mound at once. */
    public static final int FORAGERS = 3;
    /** Radius in which ants abroad are counted against {@link #FORAGERS}. */
    public static final int FORAGER_RANGE = 10;
    /** Radius in which idle ants abroad join in against the culprit of a stirred mound. */
    public static final int ALERT_RANGE = 10;
    /** Minimum game ticks between stir alarms from one mound - a walker crossing it must not re-call every step. */
    public static final int DISTURB_EVERY = 10;
    public static final int MILL_TICKS = 80;
    private static final VoxelShape[] SHAPES = Block.boxes(8, height -> Block.column(16.0, 0.0, height * 2));
    /** The last game tick a mound was stirred and alarmed, by mound position - throttles the walk-across alarm. */
    private static final Long2LongOpenHashMap LAST_STIR = new Long2LongOpenHashMap();

    public WoodAntMoundBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LAYERS, 8).setValue(ANTS, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS, ANTS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // LAYERS runs 1 to 8, and SHAPES[i] is i * 2 sixteenths tall, so the index is the layer
        // count itself.
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Only a full-height block shades like a solid cube for ambient occlusion.
        return state.getValue(LAYERS) == 8 ? 0.2F : 1.0F;
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs path across only low mounds, under five layers, so they avoid climbing tall ones.
        return type == PathComputationType.LAND && state.getValue(LAYERS) < 5;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 60;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 30;
    }

    /**
     * Whether an entity wakes the ants by walking on the mound - a living, non-ant body that is neither sneaking nor spectating.
     */
    public static boolean treads(Entity entity) {
        return entity instanceof LivingEntity living
                && living.isAlive() && !(living instanceof WoodAnt) && !living.isSteppingCarefully() && !living.isSpectator();
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        if (level instanceof ServerLevel server && treads(entity) && stirs(pos, server.getGameTime())) {
            disturb(server, pos, (LivingEntity) entity);
        }
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Whether this crossing should alarm the ants: throttled to one alarm per mound per {@link #DISTURB_EVERY} ticks, so
     * a walker crossing the mound cannot re-call everything on every step. Hits and breaks bypass this limiter.
     */
    private static boolean stirs(BlockPos pos, long now) {
        long key = pos.asLong();
        long last = LAST_STIR.getOrDefault(key, Long.MIN_VALUE);
        // The now >= last test lets a game time that has gone backwards re-alarm at once instead
        // of being locked out. Long.MIN_VALUE marks a mound never stirred.
        if (last != Long.MIN_VALUE && now >= last && now - last < DISTURB_EVERY) {
            return false;
        }
        // Keeps the map small by dropping every entry once it passes 512 mounds; the worst effect
        // is one extra alarm from a mound that was just throttled.
        if (LAST_STIR.size() > 512) {
            LAST_STIR.clear();
        }
        LAST_STIR.put(key, now);
        return true;
    }

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel server && !player.isSpectator()) {
            disturb(server, pos, player);
        }
        super.attack(state, level, pos, player);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server) {
            disturb(server, pos, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> onHit) {
        // A blast that does more than trigger blocks rouses the ants against whoever set it off.
        if (explosion.getBlockInteraction() != Explosion.BlockInteraction.TRIGGER_BLOCK) {
            disturb(level, pos, explosion.getIndirectSourceEntity());
        }
        super.onExplosionHit(state, level, pos, explosion, onHit);
    }

    /**
     * Whether a living thing is fair game for an ant attack - a live, non-ant, visible enemy (not a creative-mode or
     * spectating player).
     */
    public static boolean isTarget(@Nullable LivingEntity entity) {
        return entity != null && entity.isAlive() && !(entity instanceof WoodAnt) && entity.canBeSeenAsEnemy()
                && !(entity instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    /**
     * Rouses the ants around a mound, returning how many emerged to the defence.
     *
     * <p>Every occupied mound column within {@link #MOUND_XZ} across and {@link #MOUND_Y} up or down pours its whole
     * population out, onto the culprit if it is a fair target, else on alarm; smoked columns stay in. Idle ants already
     * abroad within {@link #ALERT_RANGE} also take up the culprit. Nothing happens on peaceful.
     */
    public static int disturb(ServerLevel level, BlockPos pos, @Nullable LivingEntity culprit) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return 0;
        }
        LivingEntity target = isTarget(culprit) ? culprit : null;
        List<BlockPos> nests = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-MOUND_XZ, -MOUND_Y, -MOUND_XZ), pos.offset(MOUND_XZ, MOUND_Y, MOUND_XZ))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof WoodAntMoundBlock && s.getValue(ANTS) > 0) {
                nests.add(p.immutable());
            }
        }
        int released = 0;
        if (!nests.isEmpty()) {
            // One campfire scan covers every nest found: the search box is widened by the nest
            // reach, so a fire up to SMOKE_XZ from any nest within MOUND_XZ is caught. For
            // example, 5 + 4 = 9 blocks across, 3 + 2 = 5 down and 2 + 2 = 4 up.
            List<BlockPos> fires = campfires(level, pos, SMOKE_XZ + MOUND_XZ, SMOKE_DOWN + MOUND_Y, SMOKE_UP + MOUND_Y);
            boolean smoked = false;
            for (BlockPos nest : nests) {
                if (smokes(fires, nest)) {
                    smoked = true;
                } else {
                    released += pourOut(level, nest, target);
                }
            }
            // The muffled rustle plays only when every occupied nest was smoked, so a stir with no
            // ants emerging still gives a sound.
            if (smoked && released == 0) {
                level.playSound(null, pos, SoundEvents.LEAF_LITTER_BREAK, SoundSource.BLOCKS, 0.5F, 0.6F);
            }
        }
        // Ants already abroad with no target of their own join in.
        if (target != null) {
            for (WoodAnt ant : level.getEntitiesOfClass(WoodAnt.class, new AABB(pos).inflate(ALERT_RANGE), a -> a.getTarget() == null)) {
                ant.setTarget(target);
            }
        }
        return released;
    }

    /**
     * Empties one nest's whole population out onto the surface, each joining the hunt or going on alarm.
     */
    private static int pourOut(ServerLevel level, BlockPos nest, @Nullable LivingEntity target) {
        BlockState state = level.getBlockState(nest);
        int count = state.getValue(ANTS);
        // The count is cleared before any ant spawns, so a nested disturb or take-in during
        // spawning sees an empty nest and cannot release the same ants twice.
        level.setBlock(nest, state.setValue(ANTS, 0), Block.UPDATE_ALL);
        // Block-break particles and sound of the mound itself.
        level.levelEvent(2001, nest, Block.getId(state));
        for (int i = 0; i < count; i++) {
            WoodAnt ant = emerge(level, nest, state);
            if (ant != null) {
                ant.setHome(nest);
                // An out limit of zero marks defenders, as set here, apart from foragers, which
                // get 600 to 1199.
                ant.setOutLimit(0);
                if (target != null) {
                    ant.setTarget(target);
                } else {
                    ant.alarm(DISTURB_EVERY * 8);
                }
            }
        }
        level.playSound(null, nest, SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 1.0F, 1.4F);
        return count;
    }

    /**
     * Spawns one ant on top of a column's stacked mound blocks and returns it. Null only if the entity failed to create.
     * The caller sets its home and drive.
     */
    private static @Nullable WoodAnt emerge(ServerLevel level, BlockPos nest, BlockState state) {
        WoodAnt ant = WoodAntModule.TYPE.get().create(level, EntitySpawnReason.TRIGGERED);
        if (ant == null) {
            return null;
        }
        BlockPos top = nest;
        BlockState topState = state;
        // Climbs at most three blocks above the nest, because a column is at most 30 sixteenths
        // high, which is two blocks, so the top stays close to the spawning block.
        for (int i = 0; i < 3 && level.getBlockState(top.above()).getBlock() instanceof WoodAntMoundBlock; i++) {
            top = top.above();
            topState = level.getBlockState(top);
        }
        // The top block's layers give its surface height: 5 layers makes 5 * 2 / 16 = 0.625 blocks
        // above the block's base.
        double y = top.getY() + (topState.getBlock() instanceof WoodAntMoundBlock ? topState.getValue(LAYERS) * 2 / 16.0 : 0.0);
        RandomSource random = level.getRandom();
        // Scatters the spawn within 0.3 of the block centre on each axis, so ants from one nest do
        // not stack on a single point.
        ant.snapTo(top.getX() + 0.5 + (random.nextDouble() - 0.5) * 0.6, y, top.getZ() + 0.5 + (random.nextDouble() - 0.5) * 0.6, random.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(ant);
        return ant;
    }

    /**
     * Any lit campfire within a reach of a point (inclusive bounds, horizontal and vertical).
     */
    private static List<BlockPos> campfires(Level level, BlockPos centre, int xz, int down, int up) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-xz, -down, -xz), centre.offset(xz, up, xz))) {
            if (CampfireBlock.isLitCampfire(level.getBlockState(p))) {
                out.add(p.immutable());
            }
        }
        return out;
    }

    /**
     * Whether any of these fires lies within smoke reach of a mound position.
     */
    private static boolean smokes(List<BlockPos> fires, BlockPos nest) {
        for (BlockPos fire : fires) {
            int dy = nest.getY() - fire.getY();
            if (Math.abs(nest.getX() - fire.getX()) <= SMOKE_XZ
                    && Math.abs(nest.getZ() - fire.getZ()) <= SMOKE_XZ
                    && dy >= -SMOKE_DOWN && dy <= SMOKE_UP) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a lit campfire within smoke distance holds this mound's ants in.
     */
    public static boolean isSmoked(Level level, BlockPos pos) {
        return smokes(campfires(level, pos, SMOKE_XZ, SMOKE_DOWN, SMOKE_UP), pos);
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return state.getValue(ANTS) > 0;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL || !WildsConfig.enabled("wood_ant") || !level.isBrightOutside() || level.isRaining()) {
            return;
        }
        // Only a few foragers abroad around a mound at once, and none from a smoked one.
        if (level.getEntitiesOfClass(WoodAnt.class, new AABB(pos).inflate(FORAGER_RANGE)).size() < FORAGERS && !isSmoked(level, pos)) {
            releaseForager(level, pos);
        }
    }

    /**
     * Sends one of this mound's ants out to forage. Returns the forager spawned, or null if this is no mound, it is empty,
     * the world is peaceful or the entity failed to create. Its time out is staggered so foragers do not return together.
     */
    public static @Nullable WoodAnt releaseForager(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof WoodAntMoundBlock) || state.getValue(ANTS) == 0 || level.getDifficulty() == Difficulty.PEACEFUL) {
            return null;
        }
        // The nest is decremented from the state read above, before spawning; if the entity fails
        // to create, the ant is lost and not put back.
        level.setBlock(pos, state.setValue(ANTS, state.getValue(ANTS) - 1), Block.UPDATE_ALL);
        WoodAnt ant = emerge(level, pos, state);
        if (ant != null) {
            ant.setHome(pos);
            ant.setOutLimit(600 + level.getRandom().nextInt(600));
        }
        return ant;
    }

    /**
     * Takes an ant in through the nearest mound column near its home that has room and nothing stacked on top.
     *
     * @return whether it found a mound with room
     */
    public static boolean takeIn(ServerLevel level, BlockPos home, WoodAnt ant) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The search box reaches one below and two above the home, so an ant whose home column
        // grew or sank can still get back in.
        for (BlockPos p : BlockPos.betweenClosed(home.offset(-2, -1, -2), home.offset(2, 2, 2))) {
            BlockState s = level.getBlockState(p);
            // Only the top block of a column takes ants in; a block with mound stacked on it is
            // skipped.
            if (!(s.getBlock() instanceof WoodAntMoundBlock) || s.getValue(ANTS) >= MAX_ANTS || level.getBlockState(p.above()).getBlock() instanceof WoodAntMoundBlock) {
                continue;
            }
            double d = ant.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
            if (d < bestDist) {
                bestDist = d;
                best = p.immutable();
            }
        }
        if (best == null) {
            return false;
        }
        BlockState s = level.getBlockState(best);
        // The state is read again here because the iterated state belongs to the scan, and
        // UPDATE_ALL keeps clients and neighbours in step.
        level.setBlock(best, s.setValue(ANTS, s.getValue(ANTS) + 1), Block.UPDATE_ALL);
        ant.goIn();
        return true;
    }

    /**
     * Searches outward from a point, alternating sides, for a mound column with an ant in it.
     */
    public static @Nullable BlockPos findNest(Level level, BlockPos centre, int xz, int y) {
        // Walks offsets 0, 1, -1, 2, -2 ... out to the reach on each axis, so the first nest found
        // is the one nearest the centre along each axis, checking level 0 first, then one above,
        // then one below. The step (o <= 0 ? 1 : 0) - o maps 0 to 1, 1 to -1, -1 to 2, and the
        // bound test ends the loop once the offset passes the reach either way.
        for (int yOff = 0; yOff <= y && yOff >= -y; yOff = (yOff <= 0 ? 1 : 0) - yOff) {
            for (int xOff = 0; xOff <= xz && xOff >= -xz; xOff = (xOff <= 0 ? 1 : 0) - xOff) {
                for (int zOff = 0; zOff <= xz && zOff >= -xz; zOff = (zOff <= 0 ? 1 : 0) - zOff) {
                    BlockPos p = centre.offset(xOff, yOff, zOff);
                    BlockState s = level.getBlockState(p);
                    if (s.getBlock() instanceof WoodAntMoundBlock && s.getValue(ANTS) > 0) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The nearest mound block within reach of a point, ignoring ants.
     */
    public static @Nullable BlockPos findMound(Level level, BlockPos centre, int xz, int y) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-xz, -y, -xz), centre.offset(xz, y, xz))) {
            if (level.getBlockState(p).getBlock() instanceof WoodAntMoundBlock) {
                double d = p.distSqr(centre);
                if (d < bestDist) {
                    bestDist = d;
                    best = p.immutable();
                }
            }
        }
        return best;
    }

    /**
     * The ants held in all mound blocks within reach of a point.
     */
    public static int antsIn(Level level, BlockPos centre, int xz, int y) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-xz, -y, -xz), centre.offset(xz, y, xz))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof WoodAntMoundBlock) {
                n += s.getValue(ANTS);
            }
        }
        return n;
    }

    /**
     * The height of a mound column at a horizontal offset, in sixteenths of a block (two per layer): zero outside the
     * footprint, otherwise a dome profile snapped to whole layers, roughened by a layer either way off the centre column.
     *
     * @param dx     the column's offset from the centre column, x
     * @param dz     the column's offset from the centre column, z
     * @param large  a high mound versus a low one - wider and taller
     * @param random detail noise, or null for the pure profile
     * @return the column's height: even and 2..30, or zero if the column stands outside the mound
     */
    public static int columnHeight(int dx, int dz, boolean large, @Nullable RandomSource random) {
        double radius = large ? 3.0 : 2.3;
        double top = large ? 30.0 : 18.0;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d >= radius) {
            return 0;
        }
        double q = d / radius;
        // Dome profile: at the centre q = 0 so h = top, and at the rim h falls to 0. For a large
        // mound at d = 1.5, q = 0.5 and h = 30 * 0.75^0.75, which is about 24.2, snapping to 24.
        double h = top * Math.pow(1.0 - q * q, 0.75);
        // Snap to whole layers, never less than one.
        int px = Math.max(2, (int) Math.round(h / 2.0) * 2);
        // Off-centre columns get a layer of noise either way.
        if (random != null && (dx != 0 || dz != 0)) {
            px += (random.nextInt(3) - 1) * 2;
        }
        // The clamp keeps noise inside the 1 to 15 layers that two stacked blocks can hold, and
        // never at zero inside the footprint.
        return Mth.clamp(px, 2, 30);
    }

    /**
     * Whether a column position is free for a mound to occupy.
     */
    private static boolean free(BlockState state) {
        return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    /**
     * Scans down from above a point for the first free cell resting on a non-free block, and returns it if that block is
     * acceptable ground and not itself a mound.
     */
    private static @Nullable BlockPos base(LevelAccessor level, BlockPos at, boolean tagged) {
        // Scans from MOUND_Y above down to MOUND_Y below and takes the first air-like cell over
        // solid ground, so the mound sits on the highest surface in reach.
        for (int dy = MOUND_Y; dy >= -MOUND_Y; dy--) {
            BlockPos p = at.above(dy);
            BlockState below = level.getBlockState(p.below());
            if (free(level.getBlockState(p)) && !free(below)) {
                boolean ground = tagged ? below.is(WoodAntModule.MOUND_GROUND) : below.isFaceSturdy(level, p.below(), Direction.UP);
                // Returns null rather than keep scanning once the first surface is unfit, so a
                // mound is never buried beneath unfit ground or built on top of another mound.
                return ground && !(below.getBlock() instanceof WoodAntMoundBlock) ? p : null;
            }
        }
        return null;
    }

    /**
     * Removes the upper half of a tall plant whose lower half stands in this cell, before the cell is overwritten.
     */
    private static void clear(LevelAccessor level, BlockPos p, int flags) {
        BlockState state = level.getBlockState(p);
        if (!state.isAir() && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                && level.getBlockState(p.above()).is(state.getBlock())) {
            // Without this, overwriting the lower half would leave a floating upper half of the
            // plant.
            level.setBlock(p.above(), Blocks.AIR.defaultBlockState(), flags);
        }
    }

    /**
     * Builds a mound around a point: each column of the {@link #columnHeight} profile stacked from its own ground, then
     * the given ants spread over the columns' top blocks, no more than {@link #MAX_ANTS} per block.
     *
     * @param flags            the block-update flags for the placed blocks.
     * @param tagged           whether the resting ground must carry {@link WoodAntModule#MOUND_GROUND}; false accepts any
     *                         sturdy top.
     * @return the number of mound blocks placed (0 = no ground, nothing built).
     */
    public static int build(LevelAccessor level, BlockPos origin, boolean large, int ants, RandomSource random, int flags, boolean tagged) {
        BlockPos centre = base(level, origin, tagged);
        if (centre == null) {
            return 0;
        }
        WoodAntMoundBlock block = WoodAntModule.MOUND.get();
        // A reach of 2 covers both radii: the large radius of 3 excludes d >= 3, and the 5x5
        // square's corners at d = 2.83 still fall inside it.
        int reach = 2;
        List<BlockPos> tops = new ArrayList<>();
        int placed = 0;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int h = columnHeight(dx, dz, large, random);
                // The centre column reuses the base already found; other columns find their own
                // ground, so the mound follows uneven terrain and skips columns with no ground.
                BlockPos foot = h == 0 ? null : dx == 0 && dz == 0 ? centre : base(level, centre.offset(dx, 0, dz), tagged);
                if (foot == null) {
                    continue;
                }
                BlockPos p = foot;
                while (h > 0) {
                    // Each block holds at most 16 sixteenths (8 layers): a height of 30 gives a
                    // full block under a block of 14 sixteenths, which is 7 layers.
                    int layer = Math.min(16, h);
                    clear(level, p, flags);
                    level.setBlock(p, block.defaultBlockState().setValue(LAYERS, layer / 2), flags);
                    placed++;
                    h -= layer;
                    if (h <= 0) {
                        tops.add(p.immutable());
                    }
                    p = p.above();
                }
            }
        }
        for (int i = 0; i < ants && !tops.isEmpty(); i++) {
            int k = random.nextInt(tops.size());
            BlockPos top = tops.get(k);
            BlockState s = level.getBlockState(top);
            level.setBlock(top, s.setValue(ANTS, s.getValue(ANTS) + 1), flags);
            // A top block that reaches MAX_ANTS is dropped from the choice list, so ants beyond
            // the total capacity of the tops go unplaced.
            if (s.getValue(ANTS) + 1 >= MAX_ANTS) {
                tops.remove(k);
            }
        }
        return placed;
    }
}
