// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Fills item render states from stacks (item models are not rebuilt: the state keeps the stack). */
public class ItemModelResolver {
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                LivingEntity entity) {
        state.set(stack, stack.isEmpty(), context);
    }

    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                   Entity entity) {
        state.set(stack, stack.isEmpty(), context);
    }
}
