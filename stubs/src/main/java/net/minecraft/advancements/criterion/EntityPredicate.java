// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import net.minecraft.util.ExtraCodecs;

/**
 * Any JSON decodes here; vanilla parses an entity predicate.
 */
public final class EntityPredicate {
    private EntityPredicate() {
    }

    /** The predicate as written (kept as JSON). */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = ExtraCodecs.JSON.xmap(ContextAwarePredicate::new, ContextAwarePredicate::json);
}
