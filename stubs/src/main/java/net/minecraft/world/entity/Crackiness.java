// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** How cracked armour looks by its remaining durability. */
public class Crackiness {
    public static final Crackiness WOLF_ARMOR = new Crackiness(0.95F, 0.69F, 0.32F);

    private final float fractionLow;
    private final float fractionMedium;
    private final float fractionHigh;

    private Crackiness(float fractionLow, float fractionMedium, float fractionHigh) {
        this.fractionLow = fractionLow;
        this.fractionMedium = fractionMedium;
        this.fractionHigh = fractionHigh;
    }

    public Level byFraction(float fraction) {
        if (fraction < this.fractionHigh) {
            return Level.HIGH;
        } else if (fraction < this.fractionMedium) {
            return Level.MEDIUM;
        } else {
            return fraction < this.fractionLow ? Level.LOW : Level.NONE;
        }
    }

    public Level byDamage(ItemStack stack) {
        return !stack.isDamageableItem() ? Level.NONE : this.byDamage(stack.getDamageValue(), stack.getMaxDamage());
    }

    public Level byDamage(int damage, int maxDamage) {
        return this.byFraction((float) (maxDamage - damage) / maxDamage);
    }

    public enum Level {
        NONE,
        LOW,
        MEDIUM,
        HIGH;
    }
}
