// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.consume_effects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Something that happens to whoever finishes consuming an item. */
public interface ConsumeEffect {
    boolean apply(Level level, ItemStack stack, LivingEntity entity);
}
