package com.weltatix.primitivecraft.world.r14.open;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * A giant honey bee comb, a sheet of wax hung under a rock overhang or the jungle canopy. Rifle
 * it or knock it without smoke and the bees boil out at the robber; a torch in the hand or a lit
 * campfire below keeps them calm. A released swarm settles back into the comb after a while,
 * which {@link #onServerTick} takes care of. All of it hangs on {@link ModR14Open#ROCK_BEES}.
 */
public class RockBeeCombBlock extends Block {

    public static final MapCodec<RockBeeCombBlock> CODEC = simpleCodec(RockBeeCombBlock::new);
    /** The axis the sheet of comb runs along. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /** Bees that come out of a disturbed comb. */
    public static final int SWARM = 5;
    /** Cells below the comb through which a campfire's smoke still reaches it. */
    public static final int SMOKE_REACH = 5;
    /** Ticks a released swarm stays out before it settles back: 30 seconds. */
    public static final int SWARM_TICKS = 20 * 30;

    /** A sheet four pixels thick hanging the full height of its block. */
    private static final VoxelShape SHEET_X = Block.box(0, 0, 6, 16, 16, 10);
    private static final VoxelShape SHEET_Z = Block.box(6, 0, 0, 10, 16, 16);

    /** One released swarm: its bees and the game time at which they settle. */
    private record Swarm(ServerLevel level, List<Bee> bees, long until) {}

    /**
     * Swarms out in every level at once, shared by all combs. Only release adds to this list and
     * only onServerTick takes from it.
     */
    private static final List<Swarm> SWARMS = new ArrayList<>();

    public RockBeeCombBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default axis is X; placement replaces it from the placer's facing.
        registerDefaultState(stateDefinition.any().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends RockBeeCombBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The X sheet spans x 0 to 16 and is thin in z (6 to 10); the Z sheet is the same turned a
        // quarter.
        return state.getValue(AXIS) == Direction.Axis.X ? SHEET_X : SHEET_Z;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Hangs under an overhang: a sturdy underside, or the wood and leaves of a canopy.
        BlockPos above = pos.above();
        BlockState s = level.getBlockState(above);
        // Any one of the three is enough, so a comb can hang under canopy leaves that have no
        // sturdy underside.
        return s.isFaceSturdy(level, above, Direction.DOWN) || s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The sheet runs across the placer's view.
        BlockState state = defaultBlockState().setValue(AXIS,
                context.getHorizontalDirection().getClockWise().getAxis());
        // A null refuses the placement where there is nothing above to hang from.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only a change above can take the support away, so changes on the other sides keep the
        // state as it is.
        return direction == Direction.UP && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    // --- disturbing it ------------------------------------------------------

    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // Bees are spawned only on a server level.
        if (level instanceof ServerLevel server) release(server, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Reaching into the comb is rifling it.
        if (level instanceof ServerLevel server) release(server, pos, player);
        // SUCCESS is returned whether or not bees came out, so smoke or a switched-off feature
        // still counts as a handled use.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel server) release(server, pos, player);
        // The release comes before the block goes, so breaking a comb still lets the swarm out.
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * The comb is disturbed by {@code robber}: unless there is smoke, {@link #SWARM} bees come out
     * and every one goes for the robber. Returns how many came out.
     */
    public static int release(ServerLevel level, BlockPos pos, Player robber) {
        // A switched-off feature or smoke returns 0 before anything spawns, so no swarm is
        // recorded.
        if (!ModR14Open.ROCK_BEES.getAsBoolean() || smoked(level, pos, robber)) return 0;
        List<Bee> bees = new ArrayList<>();
        RandomSource random = level.getRandom();
        for (int i = 0; i < SWARM; i++) {
            Bee bee = EntityType.BEE.create(level, EntitySpawnReason.TRIGGERED);
            // A null from create is skipped; the count returned is the bees that came out.
            if (bee == null) continue;
            // Each bee lands 0.2 to 0.8 into the cell on x and z, 0.1 above its floor, with a
            // random yaw.
            bee.snapTo(pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.1,
                    pos.getZ() + 0.2 + random.nextDouble() * 0.6, random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(bee);
            // The target is set once the bee has joined the level.
            bee.setTarget(robber);
            bees.add(bee);
        }
        // Only a swarm with at least one bee is tracked and sounded; if every create returned
        // null, nothing is left to settle.
        if (!bees.isEmpty()) {
            // For example, released at game time 1000, the swarm settles at 1600.
            SWARMS.add(new Swarm(level, bees, level.getGameTime() + SWARM_TICKS));
            level.playSound(null, pos, SoundEvents.BEEHIVE_EXIT, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return bees.size();
    }

    /** Smoke calms the bees: a torch in the robber's main hand, or a lit campfire below the comb. */
    private static boolean smoked(ServerLevel level, BlockPos pos, Player robber) {
        ItemStack held = robber.getMainHandItem();
        // Only the main hand counts, and only these two torches.
        if (held.is(Items.TORCH) || held.is(Items.SOUL_TORCH)) return true;
        BlockPos.MutableBlockPos p = pos.mutable();
        // Looks at cells 1 to SMOKE_REACH below the comb: a campfire 5 below counts, one 6 below
        // does not.
        for (int i = 1; i <= SMOKE_REACH; i++) {
            p.move(Direction.DOWN);
            BlockState s = level.getBlockState(p);
            // This is checked before solidity, so the campfire's own collision shape does not
            // block its smoke.
            if (CampfireBlock.isLitCampfire(s)) return true;
            // Anything solid in between stops the smoke.
            if (!s.getCollisionShape(level, p).isEmpty()) return false;
        }
        return false;
    }

    /** Settles released swarms back into their comb once their time is up. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips the loop on every tick while no swarm is out.
        if (SWARMS.isEmpty()) return;
        // Walks backwards so that remove(i) shifts only entries already visited.
        for (int i = SWARMS.size() - 1; i >= 0; i--) {
            Swarm swarm = SWARMS.get(i);
            // Each swarm is timed against its own level's clock.
            if (swarm.level().getGameTime() < swarm.until()) continue;
            SWARMS.remove(i);
            for (Bee bee : swarm.bees()) {
                // Bees that have already died are left alone; only the living get the puff and are
                // removed.
                if (bee.isAlive()) {
                    swarm.level().sendParticles(ParticleTypes.POOF, bee.getX(), bee.getY(), bee.getZ(),
                            2, 0.1, 0.1, 0.1, 0.01);
                    // discard takes the bee out of the world without a death.
                    bee.discard();
                }
            }
        }
    }
}
