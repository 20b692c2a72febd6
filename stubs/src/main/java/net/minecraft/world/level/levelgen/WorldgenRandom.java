// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** A random source that world generation reseeds per chunk, decoration or feature. */
public class WorldgenRandom implements RandomSource {
    private final RandomSource source;

    public WorldgenRandom(RandomSource source) {
        this.source = source;
    }

    /** Seeds from the world seed, a region's coordinates and a salt (structure placement). */
    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed(regionX * 341873128712L + regionZ * 132897987541L + levelSeed + salt);
    }

    /** Seeds from the world seed and a chunk's coordinates. */
    public void setLargeFeatureSeed(long levelSeed, int chunkX, int chunkZ) {
        setSeed(levelSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed(chunkX * a ^ chunkZ * b ^ levelSeed);
    }

    @Override
    public RandomSource fork() {
        return source.fork();
    }

    @Override
    public void setSeed(long seed) {
        source.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return source.nextInt();
    }

    /**
     * The host derives each draw here from the source's int bits; this stub passes every call
     * straight through.
     */
    @Override
    public int nextInt(int bound) {
        return source.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return source.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return source.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return source.nextFloat();
    }

    @Override
    public double nextDouble() {
        return source.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return source.nextGaussian();
    }
}
