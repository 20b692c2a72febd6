// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.packs.repository;

/** Where a pack comes from. */
public interface PackSource {
    PackSource DEFAULT = () -> false;
    PackSource BUILT_IN = () -> true;

    boolean shouldAddAutomatically();
}
