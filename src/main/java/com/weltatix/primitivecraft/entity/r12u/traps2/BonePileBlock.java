/*
 * Runs a bone-pile block whose two boolean state flags, LURKER and SEARCHED, drive everything. In
 * darkness, random ticks set LURKER and clear SEARCHED. A player's use either releases the lurker
 * or rolls a one-time loot table, and breaking the block also releases any lurker. The block
 * entity it creates listens for vibrations and calls rattle, which is also the first step of
 * letOut. Lurker and tick behaviour sit behind Traps2Config.enabled("bonePiles"), so with that
 * off, searching still drops loot but no lurker is released or gained.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A heap of old bones. Left in the dark, a lurker can settle into it, and the
 * pile rattles when careless entities make vibrations nearby.
 * <p>
 * Searching an occupied pile lets the lurker out; searching an empty one drops
 * loot once until it restocks. Broken, the pile lets go of its lurker.
 */
public class BonePileBlock extends Block implements EntityBlock {

    public static final MapCodec<BonePileBlock> CODEC = simpleCodec(BonePileBlock::new);

    /**
     * True while a lurker occupies the pile; randomTick sets it, and search or breaking clears or
     * acts on it.
     */
    public static final BooleanProperty LURKER = BooleanProperty.create("lurker");
    /**
     * True after loot has dropped; it blocks further loot until randomTick clears it.
     */
    public static final BooleanProperty SEARCHED = BooleanProperty.create("searched");

    /** Listening radius of the pile, in blocks. */
    public static final int HEAR = 6;

    /** Minimum ticks between two rattles. */
    public static final int RATTLE_GAP = 40;

    /**
     * Rolled by search only on a pile that has no releasable lurker and has not been searched.
     */
    public static final ResourceKey<LootTable> SEARCH_LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("gameplay/bone_pile_search"));

    /** A low heap, six pixels tall. */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 6, 15);

    public BonePileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A placed pile starts empty and unsearched, so its first search yields loot unless a
        // lurker moved in first.
        registerDefaultState(stateDefinition.any().setValue(LURKER, false).setValue(SEARCHED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LURKER, SEARCHED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BonePileBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // The pile needs a sturdy top face under it; updateShape relies on this to remove the pile
        // once that support is gone.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Only updates from below are checked, because canSurvive looks only at the block
        // underneath.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /** The pile telling you something is moving in it. Also how a player notices one. */
    public void rattle(ServerLevel level, BlockPos pos) {
        // Passing null as the player lets every nearby listener hear it; the first sound's pitch
        // is random in 1.5 to 1.8.
        level.playSound(null, pos, SoundEvents.SKELETON_STEP, SoundSource.BLOCKS,
                0.8F, 1.5F + level.getRandom().nextFloat() * 0.3F);
        level.playSound(null, pos, SoundEvents.BONE_BLOCK_HIT, SoundSource.BLOCKS, 0.5F, 1.3F);
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.BONE),
                pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                4, 0.25, 0.05, 0.25, 0.08);
    }

    /**
     * The branches are ordered: a releasable lurker wins over loot, an already searched pile only
     * knocks, and only otherwise is loot rolled.
     */
    public InteractionResult search(ServerLevel level, BlockPos pos, BlockState state, @Nullable Player player) {
        if (state.getValue(LURKER) && Traps2Config.enabled("bonePiles")) {
            letOut(level, pos, player);
            // Built from the original state, so SEARCHED is kept and loot stays available after
            // the lurker is gone.
            level.setBlock(pos, state.setValue(LURKER, false), Block.UPDATE_ALL);
            return InteractionResult.SUCCESS_SERVER;
        }
        if (state.getValue(SEARCHED)) {
            level.playSound(null, pos, SoundEvents.BONE_BLOCK_HIT, SoundSource.BLOCKS, 0.4F, 0.8F);
            return InteractionResult.CONSUME;
        }
        // Items are spawned at the block position above the pile, and the block entity is passed
        // as loot context.
        dropFromBlockInteractLootTable(level, SEARCH_LOOT, state,
                level.getBlockEntity(pos), null, player,
                (server, stack) -> popResource(server, pos.above(), stack));
        level.playSound(null, pos, SoundEvents.BONE_BLOCK_HIT, SoundSource.BLOCKS, 1.0F, 0.9F);
        level.setBlock(pos, state.setValue(SEARCHED, true), Block.UPDATE_ALL);
        return InteractionResult.SUCCESS_SERVER;
    }

    /**
     * Plays the rattle, then spawns a BONE_PILE_LURKERS mob 0.4 above the block's bottom centre.
     * If a player is given, the mob is flung toward them. For example, with the player 3 blocks
     * east at the same height, d is (3,0,0), which normalizes to (1,0,0), giving motion
     * (0.35,0.25,0).
     */
    private void letOut(ServerLevel level, BlockPos pos, @Nullable Player toward) {
        rattle(level, pos);
        Mob m = Traps2Things.release(level, Traps2Things.BONE_PILE_LURKERS,
                Vec3.atBottomCenterOf(pos).add(0, 0.4, 0), level.getRandom());
        if (m == null) return;
        if (toward != null) {
            Vec3 d = toward.position().subtract(m.position());
            // This skips the push when mob and player share a position, where normalize would have
            // no direction.
            if (d.lengthSqr() > 0.0001) {
                m.setDeltaMovement(d.normalize().scale(0.35).add(0, 0.25, 0));
            }
        }
        level.playSound(null, pos, SoundEvents.SILVERFISH_AMBIENT, SoundSource.HOSTILE, 1.0F, 0.6F);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client just reports success; only the server runs search and changes state.
        if (level instanceof ServerLevel server) return search(server, pos, state, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos,
                                   ItemStack tool, boolean dropExperience) {
        super.spawnAfterBreak(state, level, pos, tool, dropExperience);
        // No player is passed, so a lurker freed by breaking gets no push; the super call keeps
        // normal break handling first.
        if (state.getValue(LURKER) && Traps2Config.enabled("bonePiles")) {
            letOut(level, pos, null);
        }
    }

    /**
     * The only state that never ticks is one with a lurker in an unsearched pile, since neither
     * change below could apply.
     */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Searched piles can restock and unoccupied piles can gain a lurker.
        return state.getValue(SEARCHED) || !state.getValue(LURKER);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Both changes need the config switch and Traps2Things.dark at the pile itself.
        if (!Traps2Config.enabled("bonePiles") || !Traps2Things.dark(level, pos)) return;

        BlockState next = state;
        // Restocking has 1-in-8 odds per random tick and gaining a lurker has 1-in-4; both are
        // rolled against the original state and can happen in the same tick.
        if (state.getValue(SEARCHED) && random.nextInt(8) == 0) {
            next = next.setValue(SEARCHED, false);
        }
        if (!state.getValue(LURKER) && random.nextInt(4) == 0) {
            next = next.setValue(LURKER, true);
        }
        // next is still the same instance when neither roll hit, so the block update is skipped.
        if (next != state) level.setBlock(pos, next, Block.UPDATE_ALL);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Client-side only, with odds of about 1 in 40 per animation tick (RATTLE_GAP used as
        // odds). One bone particle rises from a random point in the central 0.4 by 0.4 area.
        if (!state.getValue(LURKER) || random.nextInt(RATTLE_GAP) != 0) return;
        level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, Items.BONE),
                pos.getX() + 0.3 + random.nextDouble() * 0.4, pos.getY() + 0.4,
                pos.getZ() + 0.3 + random.nextDouble() * 0.4, 0, 0.08, 0);
    }
}
