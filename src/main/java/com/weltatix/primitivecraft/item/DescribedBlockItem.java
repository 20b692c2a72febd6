package com.weltatix.primitivecraft.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * A block item with one grey description line under its name, read from the item's
 * description key plus {@code ".desc"}. Whether that key is the block's or the item's own
 * depends on the description prefix chosen where the item is registered.
 */
public class DescribedBlockItem extends BlockItem {

    public DescribedBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * super is not called, so only this line is added, and it shows whether advanced tooltips are
     * on or off. A key with no translation shows as the raw key.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        // The tooltip line comes from the item's description key plus ".desc".
        builder.accept(Component.translatable(getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
