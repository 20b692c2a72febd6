// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A height given as absolute, above the bottom or below the top: {"absolute": y}, {"above_bottom": n}, {"below_top": n}. */
public record VerticalAnchor(String kind, int value) {
    /**
     * Any int is read here. Minecraft bounds each value to the dimension type's y limits.
     */
    public static final Codec<VerticalAnchor> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT).comapFlatMap(map -> {
        if (map.size() != 1) {
            return DataResult.<VerticalAnchor>error(() -> "Not a vertical anchor: " + map);
        }
        var e = map.entrySet().iterator().next();
        if (!e.getKey().equals("absolute") && !e.getKey().equals("above_bottom") && !e.getKey().equals("below_top")) {
            return DataResult.<VerticalAnchor>error(() -> "Unknown vertical anchor " + e.getKey());
        }
        return DataResult.success(new VerticalAnchor(e.getKey(), e.getValue()));
    }, anchor -> java.util.Map.of(anchor.kind, anchor.value));

    public static VerticalAnchor absolute(int y) {
        return new VerticalAnchor("absolute", y);
    }

    public static VerticalAnchor aboveBottom(int n) {
        return new VerticalAnchor("above_bottom", n);
    }

    public static VerticalAnchor belowTop(int n) {
        return new VerticalAnchor("below_top", n);
    }

    public static VerticalAnchor bottom() {
        return aboveBottom(0);
    }

    public static VerticalAnchor top() {
        return belowTop(0);
    }

    /** The y this anchor names in the context's bounds. */
    public int resolveY(WorldGenerationContext context) {
        return switch (kind) {
            case "above_bottom" -> context.getMinGenY() + value;
            case "below_top" -> context.getMinGenY() + context.getGenDepth() - 1 - value;
            default -> value;
        };
    }
}
