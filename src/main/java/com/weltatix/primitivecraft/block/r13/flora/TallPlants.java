package com.weltatix.primitivecraft.block.r13.flora;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r13.flora.ModR13Flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The tall plants built on {@link RipeningTallFloraBlock}, each a variation of the same stalk
 * with its own ripe property and its own way of being used.
 */
public final class TallPlants {
    private TallPlants() {}

    // =========================================================================
    //  Cattail — water-side stalk whose ripe head puffs fluff.
    // =========================================================================

    /**
     * Cattail needs water nearby. When {@link #RIPE}, using it puffs the seed head and drops
     * cattail fluff; living entities moving through a ripe stand can also make it puff.
     */
    public static class Cattail extends RipeningTallFloraBlock {
        public static final BooleanProperty RIPE = BooleanProperty.create("ripe");

        public Cattail(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            // The arguments are max height 3, water required, grow chance 1 in 5, and a sixth
            // value used by the ripening parent.
            super(properties, 3, soil, true, 5, 6);
        }

        @Override
        public BooleanProperty ripe() {
            return RIPE;
        }

        /** Pops the seed heads open (particle burst on the ripe stalk's tip). */
        public static void puff(ServerLevel level, BlockPos top, int intensity) {
            // The ash count grows six times faster than the cloud count. A full puff at intensity
            // 6 sends 36 ash particles and 6 cloud particles.
            level.sendParticles(
                ParticleTypes.WHITE_ASH, top.getX() + 0.5, top.getY() + 0.4, top.getZ() + 0.5,
                intensity * 6, 0.25, 0.4, 0.25, 0.02
            );
            level.sendParticles(
                ParticleTypes.CLOUD, top.getX() + 0.5, top.getY() + 0.4, top.getZ() + 0.5,
                intensity, 0.15, 0.25, 0.15, 0.01
            );
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Ripeness is read from the whole stalk through isRipe, so any part of the stalk can
            // be used, not only the tip.
            if (!this.isRipe(level, pos)) {
                return InteractionResult.PASS;
            }
            // The client still returns SUCCESS so the hand swings, while only the server drops
            // items and clears ripeness.
            if (level instanceof ServerLevel server) {
                BlockPos top = this.top(level, pos);
                puff(server, top, 6);
                server.playSound(null, top, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 1.4f);
                popResource(server, top,
                    new ItemStack(ModR13Flora.CATTAIL_FLUFF.get(), 1 + server.getRandom().nextInt(2)));
                this.setRipe(server, pos, false);
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean stepping) {
            if (!(level instanceof ServerLevel server)
                // only a living entity passing through can trigger a puff
                || !(entity instanceof LivingEntity)
                || !ModR13Flora.CATTAIL_FLUFF_DRIFT.getAsBoolean()
                || server.getRandom().nextInt(60) != 0
                || !this.isRipe(level, pos)) {
                return;
            }
            puff(server, this.top(level, pos), 1);
        }
    }

    // =========================================================================
    //  Wild banana — tall stalk that bears fruit.
    // =========================================================================

    /**
     * Wild banana grows up to four blocks. When it bears {@link #FRUIT}, using it drops the
     * {@link #HARVEST} loot at the tip and clears the fruit.
     */
    public static class WildBanana extends RipeningTallFloraBlock {
        public static final BooleanProperty FRUIT = BooleanProperty.create("fruit");
        public static final ResourceKey<LootTable> HARVEST = ResourceKey.create(
            Registries.LOOT_TABLE, PrimitiveCraft.id("harvest/wild_banana")
        );

        public WildBanana(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            // The arguments are max height 4, no water needed, grow chance 1 in 6, and 8 for the
            // ripening parent.
            super(properties, 4, soil, false, 6, 8);
        }

        @Override
        public BooleanProperty ripe() {
            return FRUIT;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (!this.isRipe(level, pos)) {
                return InteractionResult.PASS;
            }
            if (level instanceof ServerLevel server) {
                BlockPos top = this.top(level, pos);
                dropFromBlockInteractLootTable(
                    server, HARVEST, state, null, null, player,
                    (lvl, stack) -> popResource(lvl, top, stack)
                );
                server.playSound(null, top, SoundEvents.CAVE_VINES_PICK_BERRIES, SoundSource.BLOCKS,
                    1.0f, 0.8f + server.getRandom().nextFloat() * 0.2f);
                this.setRipe(server, pos, false);
                server.gameEvent(GameEvent.BLOCK_CHANGE, top, GameEvent.Context.of(player, state));
            }
            return InteractionResult.SUCCESS;
        }
    }

    // =========================================================================
    //  Burdock — burrs cling to living entities that move through a ripe plant.
    // =========================================================================

    /** Burdock: a ripe plant hooks burrs onto living entities moving through it. */
    public static class Burdock extends RipeningTallFloraBlock {
        public static final BooleanProperty RIPE = BooleanProperty.create("ripe");

        public Burdock(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            // Burdock regrows each random tick, with a grow chance of 1.
            super(properties, 2, soil, false, 1, 7);
        }

        @Override
        public BooleanProperty ripe() {
            return RIPE;
        }

        /**
         * An entity brushed past the ripe plant. Players get the burr in their inventory (or dropped
         * at their feet when full) and a message; other entities shed it onto the ground. The plant
         * has a one-in-three chance to lose its ripeness.
         */
        public boolean hook(ServerLevel level, BlockPos pos, Entity entity) {
            if (!this.isRipe(level, pos)) {
                return false;
            }
            RandomSource random = level.getRandom();
            ItemStack burr = new ItemStack(ModR13Flora.BURDOCK_BURR.get());
            if (entity instanceof Player player) {
                // A stack the inventory cannot take is dropped at the player instead of being
                // lost.
                if (!player.getInventory().add(burr)) {
                    player.drop(burr, false);
                }
                player.sendOverlayMessage(Component.translatable("primitivecraft.r13flora.burrs"));
            } else {
                popResource(level, entity.blockPosition(), burr);
            }
            level.playSound(null, pos, SoundEvents.AZALEA_LEAVES_BREAK, SoundSource.BLOCKS, 0.6f, 1.5f);
            // There is a 1 in 3 chance the plant stays ripe after a hook, so one plant can hook
            // several times.
            if (random.nextInt(3) == 0) {
                this.setRipe(level, pos, false);
            }
            return true;
        }

        /** Moving living entities may get hooked; players far more often than other entities. */
        @Override
        protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean stepping) {
            if (level instanceof ServerLevel server
                && entity instanceof LivingEntity
                && ModR13Flora.BURDOCK_BURRS.getAsBoolean()) {
                Vec3 moved = entity.getDeltaMovement();
                // An entity standing still never gets hooked. The threshold is a squared
                // horizontal speed, equal to 0.01 blocks per tick.
                if (moved.horizontalDistanceSqr() > 0.0001
                    && server.getRandom().nextInt(entity instanceof Player ? 25 : 120) == 0) {
                    this.hook(server, pos, entity);
                }
            }
        }
    }

    // =========================================================================
    //  Teasel — its head collects water that can be bottled.
    // =========================================================================

    /**
     * Teasel starts out holding {@link #WATER}. Once emptied, its tip refills when rained on, or
     * otherwise by a small chance on each random tick.
     */
    public static class Teasel extends RipeningTallFloraBlock {
        public static final BooleanProperty WATER = BooleanProperty.create("water");

        public Teasel(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            // The 0 passed to the parent, and the refill logic here, replace the parent's
            // ripening.
            super(properties, 2, soil, false, 1, 0);
            // This state is registered after the parent's, so a placed teasel starts full.
            this.registerDefaultState(this.defaultBlockState().setValue(WATER, true));
        }

        @Override
        public BooleanProperty ripe() {
            return WATER;
        }

        @Override
        protected boolean isRandomlyTicking(BlockState state) {
            // A full tip stops taking random ticks, and the randomTick guard below covers a call
            // that comes anyway.
            return state.getValue(PART) == Part.UPPER && !state.getValue(WATER);
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            if (state.getValue(WATER)) {
                return;
            }
            // Rain is checked above the tip, so a covered teasel refills only through the 1 in 8
            // roll.
            boolean refilled = level.isRainingAt(this.top(level, pos).above())
                // without rain, a small chance each tick
                || random.nextInt(8) == 0;
            if (refilled) {
                this.setRipe(level, pos, true);
            }
        }

        /**
         * Bottling: a glass bottle used on a filled teasel becomes a water bottle, and the teasel
         * is emptied.
         */
        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (!stack.is(Items.GLASS_BOTTLE) || !this.isRipe(level, pos)) {
                // Passing lets an empty-hand use run, and any other held item is ignored.
                return InteractionResult.TRY_WITH_EMPTY_HAND;
            }
            if (level instanceof ServerLevel server) {
                ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
                // One bottle is consumed before the water bottle is given, and a creative player
                // keeps the glass bottle through consume.
                stack.consume(1, player);
                if (!player.getInventory().add(water)) {
                    player.drop(water, false);
                }
                server.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 1.1f);
                this.setRipe(server, pos, false);
            }
            return InteractionResult.SUCCESS;
        }
    }

    // =========================================================================
    //  Evening primrose — opens after dark.
    // =========================================================================

    /**
     * Evening primrose opens after dark and closes otherwise, checked on random ticks.
     */
    public static class EveningPrimrose extends RipeningTallFloraBlock {
        public static final BooleanProperty OPEN = BooleanProperty.create("open");

        public EveningPrimrose(BlockBehaviour.Properties properties, TagKey<Block> soil) {
            super(properties, 2, soil, false, 1, 0);
        }

        @Override
        public BooleanProperty ripe() {
            return OPEN;
        }

        /** Open when it is dark outside, or always when the dusk option is off. */
        public static boolean shouldBeOpen(Level level) {
            // With the option off, the flower settles open on its next random tick.
            return !ModR13Flora.PRIMROSE_DUSK.getAsBoolean() || level.isDarkOutside();
        }

        @Override
        protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            boolean open = shouldBeOpen(level);
            // The state is written only on a change, so ticks where nothing changes cause no block
            // updates.
            if (state.getValue(OPEN) != open) {
                this.setRipe(level, pos, open);
            }
        }
    }
}
