package com.weltatix.primitivecraft.item;

import com.weltatix.primitivecraft.registry.ModFlora;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Baneberries: eating them adds a retch on top of the food itself — hunger and saturation lost, some plant-poison damage that never takes the eater
 * below two health, berry particles from the mouth and retching sounds.
 */
public class BaneberriesItem extends DescribedBlockItem {

    /** The retch, on top of the food's own loss. */
    public static final int FOOD_LOST = 6;
    /**
     * Hurts at most 3 and never takes health below 2.
     */
    public static final float DAMAGE = 3f;

    public BaneberriesItem(Block byproduct, Item.Properties props) {
        super(byproduct, props);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Copied before eating so the particle stack keeps the item after the stack may be
        // emptied.
        ItemStack eaten = stack.copyWithCount(1); // copied before eating shrinks the stack
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (level instanceof ServerLevel serverLevel) {
            retch(serverLevel, entity, eaten);
        }
        return result;
    }

    /**
     * Only players lose food; any living entity takes the damage and shows the effects.
     */
    public static void retch(ServerLevel level, LivingEntity entity, ItemStack eaten) {
        if (entity instanceof Player player) {
            FoodData food = player.getFoodData();
            // Clamped at 0 so the food level never goes negative; saturation is wiped outright.
            food.setFoodLevel(Math.max(0, food.getFoodLevel() - FOOD_LOST));
            food.setSaturation(0);
        }
        // At 4 health the damage is 2; at 2 health or less it is skipped.
        float hurt = Math.min(DAMAGE, entity.getHealth() - 2.0f);
        if (hurt > 0) {
            entity.hurtServer(level, ModFlora.damage(level, ModFlora.BANEBERRY_DAMAGE), hurt);
        }
        // the particles are the berries themselves
        Vec3 look = entity.getLookAngle();
        // About 0.4 blocks ahead of the eyes and 0.25 below them, near the mouth.
        Vec3 mouth = entity.getEyePosition().add(look.scale(0.4)).subtract(0, 0.25, 0);
        ItemParticleOption chunks = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(eaten));
        for (int i = 0; i < 14; i++) {
            // A count of 0 makes the x, y, z offsets a direction with speed 1.0, so each particle
            // flies forward along the look and slightly down.
            level.sendParticles(chunks, mouth.x, mouth.y, mouth.z, 0,
                    look.x * 0.3, look.y * 0.3 - 0.1, look.z * 0.3, 1.0);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.LLAMA_SPIT, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.PANDA_SNEEZE, SoundSource.PLAYERS, 0.7f, 0.5f);
    }
}
