// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** What a renderer copies out of an entity before drawing it. */
public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public boolean isInvisible;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public float shadowRadius;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }

    public <T> void setRenderData(ContextKey<T> key, @Nullable T value) {
        if (value == null) {
            renderData.remove(key);
        } else {
            renderData.put(key, value);
        }
    }
}
