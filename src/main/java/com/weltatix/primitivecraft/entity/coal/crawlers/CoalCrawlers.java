/*
 * Builds the crawler family's registry keys under the mod's namespace: five entity-type tags, one
 * block tag, two item tags and one damage-type key. It also offers two checks used against these
 * tags. isBigHunter tests a living entity against the big-hunter tag. onGround tests the block
 * beneath a position against the walkable-ground tag.
 */
package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

/**
 * Shared tags, keys and predicates of the Coal Forest Below crawlers. The
 * entities themselves are registered in {@link ModCoalCrawlers}.
 */
public final class CoalCrawlers {
    /**
     * Every entity tag goes through here, so all of them share the mod's namespace and only differ
     * by path.
     */
    private static TagKey<EntityType<?>> entityTag(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(name));
    }

    public static final TagKey<EntityType<?>> INSECTS = entityTag("coal_forest_insects");
    public static final TagKey<EntityType<?>> SMALL_PREY = entityTag("coal_forest_small_prey");
    public static final TagKey<EntityType<?>> SMALL_HUNTERS = entityTag("coal_forest_small_hunters");
    public static final TagKey<EntityType<?>> BIG_HUNTERS = entityTag("coal_forest_big_hunters");
    public static final TagKey<EntityType<?>> EOPHRYNUS_PREY = entityTag("eophrynus_prey");
    /** Surfaces the family walks on. */
    public static final TagKey<Block> GROUND = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("coal_crawlers_ground"));
    public static final TagKey<Item> ROACHOID_FOOD = TagKey.create(Registries.ITEM, PrimitiveCraft.id("roachoid_food"));
    public static final TagKey<Item> EUPHOBERIA_FOOD = TagKey.create(Registries.ITEM, PrimitiveCraft.id("euphoberia_food"));
    /** Damage type of the euphoberia's spines. */
    public static final ResourceKey<DamageType> SPINES = ResourceKey.create(Registries.DAMAGE_TYPE,
            PrimitiveCraft.id("euphoberia_spines"));

    /** A living big hunter; creative and spectator players never count. */
    public static boolean isBigHunter(LivingEntity entity) {
        // The player test comes last, so a creative or spectator player fails even when tagged as
        // a big hunter; non-player entities only need to be alive and tagged.
        return entity.isAlive() && entity.is(BIG_HUNTERS)
                && !(entity instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    /**
     * Pos is taken as the feet cell and the check reads the block one below it; for example, feet
     * at y 64 test the block at y 63 against GROUND.
     */
    public static boolean onGround(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos.below()).is(GROUND);
    }

    private CoalCrawlers() {
    }
}
