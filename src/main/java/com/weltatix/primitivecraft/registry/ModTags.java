package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The mod's shared item and block tags. Their contents come from data
 * (data/primitivecraft/tags), so an empty tag matches nothing.
 */
public final class ModTags {

    /** Cordage that lashes a head to a haft. */
    public static final TagKey<Item> BINDINGS = TagKey.create(
            Registries.ITEM, PrimitiveCraft.id("bindings"));

    /** Every club of the tool sets. */
    public static final TagKey<Item> CLUBS = TagKey.create(
            Registries.ITEM, PrimitiveCraft.id("clubs"));

    /** What mammoths eat and breed with. */
    public static final TagKey<Item> MAMMOTH_FOOD = TagKey.create(
            Registries.ITEM, PrimitiveCraft.id("mammoth_food"));

    /** Ground blocks mammoths and the other ice-age beasts may spawn on. */
    public static final TagKey<Block> MAMMOTH_SPAWNABLE_ON = TagKey.create(
            Registries.BLOCK, PrimitiveCraft.id("mammoth_spawnable_on"));

    /**
     * Holds keys only. Creating a key never checks the data, so a misspelt path gives a tag that
     * is always empty.
     */
    private ModTags() {
    }
}
