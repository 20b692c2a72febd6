// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.List;

/** The pattern layers on a banner or shield (kept as their pattern ids and colours). */
public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    /** One layer: a pattern id and a dye colour. */
    public record Layer(String pattern, net.minecraft.world.item.DyeColor color) {
    }
}
