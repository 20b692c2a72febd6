// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.phys;

/** A 2D float vector (e.g. a rotation: x = pitch, y = yaw). */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);

    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2 add(Vec2 o) {
        return new Vec2(x + o.x, y + o.y);
    }

    public Vec2 scale(float f) {
        return new Vec2(x * f, y * f);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The host's Vec2 has only equals(Vec2) and no hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Vec2 v && v.x == x && v.y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }
}
