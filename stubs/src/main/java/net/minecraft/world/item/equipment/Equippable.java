// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.equipment;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Where an item is worn and how (sounds, which entities, swapping, shearing). */
public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId,
        Optional<List<EntityType<?>>> allowedEntities, boolean dispensable, boolean swappable, boolean damageOnHurt,
        boolean equipOnInteract, boolean canBeSheared, Holder<SoundEvent> shearingSound) {

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public boolean canBeEquippedBy(EntityType<?> type) {
        return allowedEntities.isEmpty() || allowedEntities.get().contains(type);
    }

    /** Puts the held stack into its slot and the worn one into the hand. */
    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player) {
        if (!player.canUseSlot(slot) || !canBeEquippedBy(player.getType())) {
            return InteractionResult.PASS;
        }
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(stack, worn)) {
            return InteractionResult.FAIL;
        }
        ItemStack wornCopy = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemSlot(slot, stack.copyWithCount(1));
        stack.shrink(1);
        if (!wornCopy.isEmpty()) {
            if (stack.isEmpty()) {
                return new InteractionResult.Success(InteractionResult.SwingSource.CLIENT);
            }
            if (!player.getInventory().add(wornCopy)) {
                player.drop(wornCopy, false);
            }
        }
        return InteractionResult.SUCCESS;
    }

    public static class Builder {
        private final EquipmentSlot slot;
        private Holder<SoundEvent> equipSound;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private Optional<List<EntityType<?>>> allowedEntities = Optional.empty();
        private boolean dispensable = true;
        private boolean swappable = true;
        private boolean damageOnHurt = true;
        private boolean equipOnInteract;
        private boolean canBeSheared;
        private Holder<SoundEvent> shearingSound;

        Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> sound) {
            this.equipSound = sound;
            return this;
        }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) {
            this.assetId = Optional.of(asset);
            return this;
        }

        public Builder setAllowedEntities(EntityType<?>... types) {
            this.allowedEntities = Optional.of(List.of(types));
            return this;
        }

        public Builder setSwappable(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public Builder setEquipOnInteract(boolean equipOnInteract) {
            this.equipOnInteract = equipOnInteract;
            return this;
        }

        public Builder setCanBeSheared(boolean canBeSheared) {
            this.canBeSheared = canBeSheared;
            return this;
        }

        public Builder setShearingSound(Holder<SoundEvent> sound) {
            this.shearingSound = sound;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, assetId, allowedEntities, dispensable, swappable, damageOnHurt,
                    equipOnInteract, canBeSheared, shearingSound);
        }
    }
}
