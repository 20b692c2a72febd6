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
        return allowedEntities.isEmpty() || (allowedEntities.get() instanceof TagMembers tagged
            ? type.builtInRegistryHolder().is(tagged.tag) : allowedEntities.get().contains(type));
    }

    /** The allowed entities given as a tag: the types in it (read when asked, so data-pack additions count). */
    private static final class TagMembers extends java.util.AbstractList<EntityType<?>> {
        final net.minecraft.tags.TagKey<EntityType<?>> tag;

        TagMembers(net.minecraft.tags.TagKey<EntityType<?>> tag) {
            this.tag = tag;
        }

        private List<EntityType<?>> members() {
            return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.stream().filter(t -> t.builtInRegistryHolder().is(tag)).toList();
        }

        @Override
        public EntityType<?> get(int index) {
            return members().get(index);
        }

        @Override
        public int size() {
            return members().size();
        }
    }

    /** Puts one of the held stack on the target, if the slot is free and the target can wear it there. */
    public boolean equipOnTarget(Player player, LivingEntity target, ItemStack stack) {
        if (target.isEquippableInSlot(stack, slot) && !target.hasItemInSlot(slot) && target.isAlive()) {
            target.setItemSlot(slot, stack.split(1));
            if (target instanceof net.minecraft.world.entity.Mob mob) {
                mob.setGuaranteedDrop(slot);
            }
            return true;
        }
        return false;
    }

    /** Puts the held stack into its slot and the worn one into the hand. */
    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player) {
        if (!player.canUseSlot(slot) || !canBeEquippedBy(player.getType())) {
            return InteractionResult.PASS;
        }
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike the host, this never refuses to take off a worn piece that has curse of binding
        // when the player is outside creative mode; only an identical worn item gives FAIL here.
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
        /**
         * The equip sound stays null unless it is set, while the host's builder starts it at the
         * generic armor-equip sound.
         */
        private Holder<SoundEvent> equipSound;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private Optional<List<EntityType<?>>> allowedEntities = Optional.empty();
        /**
         * No setter here changes dispensable or damageOnHurt, so every built Equippable has both
         * true; the host's builder also has setDispensable and setDamageOnHurt.
         */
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

        public Builder setAllowedEntities(net.minecraft.tags.TagKey<EntityType<?>> tag) {
            this.allowedEntities = Optional.of(new TagMembers(tag));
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
