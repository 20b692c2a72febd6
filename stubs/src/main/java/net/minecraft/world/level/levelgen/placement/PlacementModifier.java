// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;

/** Turns one position into the positions a feature is placed at. */
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.lazyInitialized(() -> MappedRegistry.<PlacementModifierType<?>>forKey(
            Registries.PLACEMENT_MODIFIER_TYPE).byNameCodec().dispatch(PlacementModifier::type, PlacementModifierType::codec));

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin);

    public abstract PlacementModifierType<?> type();
}
