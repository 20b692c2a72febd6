// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Where the view is and where it looks (yaw/pitch in degrees, as entities). No window: it stays where it is set. */
public class Camera {
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forward = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Turns the camera; its forward and left vectors follow. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
        rotation.transform(0.0F, 0.0F, 1.0F, forward);
        rotation.transform(1.0F, 0.0F, 0.0F, left);
    }

    public Vec3 position() {
        return position;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3fc forwardVector() {
        return forward;
    }

    public Vector3fc leftVector() {
        return left;
    }
}
