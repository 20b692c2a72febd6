// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * A texture atlas. No images are stitched in the stand-in: each sprite asked for gets the next
 * cell of a 16 x 16 grid, and the same name always gives the same sprite.
 */
public class TextureAtlas {
    private static final int GRID = 16;
    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public TextureAtlasSprite getSprite(Identifier name) {
        // An unknown name gets a new cell here, not Minecraft's missing sprite.
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size() % (GRID * GRID);
            float u = (i % GRID) / (float) GRID;
            float v = (i / GRID) / (float) GRID;
            return new TextureAtlasSprite(n, u, u + 1.0F / GRID, v, v + 1.0F / GRID);
        });
    }
}
