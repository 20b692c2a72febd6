// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

/** The vanilla Fluid tags the mod names, filled with the vanilla ids (a "#" entry is another tag). */
public final class FluidTags {
    private FluidTags() {
    }

    public static final TagKey<Fluid> LAVA = create("lava");
    public static final TagKey<Fluid> WATER = create("water");

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
    }

    static {
        // Fixed here; real tags come from data packs.
        MappedRegistry<Fluid> registry = MappedRegistry.forKey(Registries.FLUID);
        registry.addToTag(LAVA, "lava", "flowing_lava");
        registry.addToTag(WATER, "water", "flowing_water");
    }
}
