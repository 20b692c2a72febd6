/*
 * Runs a facing burrow block whose state is a RESIDENTS count (0 to 3) and a LINED flag. dartOut
 * turns one counted resident into a spawned mob at door(), lowers the count, registers the mob
 * with the block entity, and schedules tick every WATCH ticks. tick keeps rescheduling while the
 * block entity's watch returns true, and home is how a mob is taken back in, raising the count
 * again. Random ticks make residents dart out near players in the dark, regrow residents while
 * none are out, and regrow the lining. Bait or an empty hand releases a resident, an empty, lined
 * burrow yields lining loot, and breaking spawns one mob per counted resident.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A burrow entrance holding up to three residents.
 * <p>
 * Residents dart out on their own when the mouth is dark and a player is near,
 * when the burrow is baited, or when it is poked by hand; while any are out the
 * block keeps watching them and takes them back home. The lining can be
 * gathered for loot and grows back over time.
 * <p>
 * Breaking the block releases every resident still inside at once.
 */
public class BurrowMouthBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<BurrowMouthBlock> CODEC = simpleCodec(BurrowMouthBlock::new);

    /**
     * Its range of 0 to 3 matches MAX.
     */
    public static final IntegerProperty RESIDENTS = IntegerProperty.create("residents", 0, 3);
    public static final BooleanProperty LINED = BooleanProperty.create("lined");

    /**
     * The cap applied by home and randomTick when adding residents.
     */
    public static final int MAX = 3;

    public static final int SCARE = 5;

    /**
     * Radius in blocks for the player search in randomTick.
     */
    public static final int NEAR_PLAYER = 24;
    /**
     * Delay in ticks between scheduled checks on residents that are out.
     */
    public static final int WATCH = 20;
    public static final int FORAGE_TICKS = 900;
    public static final double STRAY = 32.0;

    public static final ResourceKey<LootTable> LINING_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/burrow_lining"));

    public BurrowMouthBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New burrows start with two residents and lining, so two pokes release residents before
        // the lining can be gathered.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(RESIDENTS, 2)
                .setValue(LINED, true));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RESIDENTS, LINED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The mouth faces the placing player, opposite the direction they look.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BurrowMouthBlockEntity(pos, state);
    }

    /** Where residents appear: in front of the mouth, a quarter block back toward the burrow. */
    public static Vec3 door(BlockPos pos, BlockState state) {
        Direction f = state.getValue(FACING);
        // With FACING north at (10,64,10), the neighbour is (10,64,9), its bottom centre is
        // (10.5,64,9.5), and subtracting (0,0,-0.25) gives (10.5,64,9.75).
        return Vec3.atBottomCenterOf(pos.relative(f)).subtract(f.getStepX() * 0.25, 0, f.getStepZ() * 0.25);
    }

    /**
     * Returns null with no state change when empty, when disabled, or when release yields no mob;
     * the count drops only after a mob exists.
     */
    public @Nullable Mob dartOut(ServerLevel level, BlockPos pos, BlockState state, @Nullable Vec3 toward) {
        int n = state.getValue(RESIDENTS);
        if (n <= 0 || !Traps2Config.enabled("burrowMouths")) return null;
        Mob m = Traps2Things.release(level, Traps2Things.BURROW_RESIDENTS, door(pos, state), level.getRandom());
        if (m == null) return null;

        Direction f = state.getValue(FACING);
        // The push points toward the target when one is given and it is not at the mob's spot;
        // otherwise it points straight out of the mouth. For example, facing east with no target,
        // the motion is (0.35,0.15,0).
        Vec3 push = toward != null && toward.distanceToSqr(m.position()) > 0.0001
                ? toward.subtract(m.position()).normalize()
                : new Vec3(f.getStepX(), 0, f.getStepZ());
        m.setDeltaMovement(push.scale(0.35).add(0, 0.15, 0));
        // The count is written from the state passed in, as n - 1.
        level.setBlock(pos, state.setValue(RESIDENTS, n - 1), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof BurrowMouthBlockEntity be) {
            be.out(m, level.getGameTime());
        }
        // Starts the watch loop that tick keeps alive.
        level.scheduleTick(pos, this, WATCH);
        level.playSound(null, pos, SoundEvents.ROOTED_DIRT_HIT, SoundSource.NEUTRAL, 1.0F, 1.4F);
        level.sendParticles(new DustParticleOptions(0x4A3626, 0.8F), m.getX(), m.getY() + 0.2, m.getZ(), 8, 0.2, 0.1, 0.2, 0.02);
        return m;
    }

    /**
     * The current state is re-read because the block may have changed since the mob left. If it is
     * no longer this block, the count is left alone but the mob is still removed.
     */
    public void home(ServerLevel level, BlockPos pos, Mob mob) {
        BlockState state = level.getBlockState(pos);
        if (state.is(this)) {
            // Capped at MAX, so an extra homecoming at 3 residents leaves the count at 3.
            level.setBlock(pos, state.setValue(RESIDENTS, Math.min(MAX, state.getValue(RESIDENTS) + 1)),
                    Block.UPDATE_ALL);
        }
        level.playSound(null, pos, SoundEvents.ROOTED_DIRT_HIT, SoundSource.NEUTRAL, 0.8F, 1.7F);
        level.sendParticles(new DustParticleOptions(0x4A3626, 0.7F), mob.getX(), mob.getY() + 0.2, mob.getZ(), 6, 0.2, 0.1, 0.2, 0.02);
        mob.discard();
    }

    // Keeps checking on residents that are out for as long as the block entity asks to.
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The loop ends when watch returns false or the block entity is gone; the next dartOut
        // restarts it.
        if (level.getBlockEntity(pos) instanceof BurrowMouthBlockEntity be
                && be.watch(level, this, pos)) {
            level.scheduleTick(pos, this, WATCH);
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!Traps2Config.enabled("burrowMouths")) return;

        int n = state.getValue(RESIDENTS);
        // Resident regrowth below waits while any resident is out.
        boolean someoneOut = level.getBlockEntity(pos) instanceof BurrowMouthBlockEntity be && be.anyOut();

        // Sometimes a resident darts out when the mouth is dark and a non-spectator player is nearby.
        if (n > 0 && random.nextInt(2) == 0 && Traps2Things.dark(level, pos.relative(state.getValue(FACING))) && level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, NEAR_PLAYER, p -> !p.isSpectator()) != null) {
            dartOut(level, pos, state, null);
            return;
        }

        BlockState next = state;
        // The two regrowths roll separately, each with 1-in-6 odds.
        if (n < MAX && !someoneOut && random.nextInt(6) == 0) {
            next = next.setValue(RESIDENTS, n + 1);
        }
        if (!state.getValue(LINED) && random.nextInt(6) == 0) {
            next = next.setValue(LINED, true);
        }
        if (next != state) level.setBlock(pos, next, Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Bait is used up only when the server actually released a mob; other items fall through
        // to useWithoutItem.
        if (stack.is(Traps2Things.BURROW_BAIT) && state.getValue(RESIDENTS) > 0) {
            if (level instanceof ServerLevel server && dartOut(server, pos, state, player.position()) != null) {
                stack.consume(1, player);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // Residents come first, so lining can be gathered only from an empty burrow.
            if (state.getValue(RESIDENTS) > 0) {
                dartOut(server, pos, state, player.position());
                return InteractionResult.SUCCESS_SERVER;
            }
            if (state.getValue(LINED)) {
                // Lining loot is spawned at the block in front of the mouth.
                dropFromBlockInteractLootTable(server, LINING_LOOT, state,
                        server.getBlockEntity(pos), null, player,
                        (s, stack) -> popResource(s, pos.relative(state.getValue(FACING)), stack));
                server.playSound(null, pos, SoundEvents.MOSS_CARPET_BREAK, SoundSource.BLOCKS, 1.0F, 1.0F);
                server.setBlock(pos, state.setValue(LINED, false), Block.UPDATE_ALL);
                return InteractionResult.SUCCESS_SERVER;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        if (Traps2Config.enabled("burrowMouths")) {
            // Each mob appears at the block's bottom centre, with no push and no tracking by the
            // block entity.
            for (int i = 0; i < state.getValue(RESIDENTS); i++) {
                Traps2Things.release(level, Traps2Things.BURROW_RESIDENTS, Vec3.atBottomCenterOf(pos), level.getRandom());
            }
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (state.getValue(RESIDENTS) <= 0) return;
        Direction f = state.getValue(FACING);
        // A pair of glinting motes at the opening, and now and then a scratching sound.
        double cx = pos.getX() + 0.5 + f.getStepX() * 0.52;
        double cz = pos.getZ() + 0.5 + f.getStepZ() * 0.52;
        if (random.nextInt(10) == 0) {
            double side = 0.09;
            // Swapping the X and Z steps gives a sideways offset; facing north gives sx = 0 and sz
            // = -0.09, so the two motes sit 0.18 apart along z.
            double sx = f.getStepZ() * side;
            double sz = f.getStepX() * side;
            level.addParticle(new DustParticleOptions(0xE8C860, 0.35F), cx + sx, pos.getY() + 0.42, cz + sz, 0, 0, 0);
            level.addParticle(new DustParticleOptions(0xE8C860, 0.35F), cx - sx, pos.getY() + 0.42, cz - sz, 0, 0, 0);
        }
        // One time in 40, a quiet scratch plays locally at the opening.
        if (random.nextInt(40) == 0) {
            level.playLocalSound(cx, pos.getY() + 0.4, cz, SoundEvents.ROOTED_DIRT_HIT,
                    SoundSource.NEUTRAL, 0.3F, 1.8F, false);
        }
    }
}
