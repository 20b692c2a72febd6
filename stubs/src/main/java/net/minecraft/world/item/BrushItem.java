// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/** A brush: used like a held action (brushing suspicious blocks is not rebuilt). */
public class BrushItem extends Item {
    /**
     * Clicking a block passes; the host starts brushing.
     */
    public BrushItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 200;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    private static final java.util.Set<String> ABILITIES = java.util.Set.of("brush_brush");

    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ABILITIES.contains(ability.name());
    }
}
