package com.weltatix.primitivecraft.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A plain item with one grey description line under its name, read from the item's
 * description key plus {@code ".desc"}.
 */
public class DescribedItem extends Item {

    public DescribedItem(Properties properties) {
        super(properties);
    }

    /**
     * super is not called. The line shows for every tooltip flag, and a key with no translation
     * shows as the raw key.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        // The tooltip line comes from the item's description key plus ".desc".
        builder.accept(Component.translatable(getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
