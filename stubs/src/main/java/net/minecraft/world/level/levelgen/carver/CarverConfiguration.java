// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.carver;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/** A carver's configuration; the stand-in keeps the set of blocks it may carve through. */
public class CarverConfiguration {
    /** The stand-in reads only "replaceable" (other carver fields in data are ignored). */
    public static final MapCodec<CarverConfiguration> CODEC = RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("replaceable")
            .xmap(CarverConfiguration::new, c -> c.replaceable);
    public final HolderSet<Block> replaceable;

    public CarverConfiguration(HolderSet<Block> replaceable) {
        this.replaceable = replaceable;
    }
}
