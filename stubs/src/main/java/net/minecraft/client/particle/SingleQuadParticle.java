// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

/** A particle drawn as one textured quad facing the camera. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected abstract Layer getLayer();

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    /** Adds this particle's quad, turned to the camera, to the frame's quads. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf();
        // Always LOOKAT_XYZ here. Minecraft asks the particle's getFacingCameraMode(), which
        // particles may override.
        FacingCameraMode.LOOKAT_XYZ.setRotation(rotation, camera, partialTick);
        float r = oRoll + partialTick * (roll - oRoll);
        if (r != 0.0F) {
            rotation.rotateZ(r);
        }
        float px = (float) (xo + partialTick * (x - xo) - camera.position().x);
        float py = (float) (yo + partialTick * (y - yo) - camera.position().y);
        float pz = (float) (zo + partialTick * (z - zo) - camera.position().z);
        int color = Math.round(alpha * 255.0F) << 24 | Math.round(rCol * 255.0F) << 16
                | Math.round(gCol * 255.0F) << 8 | Math.round(bCol * 255.0F);
        state.add(getLayer(), px, py, pz, rotation.x, rotation.y, rotation.z, rotation.w, quadSize,
                getU0(), getU1(), getV0(), getV1(), color, getLightCoords(partialTick));
    }

    /** How a particle's quads are blended. */
    public enum Layer {
        OPAQUE,
        TRANSLUCENT
    }

    /** How the quad is turned towards the camera. */
    public enum FacingCameraMode {
        LOOKAT_XYZ,
        LOOKAT_Y;

        public void setRotation(Quaternionf rotation, Camera camera, float partialTick) {
            if (this == LOOKAT_XYZ) {
                rotation.set(camera.rotation());
            } else {
                rotation.set(0.0F, camera.rotation().y, 0.0F, camera.rotation().w);
            }
        }
    }
}
