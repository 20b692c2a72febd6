/*
 * Declares the mod's entity-type, biome and item tag keys, each under the namespace
 * PrimitiveCraft.id supplies, and answers entity-type membership checks. Membership comes from tag
 * data loaded with data packs, so a key with no tag file matches nothing. HerdsTable uses BIG and
 * SHADOWERS to decide which big-tier rows from extra files join the herd table.
 */
package com.weltatix.primitivecraft.entity.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;

/**
 * Entity type, biome and item tags used by the herds module.
 */
public final class HerdsTags {

    public static final TagKey<EntityType<?>> BIG = entity("r12_herds_big");
    public static final TagKey<EntityType<?>> COLUMN = entity("r12_herds_column");
    public static final TagKey<EntityType<?>> PREY = entity("r12_herd_prey");
    public static final TagKey<EntityType<?>> SHADOWERS = entity("r12_herd_shadowers");
    public static final TagKey<EntityType<?>> SCAVENGERS = entity("r12_herd_scavengers");
    public static final TagKey<EntityType<?>> LEAVE_CARCASS = entity("r12_herds_leave_carcass");
    public static final TagKey<EntityType<?>> TUSKED = entity("r12_herds_tusked");
    public static final TagKey<EntityType<?>> MIGRANTS = entity("r12_herds_migrants");
    public static final TagKey<Biome> ROAM = biome("r12_herds_roam");
    public static final TagKey<Biome> DUSTY = biome("r12_herds_dusty");
    public static final TagKey<Biome> POPULATION = biome("r12_herds_population");

    public static final TagKey<Item> WILD_HORSE_FOOD = item("r12_wild_horse_food");
    public static final TagKey<Item> REINDEER_FOOD = item("r12_reindeer_food");
    public static final TagKey<Item> SAIGA_FOOD = item("r12_saiga_food");

    /**
     * Checks through the type's built-in registry holder, whose tag set is filled once tags are
     * bound.
     */
    public static boolean is(EntityType<?> type, TagKey<EntityType<?>> tag) {
        return type.builtInRegistryHolder().is(tag);
    }

    /**
     * Applies the same check to a live entity by way of its type.
     */
    public static boolean is(Entity entity, TagKey<EntityType<?>> tag) {
        return entity.getType().builtInRegistryHolder().is(tag);
    }

    /**
     * These helpers differ only in the registry key, so each tag id resolves against its own
     * registry.
     */
    private static TagKey<EntityType<?>> entity(String path) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(path));
    }

    private static TagKey<Biome> biome(String path) {
        return TagKey.create(Registries.BIOME, PrimitiveCraft.id(path));
    }

    private static TagKey<Item> item(String path) {
        return TagKey.create(Registries.ITEM, PrimitiveCraft.id(path));
    }

    private HerdsTags() {
    }
}
