// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.commands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

/** /fillbiome: sets the biome of every 4x4x4 cell the box touches. */
public final class FillBiomeCommand {
    private FillBiomeCommand() {
    }

    /** Returns how many biome cells were set. */
    public static int fill(ServerLevel level, BlockPos from, BlockPos to, Holder<Biome> biome) {
        // There is no volume limit or loaded-chunk check here; the host refuses oversized or
        // unloaded boxes.
        int x0 = QuartPos.fromBlock(Math.min(from.getX(), to.getX()));
        int y0 = QuartPos.fromBlock(Math.min(from.getY(), to.getY()));
        int z0 = QuartPos.fromBlock(Math.min(from.getZ(), to.getZ()));
        int x1 = QuartPos.fromBlock(Math.max(from.getX(), to.getX()));
        int y1 = QuartPos.fromBlock(Math.max(from.getY(), to.getY()));
        int z1 = QuartPos.fromBlock(Math.max(from.getZ(), to.getZ()));
        int count = 0;
        for (int qx = x0; qx <= x1; qx++) {
            for (int qy = y0; qy <= y1; qy++) {
                for (int qz = z0; qz <= z1; qz++) {
                    level.setBiome(new BlockPos(QuartPos.toBlock(qx), QuartPos.toBlock(qy), QuartPos.toBlock(qz)), biome);
                    count++;
                }
            }
        }
        return count;
    }
}
