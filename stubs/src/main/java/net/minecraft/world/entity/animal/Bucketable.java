// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.animal;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;

/** A mob that can be scooped into a water bucket. */
public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void saveToBucketTag(ItemStack stack);

    void loadFromBucketTag(CompoundTag tag);

    ItemStack getBucketItemStack();

    SoundEvent getPickupSound();

    /**
     * This stub copies only the custom name, whereas Minecraft also stores flags such as no-AI,
     * silent and glowing, and the health, in the bucket's entity data.
     */
    static void saveDefaultDataToBucketTag(Mob mob, ItemStack stack) {
        if (mob.hasCustomName()) {
            stack.set(DataComponents.CUSTOM_NAME, mob.getCustomName());
        }
    }

    /**
     * This stub restores nothing, whereas Minecraft reads those saved flags and the health back
     * onto the mob.
     */
    static void loadDefaultDataFromBucketTag(Mob mob, CompoundTag tag) {
    }

    static <T extends LivingEntity & Bucketable> Optional<InteractionResult> bucketMobPickup(Player player, InteractionHand hand, T entity) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.WATER_BUCKET) || !entity.isAlive()) {
            return Optional.empty();
        }
        SoundEvent sound = entity.getPickupSound();
        if (sound != null) {
            entity.playSound(sound, 1.0F, 1.0F);
        }
        ItemStack bucket = entity.getBucketItemStack();
        entity.saveToBucketTag(bucket);
        player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, bucket, false));
        entity.discard();
        return Optional.of(InteractionResult.SUCCESS);
    }
}
