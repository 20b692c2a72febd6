// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The registered type of a height provider: its codec. The vanilla types that data files name are registered here. */
public interface HeightProviderType<P extends HeightProvider> {
    /**
     * Vanilla also registers biased_to_bottom, very_biased_to_bottom and weighted_list types.
     */
    HeightProviderType<ConstantHeight> CONSTANT = register("constant", () -> ConstantHeight.CODEC);
    HeightProviderType<UniformHeight> UNIFORM = register("uniform", () -> UniformHeight.CODEC);
    HeightProviderType<TrapezoidHeight> TRAPEZOID = register("trapezoid", () -> TrapezoidHeight.CODEC);

    MapCodec<P> codec();

    private static <P extends HeightProvider> HeightProviderType<P> register(String name, HeightProviderType<P> type) {
        return Registry.register(BuiltInRegistries.HEIGHT_PROVIDER_TYPE, name, type);
    }
}
