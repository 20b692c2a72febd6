// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

public final class EntityEvent {
    public static final byte START_ATTACKING = 4;
    public static final byte TAMING_FAILED = 6;
    public static final byte TAMING_SUCCEEDED = 7;

    private EntityEvent() {
    }
}
