package com.weltatix.primitivecraft.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Fur Boots — let the wearer walk on powder snow through
 * {@link #canWalkOnPowderedSnow}.
 */
public class FurBootsItem extends Item {

    public FurBootsItem(final Properties properties) {
        super(properties);
    }

    /**
     * Always true, so any entity wearing these boots stays on top of powder snow.
     */
    @Override
    public boolean canWalkOnPowderedSnow(final ItemStack stack, final LivingEntity wearer) {
        return true;
    }
}
