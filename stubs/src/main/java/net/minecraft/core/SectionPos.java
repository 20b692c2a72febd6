// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

/** A 16x16x16 section position. */
public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static int sectionRelative(int block) {
        return block & 15;
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return getX() << 4;
    }

    public int minBlockY() {
        return getY() << 4;
    }

    public int minBlockZ() {
        return getZ() << 4;
    }

    public int maxBlockX() {
        return (getX() << 4) + 15;
    }

    public int maxBlockY() {
        return (getY() << 4) + 15;
    }

    public int maxBlockZ() {
        return (getZ() << 4) + 15;
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }

    public BlockPos center() {
        return origin().offset(8, 8, 8);
    }
}
