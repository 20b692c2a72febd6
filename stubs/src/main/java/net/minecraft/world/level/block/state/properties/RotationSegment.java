// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.state.properties;

/** Rotation in sixteenths of a turn, as skulls and banners keep it. */
public final class RotationSegment {
    private RotationSegment() {
    }

    public static int convertToSegment(float yawDegrees) {
        return Math.floorMod(Math.round(yawDegrees / 22.5F), 16);
    }
}
