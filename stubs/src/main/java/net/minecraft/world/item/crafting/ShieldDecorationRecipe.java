// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

/** A banner and an undecorated shield (the target) in the grid give the shield the banner's patterns. */
public class ShieldDecorationRecipe implements CraftingRecipe {
    private final Ingredient target;

    public ShieldDecorationRecipe(Ingredient target) {
        this.target = target;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> stacks = input.nonEmpty();
        return stacks.size() == 2 && (fits(stacks.get(0), stacks.get(1)) || fits(stacks.get(1), stacks.get(0)));
    }

    private boolean fits(ItemStack banner, ItemStack shield) {
        return banner.getItem() instanceof BannerItem && target.test(shield)
                && shield.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY).layers().isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        List<ItemStack> stacks = input.nonEmpty();
        ItemStack banner = stacks.get(0).getItem() instanceof BannerItem ? stacks.get(0) : stacks.get(1);
        ItemStack shield = (banner == stacks.get(0) ? stacks.get(1) : stacks.get(0)).copyWithCount(1);
        // Copies only the patterns; the game also gives the shield the banner's base color
        // (BASE_COLOR).
        shield.set(DataComponents.BANNER_PATTERNS, banner.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY));
        return shield;
    }
}
