package com.weltatix.primitivecraft.tribe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * The lands the tribesfolk live in, each tied to a villager type.
 *
 * <p>The biome -> land mapping checks the mod's own per-land tags first, then the vanilla and
 * common biome tags; caves and non-overworld biomes are no land at all.
 */
public enum TribeLand implements StringRepresentable {
    STEPPE,     // open overworld country
    TUNDRA,     // snow and ice
    BOREAL,     // taiga and forest
    WETLAND,    // swamp and rivers
    COAST,      // beach, ocean and mushroom fields
    REFUGE,     // jungle
    MOUNTAIN;   // peaks and windswept high ground

    public static final Codec<TribeLand> CODEC = StringRepresentable.fromEnum(TribeLand::values);
    /**
     * Sends the ordinal, so client and server must share this constant order; reordering or
     * inserting constants changes what each id means on the wire.
     */
    public static final StreamCodec<ByteBuf, TribeLand> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> values()[i], Enum::ordinal);

    /** The villager type this land's people wear; coast and mountain use the mod's own types. */
    public ResourceKey<VillagerType> villagerType() {
        // The switch is exhaustive over the constants, so a new land fails to compile until it is
        // given a type here.
        return switch (this) {
            case STEPPE -> VillagerType.PLAINS;
            case TUNDRA -> VillagerType.SNOW;
            case BOREAL -> VillagerType.TAIGA;
            case WETLAND -> VillagerType.SWAMP;
            case COAST -> COAST_TYPE;
            case REFUGE -> VillagerType.JUNGLE;
            case MOUNTAIN -> MOUNTAIN_TYPE;
        };
    }

    /**
     * Inverse of villagerType(); any type not listed, including plains and unknown types, falls
     * back to STEPPE.
     */
    public static TribeLand ofVillagerType(Holder<VillagerType> type) {
        if (type.is(VillagerType.SNOW)) return TUNDRA;
        if (type.is(VillagerType.TAIGA)) return BOREAL;
        if (type.is(VillagerType.SWAMP)) return WETLAND;
        if (type.is(VillagerType.JUNGLE)) return REFUGE;
        if (type.is(COAST_TYPE)) return COAST;
        if (type.is(MOUNTAIN_TYPE)) return MOUNTAIN;
        return STEPPE;
    }

    /** The id of the mod's coast villager type. */
    public static final ResourceKey<VillagerType> COAST_TYPE =
            ResourceKey.create(Registries.VILLAGER_TYPE, PrimitiveCraft.id("coast"));

    public static final ResourceKey<VillagerType> MOUNTAIN_TYPE =
            ResourceKey.create(Registries.VILLAGER_TYPE, PrimitiveCraft.id("mountain"));

    /**
     * One tag per land, for example tribe_land/coast for COAST; renaming a constant changes its
     * tag id and its saved name.
     */
    private final TagKey<net.minecraft.world.level.biome.Biome> tag =
            TagKey.create(Registries.BIOME, PrimitiveCraft.id("tribe_land/" + getSerializedName()));

    public TagKey<net.minecraft.world.level.biome.Biome> tag() {
        return tag;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The land a biome holds -- the mod's own tag first (its per-land list), vanilla's after. */
    public static @Nullable TribeLand ofBiome(Holder<net.minecraft.world.level.biome.Biome> biome) {
        // Checked in declaration order, so a biome in several land tags takes the earliest
        // constant.
        for (TribeLand land : values()) {
            if (biome.is(land.tag)) return land;
        }
        // Coast is tested before mountain, so a biome tagged both ocean and mountain counts as
        // coast.
        if (biome.is(BiomeTags.IS_BEACH) || biome.is(BiomeTags.IS_OCEAN)
                || biome.is(BiomeTags.IS_DEEP_OCEAN) || biome.is(Tags.Biomes.IS_MUSHROOM)) {
            return COAST;
        }
        if (biome.is(Tags.Biomes.IS_MOUNTAIN) || biome.is(BiomeTags.IS_MOUNTAIN)
                || biome.is(Tags.Biomes.IS_WINDSWEPT)) {
            return MOUNTAIN; // before the snowy check: snowy peaks still count as mountain
        }
        if (biome.is(Tags.Biomes.IS_JUNGLE) || biome.is(BiomeTags.IS_JUNGLE)) {
            return REFUGE;
        }
        if (biome.is(Tags.Biomes.IS_SWAMP) || biome.is(BiomeTags.IS_RIVER)) {
            return WETLAND;
        }
        if (biome.is(Tags.Biomes.IS_SNOWY) || biome.is(Tags.Biomes.IS_ICY)) {
            return TUNDRA;
        }
        if (biome.is(Tags.Biomes.IS_TAIGA) || biome.is(BiomeTags.IS_FOREST)
                || biome.is(Tags.Biomes.IS_FOREST)) {
            return BOREAL;
        }
        // Caves are tested after the surface tags, so a cave biome that also carries, say, a
        // forest tag still maps to that land.
        if (biome.is(Tags.Biomes.IS_CAVE) || biome.is(Tags.Biomes.IS_UNDERGROUND)) {
            return null; // no land underground
        }
        // Anything outside the overworld tag, such as nether or end biomes, gets no land.
        return biome.is(BiomeTags.IS_OVERWORLD) ? STEPPE : null;
    }

    /**
     * The land at a position. Where the biome there holds no land (a cave, say), the biome at the
     * surface above is read instead; failing both, the steppe.
     */
    public static TribeLand at(LevelReader level, BlockPos pos) {
        TribeLand land = ofBiome(level.getBiome(pos));
        if (land == null) {
            // Only looks upward: if the surface is at or below pos, the first result stands and
            // the steppe fallback applies.
            BlockPos top = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, pos);
            if (top.getY() > pos.getY()) land = ofBiome(level.getBiome(top));
        }
        return land == null ? STEPPE : land;
    }
}
