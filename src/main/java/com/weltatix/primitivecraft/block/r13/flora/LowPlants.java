package com.weltatix.primitivecraft.block.r13.flora;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.weltatix.primitivecraft.world.r13.flora.ModR13Flora;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The low plants, each a one-block plant with its own property and its own way of being used.
 */
public final class LowPlants {
    /**
     * Only a holder for the nested plant classes; it is never instantiated.
     */
    private LowPlants() {}

    // =========================================================================
    //  Squirting cucumber — the ripe fruit bursts at a touch.
    // =========================================================================

    /**
     * Squirting cucumber grows through {@link #AGE} 0 to 3 on random ticks. A ripe plant (age 3)
     * bursts when something living brushes it: the fruit drops, its seeds spray out, whatever is
     * close by is blinded for a second, and the plant starts again from age 0.
     */
    public static class SquirtingCucumber extends VegetationBlock {
        /**
         * AGE_3 runs 0 to 3, and MAX_AGE must match its top: a larger value would make randomTick
         * set an age the property rejects.
         */
        public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
        /** The ripe age. */
        public static final int MAX_AGE = 3;
        /** How close to the burst an entity must be to be blinded, in blocks. */
        public static final double BLIND_RANGE = 2.0;

        // A low sprawl, 14 wide and 6 tall.
        private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 6.0);

        private final TagKey<Block> soil;
        private final MapCodec<SquirtingCucumber> codec;

        public SquirtingCucumber(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            super(properties);
            this.soil = soil;
            // The codec captures the soil, so each registered cucumber rebuilds with its own tag.
            this.codec = simpleCodec(props -> new SquirtingCucumber(props, soil));
            this.registerDefaultState(this.stateDefinition.any().setValue(AGE, 0));
        }

        @Override
        protected MapCodec<? extends VegetationBlock> codec() {
            return this.codec;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AGE);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            return state.is(this.soil);
        }

        /**
         * A burst sets age 0, which turns the ticking back on.
         */
        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            // A ripe plant waits to be brushed and takes no more ticks.
            return state.getValue(AGE) < MAX_AGE;
        }

        /**
         * From age 0 the three steps take 15 random ticks on average, 5 for each.
         */
        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // One age step on average every five random ticks.
            if (state.getValue(AGE) < MAX_AGE && random.nextInt(5) == 0) {
                // UPDATE_CLIENTS alone sends the new age to clients without notifying neighbours.
                level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
            }
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean stepping) {
            // Only the server bursts and only a living entity sets it off, so dropped items and
            // arrows pass through, and only while SQUIRTING_BURSTS returns true.
            if (level instanceof ServerLevel server
                && entity instanceof LivingEntity
                && state.getValue(AGE) == MAX_AGE
                && ModR13Flora.SQUIRTING_BURSTS.getAsBoolean()) {
                // The entity that brushed the plant stands inside the blinding box, so it is
                // always among those blinded.
                burst(server, pos, state);
            }
        }

        /** The ripe fruit bursts: it drops, sprays its seeds and blinds whatever is close. */
        public static void burst(ServerLevel level, BlockPos pos, BlockState state) {
            // Back to age 0 first, so a second touch in the same tick finds nothing to burst.
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_CLIENTS);
            popResource(level, pos, new ItemStack(ModR13Flora.SQUIRTING_CUCUMBER.get()));
            // Sixteen seed particles from 0.3 above the block's floor, spread 0.3 each way at
            // speed 0.25.
            level.sendParticles(
                new ItemParticleOption(ParticleTypes.ITEM,
                    ItemStackTemplate.fromNonEmptyStack(new ItemStack(ModR13Flora.SQUIRTING_CUCUMBER_SEEDS.get()))),
                pos.getX() + 0.5, pos.getY() + 0.3, pos.getZ() + 0.5, 16, 0.3, 0.3, 0.3, 0.25
            );
            // With no player given, every nearby player hears the squish, the one who set it off
            // included.
            level.playSound(null, pos, SoundEvents.SLIME_SQUISH_SMALL, SoundSource.BLOCKS, 1.0f, 1.4f);
            // A second (20 ticks) of blindness for everything living within range of the burst.
            AABB around = new AABB(pos).inflate(BLIND_RANGE);
            // AABB(pos) is the block's 1 by 1 by 1 box; inflating it by BLIND_RANGE gives a 5 by 5
            // by 5 box, so its corners reach farther than 2 blocks from the plant.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, around)) {
                near.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 20));
            }
            // Reports the age reset as a block change, which listeners such as sculk sensors pick
            // up.
            level.gameEvent(null, GameEvent.BLOCK_CHANGE, pos);
        }
    }

    // =========================================================================
    //  Rockrose — its sticky leaves yield labdanum resin.
    // =========================================================================

    /**
     * Rockrose starts out with {@link #RESIN}. Shears scrape it off as labdanum resin, and the
     * bush sweats a new coat on its random ticks.
     */
    public static class Rockrose extends VegetationBlock {
        /**
         * True when the bush can be tapped; false from shearing until it sweats a new coat.
         */
        public static final BooleanProperty RESIN = BooleanProperty.create("resin");

        // A small bush, 14 wide and 12 tall.
        private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 12.0);

        private final TagKey<Block> soil;
        private final MapCodec<Rockrose> codec;

        public Rockrose(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            super(properties);
            this.soil = soil;
            // As with the cucumber, the codec keeps this variant's soil.
            this.codec = simpleCodec(props -> new Rockrose(props, soil));
            // A bush starts with its resin, ready to be tapped.
            this.registerDefaultState(this.stateDefinition.any().setValue(RESIN, true));
        }

        @Override
        protected MapCodec<? extends VegetationBlock> codec() {
            return this.codec;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(RESIN);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            return state.is(this.soil);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            // Only a tapped bush ticks, to sweat new resin.
            return !state.getValue(RESIN);
        }

        /**
         * A tapped bush regains its resin after 8 random ticks on average.
         */
        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (!state.getValue(RESIN) && random.nextInt(8) == 0) {
                level.setBlock(pos, state.setValue(RESIN, true), Block.UPDATE_CLIENTS);
            }
        }

        /** Shears on a resinous bush scrape off labdanum resin. */
        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Any other item, or shears on a bare bush, passes the click to the empty-hand use,
            // which this class doesn't override, so the item acts as it would on any plain plant.
            if (!stack.is(Items.SHEARS) || !state.getValue(RESIN)) {
                return InteractionResult.TRY_WITH_EMPTY_HAND;
            }
            // The client still returns SUCCESS so the hand swings; only the server drops the
            // resin and changes the bush.
            if (level instanceof ServerLevel server) {
                popResource(server, pos, new ItemStack(ModR13Flora.LABDANUM_RESIN.get()));
                server.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1.0f, 1.2f);
                // UPDATE_CLIENTS shows the bush bare to clients, and the bare state is what turns
                // its random ticking back on.
                server.setBlock(pos, state.setValue(RESIN, false), Block.UPDATE_CLIENTS);
                // The slot follows the hand used, so wear and any break land on the shears
                // actually held.
                stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                server.gameEvent(GameEvent.SHEAR, pos, GameEvent.Context.of(player, state));
            }
            return InteractionResult.SUCCESS;
        }
    }

    // =========================================================================
    //  Cushion moss — a springy mound that breaks falls.
    // =========================================================================

    /**
     * Cushion moss is a low, solid mound on any sturdy floor. Landing on it takes a fifth of the
     * usual fall damage, as a hay bale does.
     */
    public static class CushionMoss extends SturdyFloorBlock {
        /**
         * Rebuilds the moss from properties alone; its only state is the fixed mound.
         */
        public static final MapCodec<CushionMoss> CODEC = simpleCodec(CushionMoss::new);
        /** The share of fall damage a landing on the moss still deals. */
        public static final float FALL_DAMAGE_MULTIPLIER = 0.2f;

        // A full-width mound 8 tall.
        private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 8.0);

        public CushionMoss(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        /**
         * Doesn't call the default landing, which deals full fall damage; with 0.2, a fall that
         * would cost 10 damage costs 2.
         */
        @Override
        public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
            entity.causeFallDamage(fallDistance, FALL_DAMAGE_MULTIPLIER, level.damageSources().fall());
        }
    }

    // =========================================================================
    //  Crowberry — a low shrub whose ripe berries are picked by hand.
    // =========================================================================

    /**
     * Crowberry grows on arctic soil through {@link #AGE} 0 to 3 on random ticks. A ripe shrub
     * (age 3) is picked by hand for crowberries and drops back to age 1.
     */
    public static class Crowberry extends VegetationBlock {
        /**
         * Unlike the cucumber and rockrose, the soil tag is fixed, so one static codec serves
         * every instance.
         */
        public static final MapCodec<Crowberry> CODEC = simpleCodec(Crowberry::new);
        public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
        /** The ripe age. */
        public static final int MAX_AGE = 3;

        // A low shrub, 14 wide and 8 tall.
        private static final VoxelShape SHAPE = Block.column(14.0, 0.0, 8.0);

        public Crowberry(BlockBehaviour.Properties properties) {
            super(properties);
            this.registerDefaultState(this.stateDefinition.any().setValue(AGE, 0));
        }

        @Override
        protected MapCodec<? extends VegetationBlock> codec() {
            return CODEC;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(AGE);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
            // Only blocks in the ARCTIC_SOIL tag hold the shrub; the tag, not this class, decides
            // which those are.
            return state.is(ModR13Flora.ARCTIC_SOIL);
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            // Picking drops the shrub to age 1, which turns its ticking back on.
            return state.getValue(AGE) < MAX_AGE;
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // One age step on average every five random ticks.
            if (state.getValue(AGE) < MAX_AGE && random.nextInt(5) == 0) {
                level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
            }
        }

        /** Picking a ripe shrub gives one or two crowberries and leaves it at age 1. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Reached with an item in hand too, since the default item use falls through to here;
            // PASS hands an unripe click on to any other handling.
            if (state.getValue(AGE) < MAX_AGE) {
                return InteractionResult.PASS;
            }
            if (level instanceof ServerLevel server) {
                // One or two berries, at even odds.
                popResource(server, pos, new ItemStack(ModR13Flora.CROWBERRIES.get(), 1 + server.getRandom().nextInt(2)));
                // The pitch varies between 0.8 and 1.2.
                server.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS,
                    1.0f, 0.8f + server.getRandom().nextFloat() * 0.4f);
                // Age 1, not 0, so a picked shrub ripens again in two steps, 10 random ticks on
                // average.
                BlockState picked = state.setValue(AGE, 1);
                server.setBlock(pos, picked, Block.UPDATE_CLIENTS);
                server.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, picked));
            }
            // The client also returns SUCCESS, so the hand swings there while the shrub changes
            // only on the server.
            return InteractionResult.SUCCESS;
        }
    }
}
