// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom;

/** A part's pivot (in model pixels), rotation (radians) and scale. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot,
                       float xScale, float yScale, float zScale) {
    public static final PartPose ZERO = offsetAndRotation(0, 0, 0, 0, 0, 0);

    public static PartPose offset(float x, float y, float z) {
        return offsetAndRotation(x, y, z, 0, 0, 0);
    }

    public static PartPose rotation(float xRot, float yRot, float zRot) {
        return offsetAndRotation(0, 0, 0, xRot, yRot, zRot);
    }

    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot, 1.0F, 1.0F, 1.0F);
    }

    /** The same pose scaled by s, about the model's ground (y = 24, the feet of an entity model). */
    public PartPose scaled(float s) {
        return new PartPose(x * s, 24.0F - (24.0F - y) * s, z * s, xRot, yRot, zRot,
                xScale * s, yScale * s, zScale * s);
    }
}
