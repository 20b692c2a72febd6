package com.weltatix.primitivecraft.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Replaces items in chest loot according to a data-driven map of item to item. Relative
 * wear carries over: a damaged stack becomes an equally worn stack of the replacement.
 *
 * <p>The map is read from the {@code replace} field as an ordinary map of item id to item id.
 */
public class GearSwapModifier extends LootModifier {

    /**
     * The codec is used for both reading the modifier's JSON and writing it back, so the getter
     * must return the same map the constructor received.
     */
    public static final MapCodec<GearSwapModifier> CODEC = RecordCodecBuilder.mapCodec(
            instance -> LootModifier.codecStart(instance)
                    .and(
                            Codec.unboundedMap(BuiltInRegistries.ITEM.byNameCodec(), BuiltInRegistries.ITEM.byNameCodec())
                                    .fieldOf("replace")
                                    .forGetter(GearSwapModifier::replacements))
                    .apply(instance, GearSwapModifier::new));

    private final Map<Item, Item> replacements;

    public GearSwapModifier(LootItemCondition[] conditions, int priority, Map<Item, Item> replacements) {
        super(conditions, priority);
        this.replacements = replacements;
    }

    public Map<Item, Item> replacements() {
        return replacements;
    }

    /** Restricted to loot tables under {@code chests/}; all other loot passes through unchanged. */
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // The check is a prefix match on the table path only, so chest tables in any namespace are
        // affected and non-chest tables return the list untouched.
        if (!context.getQueriedLootTableId().getPath().startsWith("chests/")) {
            return loot;
        }
        for (int i = 0; i < loot.size(); i++) {
            // Each slot is replaced in place, so the list keeps its size and order; unmapped
            // stacks keep their identity.
            loot.set(i, swap(loot.get(i), replacements));
        }
        return loot;
    }

    /** Replaces the item, preserving its wear proportionally; stacks without a mapping are returned as they are. */
    public static ItemStack swap(ItemStack stack, Map<Item, Item> replacements) {
        Item to = replacements.get(stack.getItem());
        if (to == null) {
            return stack;
        }
        // Wear is a fraction of max damage; the max-damage guard avoids dividing by zero. Example:
        // 50 of 250 damage gives 0.2.
        float worn = stack.isDamageableItem() && stack.getMaxDamage() > 0
                ? (float) stack.getDamageValue() / stack.getMaxDamage()
                : 0F;
        // The copy keeps the stack's count and components while changing the item.
        ItemStack swapped = stack.transmuteCopy(to);
        if (swapped.isDamageableItem()) {
            // The clamp stops at max damage minus one so a swapped stack is never created already
            // broken. Example: 0.2 of 1561 rounds to 312.
            swapped.setDamageValue(
                    Mth.clamp(Math.round(worn * swapped.getMaxDamage()), 0, swapped.getMaxDamage() - 1));
        }
        return swapped;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
