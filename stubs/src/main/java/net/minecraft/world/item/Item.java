// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

/** An item type: its settings are data components (the prototype every new stack starts from). */
public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final Map<DataComponentType<?>, Object> components;
    private final Item craftingRemainingItem;
    private final String descriptionId;
    final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.components = Collections.unmodifiableMap(properties.buildComponents());
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.descriptionId = properties.effectiveDescriptionId();
        this.spawnEggType = properties.spawnEggType;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The prototype components of new stacks of this item. */
    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        Component name = stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(descriptionId);
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    public ItemStackTemplate getCraftingRemainder(ItemStack stack) {
        if (craftingRemainingItem == null) {
            UseRemainder remainder = stack.get(DataComponents.USE_REMAINDER);
            return remainder == null ? null : remainder.convertInto();
        }
        return new ItemStackTemplate(craftingRemainingItem, 1);
    }

    /** What the player looks at within reach (blocks by outline, fluids as asked). */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        Vec3 to = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, to, ClipContext.Block.OUTLINE, fluid, player));
    }

    // ---- use, reached through the player's interaction calls

    /** Consumables start being used; equippable items are put on; anything else passes. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            return consumable.startConsuming(player, stack, hand);
        }
        if (stack.has(DataComponents.BLOCKS_ATTACKS)) {
            // a shield is raised by holding use
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.swappable()) {
            return equippable.swapWithEquipmentSlot(stack, player);
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.equipOnInteract()) {
            return equippable.equipOnTarget(player, target, stack) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.onConsume(level, entity, stack) : stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            return consumable.consumeTicks();
        }
        return stack.has(DataComponents.BLOCKS_ATTACKS) ? 72000 : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * NeoForge's default returns true for leather boots, but here every item gives false.
     */
    public boolean canWalkOnPowderedSnow(ItemStack stack, LivingEntity wearer) {
        return false;
    }

    /** Worn gold-like armor keeps piglins calm (the #minecraft:piglin_safe_armor tag). */
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return stack.is(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("piglin_safe_armor")));
    }

    /** NeoForge tool actions: plain items perform none; the vanilla tool classes name theirs. */
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return false;
    }

    // ---- combat and mining, reached from the attacker/miner

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** After a hit: weapons lose durability as their Weapon component says. */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Weapon weapon = stack.get(DataComponents.WEAPON);
        if (weapon != null && weapon.itemDamagePerAttack() > 0) {
            stack.hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
        }
    }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) {
            return false;
        }
        if (tool.damagePerBlock() > 0 && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? descriptionId : id.toString();
    }

    /** What tooltips may look at (the stand-in has no registries or map data behind it). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        static TooltipContext of(Level level) {
            return EMPTY;
        }
    }

    /** Item settings kept as data components until the item is built. */
    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private final Map<DataComponentType<?>, java.util.function.Function<HolderGetter.Provider, ?>> delayed = new LinkedHashMap<>();
        Item craftingRemainingItem;
        private ResourceKey<Item> id;
        private String descriptionPrefix = "item";
        EntityType<?> spawnEggType;

        public Properties() {
            // Only these five defaults are set. The public class also gives every item defaults
            // such as empty lore and a repair cost of 0, so here a stack lacks them unless they
            // are set.
            components.put(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
            components.put(DataComponents.RARITY, Rarity.COMMON);
            components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            components.put(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT);
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumables.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties usingConvertsTo(Item item) {
            return component(DataComponents.USE_REMAINDER, new UseRemainder(new ItemStackTemplate(item, 1)));
        }

        public Properties useCooldown(float seconds) {
            return component(DataComponents.USE_COOLDOWN, new UseCooldown(seconds));
        }

        public Properties stacksTo(int max) {
            return component(DataComponents.MAX_STACK_SIZE, max);
        }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new Enchantable(value));
        }

        public Properties repairable(Item item) {
            return component(DataComponents.REPAIRABLE, Repairable.of(item));
        }

        public Properties repairable(TagKey<Item> tag) {
            return component(DataComponents.REPAIRABLE, Repairable.of(tag));
        }

        public Properties equippable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).build());
        }

        public Properties equippableUnswappable(EquipmentSlot slot) {
            return component(DataComponents.EQUIPPABLE, Equippable.builder(slot).setSwappable(false).build());
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            return material.humanoidProperties(this, type);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed, float disableBlockingSeconds) {
            return material.applyToolProperties(this, mineable, attackDamage, attackSpeed, disableBlockingSeconds);
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, ToolMaterial.blockTag("mineable/pickaxe"), attackDamage, attackSpeed, 0.0F);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, ToolMaterial.blockTag("mineable/axe"), attackDamage, attackSpeed, 5.0F);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, ToolMaterial.blockTag("mineable/hoe"), attackDamage, attackSpeed, 0.0F);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, ToolMaterial.blockTag("mineable/shovel"), attackDamage, attackSpeed, 0.0F);
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applySwordProperties(this, attackDamage, attackSpeed);
        }

        /** A spear: tool settings plus a charge (kinetic) attack with the given timings and thresholds. */
        public Properties spear(ToolMaterial material, float attackDuration, float damageMultiplier, float delay,
                float dismountTime, float dismountThreshold, float knockbackTime, float knockbackThreshold,
                float damageTime, float damageThreshold) {
            durability(material.durability());
            repairable(material.repairItems());
            enchantable(material.enchantmentValue());
            component(DataComponents.KINETIC_WEAPON, new KineticWeapon(
                    (int) (delay * 20.0F),
                    KineticWeapon.Condition.ofAttackerSpeed((int) (dismountTime * 20.0F), dismountThreshold),
                    KineticWeapon.Condition.ofAttackerSpeed((int) (knockbackTime * 20.0F), knockbackThreshold),
                    KineticWeapon.Condition.ofRelativeSpeed((int) (damageTime * 20.0F), damageThreshold),
                    0.38F, damageMultiplier));
            component(DataComponents.WEAPON, new Weapon(1));
            return attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID,
                            material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID,
                            1.0F / attackDuration - 4.0F, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build());
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            delayed.remove(type);
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        /** A component whose value is made from the registries when the item is built. */
        public <T> Properties delayedComponent(DataComponentType<T> type, java.util.function.Function<HolderGetter.Provider, T> value) {
            delayed.put(type, value);
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useItemDescriptionPrefix() {
            this.descriptionPrefix = "item";
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.descriptionPrefix = "block";
            return this;
        }

        ResourceKey<Item> id() {
            return id;
        }

        String effectiveDescriptionId() {
            // Without an id this gives item.unregistered (or block.unregistered). The public class
            // stops with a NullPointerException saying the item id is not set.
            return id == null ? descriptionPrefix + ".unregistered" : id.identifier().toLanguageKey(descriptionPrefix);
        }

        /**
         * The host adds ITEM_NAME and ITEM_MODEL here, but this does not, so getName(stack) falls
         * back to the translation key. Nothing is validated either: durability() followed by
         * stacksTo(16) builds here, where the host throws because an item cannot be both
         * damageable and stackable.
         */
        Map<DataComponentType<?>, Object> buildComponents() {
            Map<DataComponentType<?>, Object> out = new LinkedHashMap<>(components);
            delayed.forEach((type, make) -> out.put(type, make.apply(RegistryAccess.global())));
            if (out.containsKey(DataComponents.MAX_DAMAGE) && !out.containsKey(DataComponents.DAMAGE)) {
                out.put(DataComponents.DAMAGE, 0);
            }
            return out;
        }
    }
}
