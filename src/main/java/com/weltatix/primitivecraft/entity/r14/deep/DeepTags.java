package com.weltatix.primitivecraft.entity.r14.deep;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * Entity type tags for the deep cave mobs.
 */
public final class DeepTags {
    /** Mobs a cave racer snatches, besides bats. */
    public static final TagKey<EntityType<?>> RACER_PREY = entity("cave_racer_prey");
    public static final TagKey<EntityType<?>> GECKO_PREY = entity("cave_gecko_prey");
    /** Mobs that scare a guano-roach swarm. */
    public static final TagKey<EntityType<?>> ROACH_EATERS = entity("guano_roach_eaters");

    /**
     * Tag ids sit in the mod's own namespace through PrimitiveCraft.id, so data packs must list
     * them under that namespace.
     */
    private static TagKey<EntityType<?>> entity(final String path) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(path));
    }

    /**
     * This class only holds constants and is not instantiated.
     */
    private DeepTags() {
    }
}
