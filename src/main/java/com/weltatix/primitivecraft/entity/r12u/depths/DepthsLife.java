package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Biome and layer lookups for the depths: whether a position is in the
 * depths, and which cave layer it belongs to.
 */
public final class DepthsLife {

    public static final TagKey<Biome> ANCESTRAL_DEPTHS =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_ancestral_depths"));

    public static final TagKey<Biome> DEN_WARRENS =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_den_warrens"));

    public static final TagKey<Biome> ROOT_HOLLOWS =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_root_hollows"));

    public static final TagKey<Biome> GLACIER_CAVES =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_glacier_caves"));

    /** Our own depths rock, counted as natural rock by the builders. */
    public static final TagKey<Block> OUR_ROCK =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r10_depths_rock"));

    /** When set, forces {@link #inDepths} to this answer regardless of biome. */
    public static volatile Boolean depthsOverride;

    public static boolean inDepths(LevelReader level, BlockPos pos) {
        // The field is read into a local once so that a concurrent change cannot fall between the
        // null check and its use.
        Boolean o = depthsOverride;
        return o != null ? o : level.getBiome(pos).is(ANCESTRAL_DEPTHS);
    }

    /**
     * Names the cave layer of a biome: one of our four layer tags, else the
     * vanilla cave biome's own path, else "surface".
     */
    public static String layer(Holder<Biome> biome) {
        // The order of these checks decides the answer for a biome that carries more than one
        // layer tag.
        if (biome.is(ANCESTRAL_DEPTHS)) return "ancestral_depths";
        if (biome.is(DEN_WARRENS)) return "den_warrens";
        if (biome.is(ROOT_HOLLOWS)) return "root_hollows";
        if (biome.is(GLACIER_CAVES)) return "glacier_caves";
        // The vanilla cave paths are compared without their namespace, so any biome whose path is
        // one of these three names matches. Anything else, including a biome with no key, is named
        // "surface".
        return biome.unwrapKey()
                .map(k -> k.identifier().getPath())
                .filter(p -> p.equals("dripstone_caves")
                        || p.equals("deep_dark") || p.equals("lush_caves"))
                .orElse("surface");
    }

    public static String layer(LevelReader level, BlockPos pos) {
        return layer(level.getBiome(pos));
    }

    private DepthsLife() {}
}
