// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Spills the stack as item entities in random pieces of 10-30, scattered a little around (x, y, z). */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        double size = 0.25;
        double half = size / 2;
        double px = Math.floor(x) + random.nextDouble() * (1.0 - size) + half;
        double py = Math.floor(y) + random.nextDouble() * (1.0 - size);
        double pz = Math.floor(z) + random.nextDouble() * (1.0 - size) + half;
        while (!stack.isEmpty()) {
            ItemStack piece = stack.split(random.nextInt(21) + 10);
            ItemEntity item = new ItemEntity(level, px, py, pz, piece,
                    random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
            level.addFreshEntity(item);
        }
    }
}
