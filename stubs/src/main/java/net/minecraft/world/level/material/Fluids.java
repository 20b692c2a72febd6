// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

/** The vanilla fluids, registered under their ids. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(false, 0, () -> null));
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false, 5, () -> Blocks.WATER));
    public static final Fluid WATER = register("water", new Fluid(true, 5, () -> Blocks.WATER));
    /**
     * Lava's delay here is always 30 ticks, but in the game lava flows faster in the Nether, where
     * its delay is shorter.
     */
    public static final Fluid FLOWING_LAVA = register("flowing_lava", new Fluid(false, 30, () -> Blocks.LAVA));
    public static final Fluid LAVA = register("lava", new Fluid(true, 30, () -> Blocks.LAVA));

    static {
        WATER.pair(WATER, FLOWING_WATER);
        FLOWING_WATER.pair(WATER, FLOWING_WATER);
        LAVA.pair(LAVA, FLOWING_LAVA);
        FLOWING_LAVA.pair(LAVA, FLOWING_LAVA);
    }

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
