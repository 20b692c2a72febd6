// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Grows a structure from a start pool. Jigsaw connection is not rebuilt: the stand-in places one template of
 * the start pool at the position, and says whether anything was placed.
 */
public class JigsawPlacement {
    /**
     * This stub ignores target, maxDepth and keepJigsaws, which the game uses while growing.
     */
    public static boolean generateJigsaw(ServerLevel level, Holder<StructureTemplatePool> startPool, Identifier target, int maxDepth,
            BlockPos pos, boolean keepJigsaws) {
        StructureTemplatePool pool = startPool.value();
        if (pool.size() == 0) {
            return false;
        }
        Identifier id = pool.getRandomTemplate(level.getRandom());
        Optional<StructureTemplate> template = level.getServer().getStructureManager().get(id);
        return template.isPresent()
                && template.get().placeInWorld(level, pos, pos, new StructurePlaceSettings(), level.getRandom(), 2);
    }
}
