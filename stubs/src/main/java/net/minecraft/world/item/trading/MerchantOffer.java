// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what the merchant wants (one or two stacks) for what it gives (uses and xp are not tracked). */
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;

    /**
     * Only costA and result are kept here; Minecraft keeps every argument.
     */
    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.result = result;
    }

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.EMPTY, result, maxUses, xp, priceMultiplier);
    }

    public ItemStack getCostA() {
        return costA.copy();
    }

    public ItemStack getResult() {
        return result;
    }
}
