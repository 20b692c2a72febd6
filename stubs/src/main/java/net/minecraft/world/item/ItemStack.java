// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

/** A count of one item with its components: the item's prototype plus this stack's changes. */
public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, null);
    /** Item id and count (component changes are not saved by the stand-in). */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)).apply(i, ItemStack::new));
    /**
     * Same codec as CODEC here, so an empty stack gets no special handling, unlike Minecraft,
     * whose optional codec writes an empty stack as an empty entry and reads an empty entry back
     * as the empty stack.
     */
    public static final Codec<ItemStack> OPTIONAL_CODEC = CODEC;

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch;
    private final Set<DataComponentType<?>> removed;

    private ItemStack(Item item, int count, ItemStack copyFrom) {
        this.item = item;
        this.count = count;
        this.patch = copyFrom == null ? new HashMap<>() : new HashMap<>(copyFrom.patch);
        this.removed = copyFrom == null ? new HashSet<>() : new HashSet<>(copyFrom.removed);
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, null);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1, null);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count, null);
    }

    // ---- count

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    @Override
    public Holder<Item> typeHolder() {
        return getItemHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    /** Takes up to n off this stack into a new one. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    /** Shrinks by n unless the user has infinite materials (creative). */
    public void consume(int n, LivingEntity user) {
        if (user == null || !(user instanceof Player p && p.hasInfiniteMaterials())) {
            shrink(n);
        }
    }

    public ItemStack consumeAndReturn(int n, LivingEntity user) {
        ItemStack out = copyWithCount(n);
        consume(n, user);
        return out;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, this);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack out = copy();
        out.setCount(n);
        return out;
    }

    /** A copy as another item, keeping this stack's component changes. */
    public ItemStack transmuteCopy(ItemLike other) {
        return transmuteCopy(other, getCount());
    }

    public ItemStack transmuteCopy(ItemLike other, int n) {
        return isEmpty() ? EMPTY : new ItemStack(other.asItem(), n, this);
    }

    // ---- identity

    public boolean is(Item other) {
        return getItem() == other;
    }

    @Override
    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.effectiveComponents().equals(b.effectiveComponents());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty() || removed.contains(type)) {
            return null;
        }
        Object v = patch.get(type);
        if (v == null) {
            v = item.components().get(type);
        }
        return (T) v;
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets (null removes) a component; returns the previous value. */
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) {
            return null;
        }
        T old = get(type);
        if (value == null) {
            patch.remove(type);
            removed.add(type);
        } else {
            removed.remove(type);
            patch.put(type, value);
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) {
            return null;
        }
        T old = get(type);
        patch.remove(type);
        removed.add(type);
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, java.util.function.UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    private Map<DataComponentType<?>, Object> effectiveComponents() {
        Map<DataComponentType<?>, Object> all = new HashMap<>(item.components());
        all.putAll(patch);
        all.keySet().removeAll(removed);
        return all;
    }

    // ---- durability

    public boolean isDamageableItem() {
        // The unbreakable component is not checked here, unlike Minecraft, where a stack carrying
        // it is not damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean nextDamageWillBreak() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage() - 1;
    }

    /** Adds damage; when it reaches the maximum the stack loses one item and onBreak hears of it. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity user, Consumer<Item> onBreak) {
        // The amount goes in unchanged here, unlike Minecraft, where durability enchantments such
        // as Unbreaking may lower or cancel it first.
        if (!isDamageableItem() || amount <= 0 || user instanceof Player p && p.hasInfiniteMaterials()) {
            return;
        }
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        ServerLevel level = user.level() instanceof ServerLevel s ? s : null;
        // The break callback is empty here, so the wearer does not react to the break, unlike
        // Minecraft, which calls onEquippedItemBroken for the slot; damage is also applied on a
        // client level, where Minecraft applies it only on a server level.
        hurtAndBreak(amount, level, user, broken -> {
        });
    }

    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        hurtAndBreak(amount, user, hand.asEquipmentSlot());
    }

    /** Adds damage but never past one below the maximum. */
    public void hurtWithoutBreaking(int amount, Player player) {
        if (isDamageableItem() && !player.hasInfiniteMaterials()) {
            setDamageValue(Math.min(getDamageValue() + amount, getMaxDamage() - 1));
        }
    }

    public boolean isValidRepairItem(ItemStack other) {
        Repairable repairable = get(DataComponents.REPAIRABLE);
        return repairable != null && repairable.isValidRepairItem(other);
    }

    // ---- enchantments, looks

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(this);
    }

    public Rarity getRarity() {
        Rarity base = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) {
            return base;
        }
        return switch (base) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> base;
        };
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Only brackets the hover name here; Minecraft also styles it, using the rarity colour and
        // italics for a custom name, and adds a hover that shows the stack.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    // ---- use, reached through the player's interaction calls

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(this)) {
            return InteractionResult.PASS;
        }
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public boolean releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        return getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, net.minecraft.world.entity.Entity owner, EquipmentSlot slot) {
        if (level instanceof ServerLevel server) {
            getItem().inventoryTick(this, server, owner, slot);
        }
    }

    public void hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    public boolean canPerformAction(ItemAbility ability) {
        return getItem().canPerformAction(this, ability);
    }

    public boolean canWalkOnPowderedSnow(LivingEntity wearer) {
        return getItem().canWalkOnPowderedSnow(this, wearer);
    }

    public boolean makesPiglinsNeutral(LivingEntity wearer) {
        return getItem().makesPiglinsNeutral(this, wearer);
    }

    /** Ticks this stack burns as fuel (NeoForge: by recipe type; the stand-in's fuel table serves every type). */
    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> type, net.minecraft.world.level.block.entity.FuelValues fuelValues) {
        return fuelValues.burnDuration(this);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
