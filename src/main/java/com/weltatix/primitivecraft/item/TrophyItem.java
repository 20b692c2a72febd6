package com.weltatix.primitivecraft.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * A trophy taken from a great beast: a plain item with a grey description line
 * ({@code ".desc"} on its description key) and, for some trophies, one more line under it.
 */
public class TrophyItem extends Item {

    /** The translation key of the extra line, or null for a trophy with only its description. */
    private final @Nullable String extraTranslationKey;

    /**
     * A trophy built this way has only its description line, because the extra key is null.
     */
    public TrophyItem(Properties properties) {
        this(properties, null);
    }

    public TrophyItem(Properties properties, @Nullable String extraTranslationKey) {
        super(properties);
        this.extraTranslationKey = extraTranslationKey;
    }

    /**
     * The description always comes first and the extra line second. Both are translation keys, so
     * a key with no translation shows as its raw text.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        // The tooltip line comes from the item's description key plus ".desc".
        builder.accept(Component.translatable(getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY));
        // The extra line follows the description, in the same grey.
        if (this.extraTranslationKey != null) {
            builder.accept(Component.translatable(this.extraTranslationKey)
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
