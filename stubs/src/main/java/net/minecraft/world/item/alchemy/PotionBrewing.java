// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Brewing: which ingredient turns which potion into which. */
public class PotionBrewing {
    private final List<Mix> potionMixes;

    PotionBrewing(List<Mix> potionMixes) {
        this.potionMixes = List.copyOf(potionMixes);
    }

    private static Holder<Potion> potionOf(ItemStack stack) {
        PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        return contents.potion().orElse(null);
    }

    public boolean hasMix(ItemStack potion, ItemStack ingredient) {
        Holder<Potion> from = potionOf(potion);
        if (from == null) {
            return false;
        }
        // Only potion-type mixes. Unlike vanilla, no container mixes such as gunpowder to splash
        // exist in this stub.
        for (Mix m : potionMixes) {
            if (m.from.is(from) && ingredient.is(m.ingredient)) {
                return true;
            }
        }
        return false;
    }

    /** The potion the ingredient brews it into (a copy), or the potion unchanged when nothing matches. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        Holder<Potion> from = potionOf(potion);
        if (from != null) {
            for (Mix m : potionMixes) {
                if (m.from.is(from) && ingredient.is(m.ingredient)) {
                    ItemStack out = potion.copy();
                    out.set(DataComponents.POTION_CONTENTS, new PotionContents(m.to));
                    return out;
                }
            }
        }
        return potion;
    }

    /** The vanilla mixes the stand-in knows (a few): spider eye makes poison, fermented eye weakness. */
    public static Builder bootstrap() {
        Builder b = new Builder();
        b.addMix(Potions.AWKWARD, Items.SPIDER_EYE, Potions.POISON);
        b.addMix(Potions.WATER, Items.FERMENTED_SPIDER_EYE, Potions.WEAKNESS);
        return b;
    }

    record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public Builder() {
        }

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            mixes.add(new Mix(from, ingredient, to));
        }

        /** A mix from water gives mundane, and from awkward the given potion. */
        public void addStartMix(Item ingredient, Holder<Potion> potion) {
            addMix(Potions.WATER, ingredient, Potions.MUNDANE);
            addMix(Potions.AWKWARD, ingredient, potion);
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes);
        }
    }
}
