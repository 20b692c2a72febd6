// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;

/** The vanilla layer locations the mod bakes. */
public final class ModelLayers {
    public static final ModelLayerLocation SHIELD = new ModelLayerLocation(Identifier.withDefaultNamespace("shield"), "main");

    private ModelLayers() {
    }

    /** The vanilla layers with their definitions; Minecraft bakes them next to the registered ones. */
    public static Map<ModelLayerLocation, Supplier<LayerDefinition>> vanillaDefinitions() {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> map = new LinkedHashMap<>();
        map.put(SHIELD, ShieldModel::createLayer);
        return map;
    }
}
