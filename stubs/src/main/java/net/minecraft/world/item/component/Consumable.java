// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;

/** Eating/drinking: how long it takes, how it looks, and what it does when finished. */
public record Consumable(float consumeSeconds, ItemUseAnimation animation, Holder<SoundEvent> sound,
        boolean hasConsumeParticles, List<ConsumeEffect> onConsumeEffects) {

    public static Builder builder() {
        return new Builder();
    }

    public int consumeTicks() {
        return (int) (consumeSeconds * 20.0F);
    }

    /** Food can be eaten when hungry (or always-edible); other consumables always. */
    public boolean canConsume(LivingEntity entity, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            return food.canAlwaysEat() || player.getAbilities().invulnerable || player.getFoodData().needsFood();
        }
        return true;
    }

    public InteractionResult startConsuming(LivingEntity entity, ItemStack stack, InteractionHand hand) {
        if (!canConsume(entity, stack)) {
            return InteractionResult.FAIL;
        }
        if (consumeTicks() > 0) {
            entity.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        ItemStack result = onConsume(entity.level(), entity, stack);
        entity.setItemInHand(hand, result);
        return InteractionResult.CONSUME;
    }

    /** Feeds a player, runs the effects, uses up one item and hands back what remains (or the use remainder). */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food);
        }
        // No eating sound, particles, game event or statistic is produced anywhere in onConsume,
        // even though the record carries sound and hasConsumeParticles. Vanilla emits all of these
        // when an item is consumed.
        if (!level.isClientSide()) {
            for (ConsumeEffect effect : onConsumeEffects) {
                effect.apply(level, stack, entity);
            }
        }
        UseRemainder remainder = stack.get(DataComponents.USE_REMAINDER);
        stack.consume(1, entity);
        // The remainder is created here even for a player with infinite materials. Vanilla's
        // remainder handling returns the stack unchanged in that case and hands out nothing.
        if (remainder != null) {
            ItemStack left = remainder.convertInto().create();
            if (stack.isEmpty()) {
                return left;
            }
            if (entity instanceof Player player && !player.getInventory().add(left)) {
                player.drop(left, false);
            }
        }
        return stack;
    }

    public static class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        /**
         * Starts null here, where vanilla's builder defaults to the generic eating sound. A build
         * without sound() therefore leaves the record's sound null.
         */
        private Holder<SoundEvent> sound;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> onConsumeEffects = new ArrayList<>();

        Builder() {
        }

        public Builder consumeSeconds(float seconds) {
            this.consumeSeconds = seconds;
            return this;
        }

        public Builder animation(ItemUseAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder sound(Holder<SoundEvent> sound) {
            this.sound = sound;
            return this;
        }

        public Builder hasConsumeParticles(boolean particles) {
            this.hasConsumeParticles = particles;
            return this;
        }

        public Builder onConsume(ConsumeEffect effect) {
            this.onConsumeEffects.add(effect);
            return this;
        }

        public Consumable build() {
            return new Consumable(consumeSeconds, animation, sound, hasConsumeParticles, List.copyOf(onConsumeEffects));
        }
    }
}
