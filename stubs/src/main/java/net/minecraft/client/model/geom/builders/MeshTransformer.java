// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom.builders;

@FunctionalInterface
public interface MeshTransformer {
    MeshDefinition apply(MeshDefinition mesh);

    /** Scales the whole mesh, pivots included, keeping its feet on the ground line. */
    static MeshTransformer scaling(float scale) {
        return mesh -> mesh.withRootPose(mesh.getRoot().getPose().scaled(scale));
    }
}
