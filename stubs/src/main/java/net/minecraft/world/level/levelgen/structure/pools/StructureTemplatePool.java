// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/** A pool of templates a jigsaw picks from (the stand-in keeps the template ids). */
public class StructureTemplatePool {
    private final List<Identifier> templates;

    public StructureTemplatePool(List<Identifier> templates) {
        this.templates = List.copyOf(templates);
    }

    public List<Identifier> templates() {
        return templates;
    }

    public Identifier getRandomTemplate(RandomSource random) {
        return templates.get(random.nextInt(templates.size()));
    }

    public int size() {
        return templates.size();
    }
}
