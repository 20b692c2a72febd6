// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.resources.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/** The texture atlases by id (made on first use; no images are loaded in the stand-in). */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new LinkedHashMap<>();

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        // An unknown id makes a new atlas here, where Minecraft throws.
        return atlases.computeIfAbsent(id, TextureAtlas::new);
    }
}
