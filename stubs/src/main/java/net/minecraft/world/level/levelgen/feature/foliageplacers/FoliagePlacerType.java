// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.mojang.serialization.MapCodec;

public class FoliagePlacerType<P extends FoliagePlacer> {
    /** The vanilla type that data files name. */
    public static final FoliagePlacerType<DarkOakFoliagePlacer> DARK_OAK_FOLIAGE_PLACER = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<FoliagePlacerType<?>>forKey(net.minecraft.core.registries.Registries.FOLIAGE_PLACER_TYPE), "dark_oak_foliage_placer", new FoliagePlacerType<>(DarkOakFoliagePlacer.CODEC));
    private final MapCodec<P> codec;

    public FoliagePlacerType(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> codec() {
        return codec;
    }
}
