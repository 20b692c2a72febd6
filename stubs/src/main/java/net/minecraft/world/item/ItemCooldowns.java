// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.UseCooldown;

/** Per-player item cooldowns (by cooldown group: the UseCooldown group or the item's id), counted in ticks. */
public class ItemCooldowns {
    private final Map<Identifier, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public ItemCooldowns() {
    }

    public Identifier getCooldownGroup(ItemStack stack) {
        UseCooldown cooldown = stack.get(DataComponents.USE_COOLDOWN);
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return cooldown == null ? id : cooldown.cooldownGroup().orElse(id);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    /** Fraction of the cooldown still to run (0 when none). */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(getCooldownGroup(stack));
        if (c == null) {
            return 0.0F;
        }
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        cooldowns.put(group, new int[] {tickCount, tickCount + ticks});
    }
}
