/*
 * Tag keys in the mod's namespace for the den_warrens biome, lured and immune entity types,
 * slime-mould food items, carrion, dung and plantable ground blocks. Two predicates test an entity
 * against them.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public final class Traps2Tags {

  /**
   * Unlike the other keys, this path has no "traps2/" prefix.
   */
  public static final TagKey<Biome> DEN_WARRENS = TagKey.create(Registries.BIOME,
      PrimitiveCraft.id("is_den_warrens"));

  public static final TagKey<EntityType<?>> STINKHORN_LURED = entity("traps2/stinkhorn_lured");

  public static final TagKey<EntityType<?>> IMMUNE = entity("traps2/immune");

  public static final TagKey<Item> SLIME_FOOD = TagKey.create(Registries.ITEM,
      PrimitiveCraft.id("traps2/slime_mould_food"));

  public static final TagKey<Block> CARRION = block("traps2/carrion");

  public static final TagKey<Block> DUNG = block("traps2/dung");

  /** Blocks a seed item can plant onto. */
  public static final TagKey<Block> GROUND = block("traps2/ground");

  /** Entity tag that also counts as lured. */
  public static final String DIRECTOR_SCAVENGER = "primitivecraft.cave_life.scavenger";

  private static TagKey<EntityType<?>> entity(String path) {
    return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(path));
  }

  private static TagKey<Block> block(String path) {
    return TagKey.create(Registries.BLOCK, PrimitiveCraft.id(path));
  }

  /** Lured by entity type tag or by the scavenger entity tag. */
  public static boolean lured(Entity entity) {
    // Either test alone is enough. The second checks the entity's string tags, not a registry tag.
    return entity.typeHolder().is(Traps2Tags.STINKHORN_LURED)
        || entity.entityTags().contains(DIRECTOR_SCAVENGER);
  }

  public static boolean immune(Entity entity) {
    // Only the entity type tag is consulted here. There is no string-tag fallback, unlike lured.
    return entity.typeHolder().is(IMMUNE);
  }

  private Traps2Tags() {
  }
}
