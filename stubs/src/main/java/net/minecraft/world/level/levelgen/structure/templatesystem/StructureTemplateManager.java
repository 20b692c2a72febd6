// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/** The templates of the server by id. Templates are not read from data files: only those put in exist. */
public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> get(Identifier id) {
        return Optional.ofNullable(templates.get(id));
    }

    /** The template under the id, made empty if there is none yet. */
    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }
}
