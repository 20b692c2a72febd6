// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getEnchantments().getLevel(enchantment);
    }

    /** The level of the enchantment with this key on the stack, or 0. */
    static int levelOf(ItemStack stack, net.minecraft.resources.ResourceKey<Enchantment> key) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : stack.getEnchantments().entrySet()) {
            if (e.getKey().is(key)) {
                return e.getValue();
            }
        }
        return 0;
    }

    /** Post-attack enchantment effects (thorns-like, fire aspect ...): none of the stand-in's enchantments have any. */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    /**
     * Does nothing in this stub, unlike the game, which applies the weapon's post-attack
     * enchantment effects.
     */
    public static void doPostAttackEffectsWithItemSourceOnBreak(ServerLevel level, Entity target, DamageSource source, ItemStack weapon,
            java.util.function.Consumer<net.minecraft.world.item.Item> onBreak) {
    }

    /** Attack damage with the weapon's enchantments: Sharpness adds 0.5 * level + 0.5. */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        // Only Sharpness counts here; the game also applies other damage enchantments, such as
        // Smite and Bane of Arthropods, against their targets.
        int sharpness = levelOf(weapon, Enchantments.SHARPNESS);
        return sharpness > 0 ? damage + 0.5F * sharpness + 0.5F : damage;
    }

    /** Charging time in seconds, minus 0.25 s per Quick Charge level. */
    public static float modifyCrossbowChargingTime(ItemStack stack, LivingEntity user, float seconds) {
        return Math.max(0.0F, seconds - 0.25F * levelOf(stack, Enchantments.QUICK_CHARGE));
    }

    /** Riptide spin strength: 0 without Riptide, else 3 * (1 + level) / 4. */
    public static float getTridentSpinAttackStrength(ItemStack stack, LivingEntity user) {
        int level = levelOf(stack, Enchantments.RIPTIDE);
        return level <= 0 ? 0.0F : 3.0F * (1.0F + level) / 4.0F;
    }

    /** For a per-level value list effect: the entry of the highest enchantment level carrying that effect. */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> pickHighestLevel(ItemStack stack, DataComponentType<List<T>> type) {
        T best = null;
        int bestLevel = 0;
        for (Map.Entry<Holder<Enchantment>, Integer> e : stack.getEnchantments().entrySet()) {
            Object values = e.getKey().value().effects().get(type);
            if (values instanceof List<?> list && !list.isEmpty() && e.getValue() > bestLevel) {
                bestLevel = e.getValue();
                best = (T) list.get(Math.min(bestLevel, list.size()) - 1);
            }
        }
        return Optional.ofNullable(best);
    }

    /** Enchanting table cost of one slot (0-2) from the item's enchantability and the bookshelves (at most 15). */
    public static int getEnchantmentCost(RandomSource random, int slot, int bookshelves, ItemStack stack) {
        Enchantable enchantable = stack.get(net.minecraft.core.component.DataComponents.ENCHANTABLE);
        if (enchantable == null) {
            return 0;
        }
        int shelves = Math.min(bookshelves, 15);
        int base = random.nextInt(8) + 1 + (shelves >> 1) + random.nextInt(shelves + 1);
        if (slot == 0) {
            return Math.max(base / 3, 1);
        }
        return slot == 1 ? base * 2 / 3 + 1 : Math.max(base, shelves * 2);
    }
}
