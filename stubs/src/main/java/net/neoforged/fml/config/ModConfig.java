// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A registered config: its type, spec and file name (in the config folder of the game directory). */
public record ModConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    /**
     * Reads config/FILE (TOML) into the spec: values that are missing, of the wrong type or out of
     * range take their defaults. The file is written when it was absent or something was corrected.
     */
    public void load() {
        // Every type reads config/ here, while NeoForge reads SERVER configs per world, from
        // serverconfig.
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            boolean absent = Files.notExists(file);
            if (!absent) {
                config.load();
            }
            if (spec.load(config) || absent) {
                Files.createDirectories(file.getParent());
                config.save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }
}
