package com.weltatix.primitivecraft.block;

import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Maneater — a woody, snapping plant. A sprout grows through {@link #AGE} 0 to {@link #MAX_AGE},
 * on random ticks or when fed meat; a grown plant grows a new sprout on top of itself until the
 * stem is {@link #MAX_HEIGHT} blocks tall. A grown plant bites wild animals and monsters that
 * touch it, snapping its jaws shut ({@link #SNAPPING}) and entangling its prey; players,
 * villagers and tamed animals are spared.
 */
public class ManeaterBlock extends Block {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<ManeaterBlock> CODEC = simpleCodec(ManeaterBlock::new);

    /**
     * MAX_AGE must equal the top value of AGE_3, because isGrown, grow and feeding all compare
     * against it.
     */
    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    /** True while the jaws are shut after a bite. */
    public static final BooleanProperty SNAPPING = BooleanProperty.create("snapping");

    /** The tallest a stem of maneaters grows, in blocks. */
    public static final int MAX_HEIGHT = 3;
    /** Damage dealt by one bite. */
    public static final float BITE_DAMAGE = 2.0F;
    /** How long the jaws stay shut after a bite, in ticks. */
    public static final int SNAP_TICKS = 10;
    /** How long a bite holds its prey entangled, in ticks. */
    public static final int ENTANGLE_TICKS = 40;

    /** A woody stem 14 wide, filling the block's height. */
    private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 16.0);

    public ManeaterBlock(Properties properties) {
        super(properties);
        // A new plant is a sprout with open jaws. grow places this default state when it sprouts
        // on top.
        this.registerDefaultState(this.stateDefinition.any().setValue(AGE, 0).setValue(SNAPPING, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, SNAPPING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Whether {@code state} is a fully grown maneater. */
    public static boolean isGrown(BlockState state) {
        // The block check comes first, so getValue(AGE) is never asked of a state without that
        // property.
        return state.getBlock() instanceof ManeaterBlock && state.getValue(AGE) == MAX_AGE;
    }

    /** What the maneater bites: living things except players, villagers and tamed animals. */
    public static boolean isPrey(Entity entity) {
        // Tamed animals are spared only while they have an owner reference, so an ownable mob
        // without an owner is still prey. Dead entities are skipped, so a body inside the block is
        // not bitten.
        return entity instanceof LivingEntity living
                && living.isAlive()
                && !(entity instanceof Player)
                && !(entity instanceof Npc)
                && !(entity instanceof OwnableEntity pet && pet.getOwnerReference() != null);
    }

    // ---- soil and stem ----

    /** A maneater roots in its soil, or stands on another maneater in its stem. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // below.is(this) lets a sprout stand on a grown plant, which is how the stem stacks. Only
        // this same block counts.
        return below.is(ModWorld.MANEATER_GROWS_ON) || below.is(this);
    }

    /**
     * Only an update from below is checked, so losing a neighbour on any other side never breaks
     * the plant. The block above sees air below it on its own update and falls in turn.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // Losing its footing breaks the plant, and with it the stem above.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }

    /** The stem's height counted from {@code pos} down to its root, in blocks. */
    private int heightBelow(LevelReader level, BlockPos pos) {
        // The count includes the block at pos itself. For example, pos on top of two maneaters
        // that stand on soil gives 3.
        int height = 1;
        BlockPos.MutableBlockPos cursor = pos.below().mutable();
        // The min-Y check keeps the walk from stepping below the world's lowest layer.
        while (level.getBlockState(cursor).is(this) && cursor.getY() > level.getMinY()) {
            height++;
            cursor.move(Direction.DOWN);
        }
        return height;
    }

    /**
     * One growth step: a plant short of grown ages by one; a grown plant with room above sprouts
     * a new plant on top, up to a stem {@link #MAX_HEIGHT} tall. Returns whether anything grew.
     */
    public boolean grow(ServerLevel level, BlockPos pos, BlockState state) {
        // A young plant only ages. It never sprouts in the same step.
        if (state.getValue(AGE) < MAX_AGE) {
            // Only clients are told. Neighbours are not notified, because the outline and support
            // do not change with age.
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
            return true;
        }
        BlockPos above = pos.above();
        // Sprouting needs the stem, counted from here down, to be shorter than MAX_HEIGHT, the
        // cell above to be within the build height, and that cell to be air. With MAX_HEIGHT 3,
        // the second plant in a stem sprouts a third, and the third never sprouts.
        if (this.heightBelow(level, pos) < MAX_HEIGHT && above.getY() <= level.getMaxY()
                && level.getBlockState(above).isAir()) {
            // Unlike the age change, this notifies neighbours, because a new block appears.
            level.setBlockAndUpdate(above, this.defaultBlockState());
            // No entity caused the growth, so the event has no source.
            level.gameEvent(null, GameEvent.BLOCK_PLACE, above);
            return true;
        }
        return false;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // One growth step on average every five random ticks.
        if (random.nextInt(5) == 0) {
            // The result is ignored. A grown top that has no room left simply stays as it is.
            this.grow(level, pos, state);
        }
    }

    /** Feeding meat ages a young plant by one. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items, or a plant already grown, fall through to the empty-hand interaction.
        if (!stack.is(ModWorld.MANEATER_FOOD) || state.getValue(AGE) >= MAX_AGE) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // Clients report success so the hand swings; only the server eats and ages the plant.
        if (level instanceof ServerLevel server) {
            // consume leaves the stack of a player in creative mode untouched.
            stack.consume(1, player);
            BlockState fed = state.setValue(AGE, state.getValue(AGE) + 1);
            server.setBlock(pos, fed, Block.UPDATE_CLIENTS);
            server.playSound(null, pos, SoundEvents.GENERIC_EAT.value(), SoundSource.BLOCKS, 1.0F, 0.7F);
            // The event names the feeding player and the new state as its context.
            server.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, fed));
        }
        return InteractionResult.SUCCESS;
    }

    // ---- the bite ----

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Only a grown plant with open jaws bites, and only on the server.
        if (!(level instanceof ServerLevel server) || !isGrown(state) || state.getValue(SNAPPING) || !isPrey(entity)) {
            return;
        }
        // The jaws shut before the damage is dealt. Later touches read SNAPPING and are ignored
        // until tick reopens them.
        server.setBlock(pos, state.setValue(SNAPPING, true), Block.UPDATE_CLIENTS);
        // SNAP_TICKS of 10 is half a second at 20 ticks per second.
        server.scheduleTick(pos, this, SNAP_TICKS);
        server.playSound(null, pos, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.BLOCKS, 1.0F, 1.2F);
        // This cast cannot fail, because isPrey only accepts a LivingEntity.
        LivingEntity prey = (LivingEntity) entity;
        prey.hurtServer(server, server.damageSources().generic(), BITE_DAMAGE);
        // The prey is entangled even when the bite dealt no damage, because the result of
        // hurtServer is ignored. ENTANGLE_TICKS of 40 is two seconds.
        prey.addEffect(new MobEffectInstance(ModEffects.ENTANGLED, ENTANGLE_TICKS));
    }

    /** The jaws open again for the next bite. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only shut jaws are written back, so an open plant gets no needless update.
        if (state.getValue(SNAPPING)) {
            level.setBlock(pos, state.setValue(SNAPPING, false), Block.UPDATE_CLIENTS);
        }
    }
}
