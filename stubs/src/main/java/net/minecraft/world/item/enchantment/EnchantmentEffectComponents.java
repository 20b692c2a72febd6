// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.sounds.SoundEvent;

/** Effect component types an enchantment may carry (per-level value lists). */
public final class EnchantmentEffectComponents {
    public static final DataComponentType<List<Holder<SoundEvent>>> TRIDENT_SOUND = DataComponentType.<List<Holder<SoundEvent>>>builder().build();

    private EnchantmentEffectComponents() {
    }
}
