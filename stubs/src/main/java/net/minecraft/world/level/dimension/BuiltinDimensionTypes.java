// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.dimension;

import java.util.Optional;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla dimension type keys. */
public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION_TYPE, Identifier.withDefaultNamespace("overworld"));

    static {
        // Registers a fixed overworld type when this class loads; Minecraft's class holds only
        // keys, with no registration.
        Registry.register(MappedRegistry.<DimensionType>forKey(Registries.DIMENSION_TYPE), OVERWORLD,
                new DimensionType(true, false, 1.0, -64, 384, 384, Optional.of(Registry.registerForHolder(
                        MappedRegistry.<net.minecraft.world.clock.WorldClock>forKey(Registries.WORLD_CLOCK),
                        Identifier.withDefaultNamespace("overworld"), new net.minecraft.world.clock.WorldClock()))));
    }

    private BuiltinDimensionTypes() {
    }
}
