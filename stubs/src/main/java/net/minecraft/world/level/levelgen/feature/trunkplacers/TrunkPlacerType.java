// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.trunkplacers;

import com.mojang.serialization.MapCodec;

public class TrunkPlacerType<P extends TrunkPlacer> {
    /** The vanilla type that data files name. */
    public static final TrunkPlacerType<DarkOakTrunkPlacer> DARK_OAK_TRUNK_PLACER = net.minecraft.core.Registry.register(
            net.minecraft.core.MappedRegistry.<TrunkPlacerType<?>>forKey(net.minecraft.core.registries.Registries.TRUNK_PLACER_TYPE), "dark_oak_trunk_placer", new TrunkPlacerType<>(DarkOakTrunkPlacer.CODEC));
    private final MapCodec<P> codec;

    public TrunkPlacerType(MapCodec<P> codec) {
        this.codec = codec;
    }

    public MapCodec<P> codec() {
        return codec;
    }
}
