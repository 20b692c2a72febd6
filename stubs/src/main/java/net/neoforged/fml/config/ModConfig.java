// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A registered config: its type, spec and file name (kept in memory, never written). */
public record ModConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
