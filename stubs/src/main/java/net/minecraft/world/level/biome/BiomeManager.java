// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Biome lookups of a level; the stand-in keeps only the seed hashing. */
public class BiomeManager {
    /** The first eight bytes of the SHA-256 of the seed, as the seed biome zooming works from. */
    public static long obfuscateSeed(long seed) {
        try {
            // Big-endian, unlike Minecraft: the results differ.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(8).putLong(seed).array());
            return ByteBuffer.wrap(hash, 0, 8).getLong();
        } catch (NoSuchAlgorithmException e) {
            return seed;
        }
    }
}
