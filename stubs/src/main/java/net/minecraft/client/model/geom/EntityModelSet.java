// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The baked layer definitions; each bake gives a fresh part tree. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> layers;

    public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> layers) {
        this.layers = new LinkedHashMap<>(layers);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition def = layers.get(location);
        if (def == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return def.bakeRoot();
    }
}
