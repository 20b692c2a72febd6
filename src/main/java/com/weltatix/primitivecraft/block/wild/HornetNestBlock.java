package com.weltatix.primitivecraft.block.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.wild.Hornet;
import com.weltatix.primitivecraft.registry.wild.HornetModule;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A paper hornet nest hanging under a branch.
 *
 * <p>{@link #COMB} counts the comb stocked in it, up to {@link #MAX_COMB}: hornets bringing home a
 * kill add one each ({@link #feed}), and a nest with comb to spare hatches a new hornet on its
 * random ticks while fewer than {@link #COLONY_CAP} hornets call it home. Shearing a full nest
 * rolls the {@link #HARVEST} table, as a full beehive does, and empties it; unless the nest is
 * smoked, the hornets around come out angry. Hitting the nest angers them too.
 */
public class HornetNestBlock extends Block {
    /**
     * The codec rebuilds the nest from its properties alone; comb lives in the block state.
     */
    public static final MapCodec<HornetNestBlock> CODEC = simpleCodec(HornetNestBlock::new);
    /** The most comb a nest holds; a nest at this level can be harvested. */
    public static final int MAX_COMB = 5;
    /**
     * Six states, 0 to 5; feed never raises comb past MAX_COMB.
     */
    public static final IntegerProperty COMB = IntegerProperty.create("comb", 0, MAX_COMB);
    /** The loot table rolled when a full nest is sheared. */
    public static final ResourceKey<LootTable> HARVEST = ResourceKey.create(Registries.LOOT_TABLE,
            PrimitiveCraft.id("harvest/hornet_nest"));
    /** A nest hatches no hornet while this many living hornets call it home. */
    public static final int COLONY_CAP = 3;
    /** Comb used up by one hatching. */
    public static final int HATCH_COST = 2;
    /** One random tick in this many hatches a hornet, when the nest may hatch at all. */
    public static final int HATCH_CHANCE = 8;
    /** How far from the nest its hornets are counted against the colony cap. */
    public static final double HOME_COUNT_RANGE = 40.0;
    /** A paper ball 12 wide, hanging from the top of the cell. */
    private static final VoxelShape SHAPE = Block.column(12.0, 2.0, 16.0);

    public HornetNestBlock(Properties properties) {
        super(properties);
        // A new nest starts empty.
        registerDefaultState(stateDefinition.any().setValue(COMB, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COMB);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // ---- hanging ----

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The nest hangs from leaves or from any face that is sturdy underneath.
        BlockPos above = pos.above();
        BlockState branch = level.getBlockState(above);
        // Leaves hold a nest even where their underside is not sturdy.
        return branch.is(BlockTags.LEAVES) || branch.isFaceSturdy(level, above, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Only a change above can take the nest's hold away; it then drops off at once.
        if (direction == Direction.UP && !state.canSurvive(level, pos)) {
            // Returning air removes the nest instead of keeping the old state.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    // ---- comb ----

    /** A hornet brought a kill home: the nest at {@code pos} gains one comb, up to the full nest. */
    public static void feed(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The block may have changed since the hornet set out, so anything but a nest is ignored;
        // a kill brought to a full nest adds nothing.
        if (state.getBlock() instanceof HornetNestBlock && state.getValue(COMB) < MAX_COMB) {
            // Clients are updated, but neighbours are not notified.
            level.setBlock(pos, state.setValue(COMB, state.getValue(COMB) + 1), Block.UPDATE_CLIENTS);
        }
    }

    /** The living hornets within {@link #HOME_COUNT_RANGE} that call the nest at {@code pos} home. */
    private static int homed(ServerLevel level, BlockPos pos) {
        // The box reaches 40 blocks out from each face of the nest's cell, 81 blocks across. A
        // hornet homed here but farther out does not count, and the home match is by position
        // only.
        return level.getEntitiesOfClass(Hornet.class, new AABB(pos).inflate(HOME_COUNT_RANGE),
                h -> h.isAlive() && pos.equals(h.getNestPos())).size();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A nest with comb to spare and room in its colony sometimes hatches a hornet, paying for it
        // in comb; a full colony keeps its comb for the harvest.
        if (state.getValue(COMB) < HATCH_COST || random.nextInt(HATCH_CHANCE) != 0
                || homed(level, pos) >= COLONY_CAP) {
            // The colony count is the only entity search, so it runs last, after the comb test and
            // the one-in-8 roll have passed.
            return;
        }
        // Each hatching costs 2 comb. A full nest of 5 can hatch twice, falling to 3 and then 1,
        // and must then be fed again.
        Hornet hornet = HornetModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
        if (hornet == null) {
            // When no entity is made, the nest keeps its comb.
            return;
        }
        // The new hornet comes out just under the nest, facing a random way.
        hornet.snapTo(pos.getX() + 0.5, pos.getY() - 0.7, pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        // The hornet is bound to this nest before it is added, so it counts against the cap from
        // its first tick.
        hornet.setNestPos(pos);
        level.addFreshEntity(hornet);
        // Comb is paid only after the hornet has been added.
        level.setBlock(pos, state.setValue(COMB, state.getValue(COMB) - HATCH_COST), Block.UPDATE_CLIENTS);
        level.gameEvent(null, GameEvent.ENTITY_PLACE, pos);
    }

    // ---- disturbing it ----

    /**
     * Every hornet near the nest, and every hornet that calls it home, turns on {@code cause}.
     * Creative and spectator players never rouse them.
     */
    private static void rouse(ServerLevel level, BlockPos pos, LivingEntity cause) {
        if (cause instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        // Hornets near the nest are angered first. Homed hornets up to 40 blocks out are then
        // found by their nest position, so a hornet in both sets is angered twice.
        Hornet.angerNearby(level, Vec3.atCenterOf(pos), cause);
        for (Hornet hornet : level.getEntitiesOfClass(Hornet.class, new AABB(pos).inflate(HOME_COUNT_RANGE),
                h -> h.isAlive() && pos.equals(h.getNestPos()))) {
            hornet.angerAt(cause);
        }
    }

    /** A hit on the nest brings its hornets out at the player. */
    @Override
    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
        // attack runs on both sides; only the server changes hornet anger.
        if (level instanceof ServerLevel server) {
            rouse(server, pos, player);
        }
    }

    /** Shears on a full nest cut the comb free: smoke keeps the hornets calm, otherwise they attack. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.SHEARS) || state.getValue(COMB) < MAX_COMB) {
            // Anything but shears on a full nest passes the click on, so shears on a partly filled
            // nest do nothing here.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Clients report success so the hand swings; only the server rolls loot and changes the
        // block, which avoids a double drop.
        if (level instanceof ServerLevel server) {
            dropFromBlockInteractLootTable(server, HARVEST, state, level.getBlockEntity(pos), stack, player,
                    (lvl, drop) -> popResource(lvl, pos, drop));
            server.playSound(null, pos, SoundEvents.BEEHIVE_SHEAR, SoundSource.BLOCKS, 1.0F, 1.0F);
            // Durability is taken from the hand that holds the shears.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            BlockState emptied = state.setValue(COMB, 0);
            // The nest is emptied before the rouse, and its comb starts again from 0.
            server.setBlock(pos, emptied, Block.UPDATE_CLIENTS);
            server.gameEvent(GameEvent.SHEAR, pos, GameEvent.Context.of(player, emptied));
            // The same smoke test as a beehive's: a campfire close enough below.
            if (!CampfireBlock.isSmokeyPos(server, pos)) {
                rouse(server, pos, player);
            }
        }
        // Returned on both sides, including on the server after the harvest.
        return InteractionResult.SUCCESS;
    }
}
