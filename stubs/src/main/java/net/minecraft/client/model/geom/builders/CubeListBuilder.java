// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;

/** Collects boxes with their texture offset, mirror flag and drawn faces. */
public class CubeListBuilder {
    /** One box as defined: origin and size in model pixels, texture offset, faces drawn (null: all six). */
    public record CubeDefinition(float x, float y, float z, float width, float height, float depth,
                                 int u, int v, boolean mirror, Set<Direction> faces) {
    }

    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int u;
    private int v;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes.add(new CubeDefinition(x, y, z, width, height, depth, u, v, mirror, null));
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
                                  Set<Direction> faces) {
        cubes.add(new CubeDefinition(x, y, z, width, height, depth, u, v, mirror, Set.copyOf(faces)));
        return this;
    }

    List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
