// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

/** A criterion trigger: reads its instances with the codec. */
public interface CriterionTrigger<T> {
    /**
     * Vanilla's interface also adds and removes player listeners.
     */
    Codec<T> codec();
}
