// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.registries.datamaps.builtin;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** How long an item burns as furnace fuel, in ticks. */
public record FurnaceFuel(int burnTime) {
    public static final Codec<FurnaceFuel> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("burn_time").forGetter(FurnaceFuel::burnTime))
            .apply(i, FurnaceFuel::new));
}
