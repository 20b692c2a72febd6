/*
 * lowercase the existing comment style: maps each cave layer to a biome tag built from its id, and
 * answers by id, by biome holder or by position which layer applies; every lookup scans the
 * constants in declaration order, returns the first match and gives null when none matches.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/** the four cave layer biomes as a tool can see them: their id, their tag, and ready-made questions ("which cave layer is this position in"). */
public enum CaveLayer {
    ROOT_HOLLOWS("root_hollows", false),
    DEN_WARRENS("den_warrens", true),
    ANCESTRAL_DEPTHS("ancestral_depths", true),
    GLACIER_CAVES("glacier_caves", true);

    public final String id;
    public final TagKey<Biome> tag;
    /** false for root hollows. */
    public final boolean directed;

    CaveLayer(String id, boolean directed) {
        this.id = id;
        // the tag id is the layer id with an "is_" prefix in the mod's namespace, so root_hollows
        // gives is_root_hollows.
        this.tag = TagKey.create(Registries.BIOME, PrimitiveCraft.id("is_" + id));
        this.directed = directed;
    }

    /**
     * the match is exact and case-sensitive, so any id outside the four gives null.
     */
    public static @Nullable CaveLayer byId(String id) {
        for (CaveLayer layer : values()) {
            if (layer.id.equals(id)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * when a biome carries several layer tags, the earliest declared constant wins.
     */
    public static @Nullable CaveLayer of(Holder<Biome> biome) {
        for (CaveLayer layer : values()) {
            if (biome.is(layer.tag)) {
                return layer;
            }
        }
        return null;
    }

    public static @Nullable CaveLayer at(Level level, BlockPos pos) {
        return of(level.getBiome(pos));
    }

    /**
     * this tests only this layer's own tag, so it can be true where at() names an earlier layer
     * for a biome with several tags.
     */
    public boolean contains(Level level, BlockPos pos) {
        return level.getBiome(pos).is(tag);
    }
}
