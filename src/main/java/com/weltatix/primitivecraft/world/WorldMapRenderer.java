package com.weltatix.primitivecraft.world;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.jspecify.annotations.Nullable;

/**
 * Renders biome maps straight from a biome source into PNG files, without generating a chunk:
 * one pixel per sample, each biome in its own colour, water below the sea level tinted and the
 * land hill-shaded from the generator's surface heights. Also holds the small PNG encoder the
 * terrain previews use.
 */
public final class WorldMapRenderer {
    /** The fixed probe height used when no surface heights are sampled: quart 20, block 80. */
    public static final int PROBE_Y = 80;

    /** What a map holds: samples per biome, and the number of samples taken. */
    public record Result(Map<ResourceKey<Biome>, Integer> counts, int samples) {}

    /**
     * Renders the square of half-width {@code radius} round ({@code cx}, {@code cz}) with one
     * pixel every {@code step} blocks, the surface read every {@code heightStep} blocks, into
     * {@code png}; the title goes into the file's text. Missing directories are created.
     */
    public static Result render(BiomeSource source, ChunkGenerator generator, RandomState random, ServerLevel level,
                                int seaLevel, int cx, int cz, int radius, int step, int heightStep,
                                Path png, String title) throws IOException {
        // For example, radius 512 and step 4 give 256 pixels a side, 65536 in all; radius 0 still
        // gives one.
        int side = side(radius, step);
        // Filled only when heightStep is positive; otherwise it stays all zero and is never read.
        int[] heights = new int[side * side];
        ResourceKey<Biome>[] biomes = sampleBiomes(source, generator, random, level, cx, cz, radius, step,
                heights, heightStep);
        // Insertion order keeps biomes in the order first met, scanning row by row from the
        // north-west.
        Map<ResourceKey<Biome>, Integer> counts = new LinkedHashMap<>();
        int[] px = new int[side * side];
        for (int i = 0; i < px.length; i++) {
            ResourceKey<Biome> biome = biomes[i];
            counts.merge(biome, 1, Integer::sum);
            int c = colour(biome);
            int h = heights[i];
            if (heightStep <= 0) {
                // Without surface heights the map is flat biome colour.
                px[i] = c;
                continue;
            }
            if (h < seaLevel) {
                // Below the sea the water shows, darker the deeper: 0.45 of the way to water at the
                // shore, all of it 40 blocks down.
                double depth = Math.min(1.0, 0.45 + (seaLevel - h) / 40.0 * 0.55);
                c = mix(c, 0x3F76E4, depth);
            } else {
                // Land is lit from the north-west: a rise towards the south-east brightens.
                int z = i / side;
                int x = i % side;
                // The previous row is the northern one; on the top row and left column the
                // sample's own height stands in, so that side adds no relief.
                int north = z > 0 ? heights[i - side] : h;
                int west = x > 0 ? heights[i - 1] : h;
                double relief = (h - north) + (h - west);
                // Each block of rise adds 3%, held to 0.6..1.3: a rise of 10 gives 1.3, a drop of
                // 14 gives 0.58, raised to 0.6.
                c = shade(c, Math.max(0.6, Math.min(1.3, 1.0 + relief * 0.03)));
            }
            px[i] = c;
        }
        // Made absolute so a bare file name still has a parent directory to create.
        Path parent = png.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.write(png, encode(side, side, px, title));
        return new Result(counts, px.length);
    }

    /**
     * The biome at every sample of the square of half-width {@code radius} round ({@code cx},
     * {@code cz}), every {@code step} blocks, row by row from the north-west corner. With a
     * {@code heights} array and a positive {@code heightStep}, the generator's surface height is
     * read every {@code heightStep} blocks and written for each sample, and each biome is taken
     * just under the surface or the sea level, whichever is higher; otherwise every biome is
     * taken at {@link #PROBE_Y}.
     */
    @SuppressWarnings("unchecked")
    public static ResourceKey<Biome>[] sampleBiomes(BiomeSource source, ChunkGenerator generator, RandomState random,
                                                    ServerLevel level, int cx, int cz, int radius, int step,
                                                    @Nullable int[] heights, int heightStep) {
        int side = side(radius, step);
        int x0 = cx - radius;
        int z0 = cz - radius;
        boolean surface = heights != null && heightStep > 0;
        // The surface is read on its own, coarser grid and looked up by nearest point, because
        // each height costs a column of noise.
        Map<Long, Integer> columns = new java.util.HashMap<>();
        Climate.Sampler sampler = random.sampler();
        ResourceKey<Biome>[] out = new ResourceKey[side * side];
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                int bx = x0 + x * step;
                int bz = z0 + z * step;
                int y = PROBE_Y;
                if (surface) {
                    // Rounds to the nearest multiple of heightStep; with 8, block 13 goes to 16,
                    // -3 to 0 and -5 to -8. floorDiv keeps negatives rounding the same way.
                    int hx = Math.floorDiv(bx + heightStep / 2, heightStep) * heightStep;
                    int hz = Math.floorDiv(bz + heightStep / 2, heightStep) * heightStep;
                    // hx fills the high 32 bits and hz the low; the mask stops a negative hz from
                    // flipping hx's bits.
                    int h = columns.computeIfAbsent(((long) hx << 32) ^ (hz & 0xFFFFFFFFL),
                            k -> generator.getBaseHeight(hx, hz, Heightmap.Types.OCEAN_FLOOR_WG, level, random));
                    heights[z * side + x] = h;
                    // One block under the higher of surface and sea, so ocean samples read the
                    // biome at the water's top.
                    y = Math.max(h, level.getSeaLevel()) - 1;
                }
                // Noise biomes take quart coordinates; the arithmetic shift floors, so block -1
                // falls in quart -1.
                Holder<Biome> biome = source.getNoiseBiome(bx >> 2, y >> 2, bz >> 2, sampler);
                // Direct holders have no key; none of the sources the mod samples hand those out.
                out[z * side + x] = biome.unwrapKey().orElseThrow();
            }
        }
        return out;
    }

    /** Samples per side of a square of half-width {@code radius} every {@code step} blocks. */
    private static int side(int radius, int step) {
        // Integer division drops the remainder: radius 100, step 3 give 66, short of the far edge.
        // A step of zero or less counts as 1.
        return Math.max(1, 2 * radius / Math.max(1, step));
    }

    /**
     * A colour per biome, from the hash of its id: the same biome always gets the same colour,
     * spread round the hue wheel at a fixed saturation and brightness.
     */
    private static int colour(ResourceKey<Biome> biome) {
        int hash = biome.identifier().toString().hashCode();
        // Bits 8 to 23 give a hue below 1; the low six bits give a saturation of 0.45 to 0.75.
        float hue = ((hash >>> 8) & 0xFFFF) / 65536.0f;
        float sat = 0.45f + (hash & 0x3F) / 63.0f * 0.3f;
        return hsb(hue, sat, 0.8f);
    }

    /** Hue, saturation and brightness in 0..1 to 0xRRGGBB. */
    private static int hsb(float hue, float sat, float bright) {
        // The sector is 0..5; the default branch covers 5 and a float rounding up to 6.
        float h = (hue - (float) Math.floor(hue)) * 6.0f;
        int sector = (int) h;
        float f = h - sector;
        float p = bright * (1 - sat);
        float q = bright * (1 - sat * f);
        float t = bright * (1 - sat * (1 - f));
        float r, g, b;
        switch (sector) {
            case 0 -> { r = bright; g = t; b = p; }
            case 1 -> { r = q; g = bright; b = p; }
            case 2 -> { r = p; g = bright; b = t; }
            case 3 -> { r = p; g = q; b = bright; }
            case 4 -> { r = t; g = p; b = bright; }
            default -> { r = bright; g = p; b = q; }
        }
        // Adding 0.5 before the cast rounds each channel to the nearest step.
        return ((int) (r * 255 + 0.5f) << 16) | ((int) (g * 255 + 0.5f) << 8) | (int) (b * 255 + 0.5f);
    }

    private static int shade(int rgb, double f) {
        // A factor over 1 can pass 255, so each channel is clamped.
        int r = (int) Math.max(0, Math.min(255, ((rgb >> 16) & 0xFF) * f));
        int g = (int) Math.max(0, Math.min(255, ((rgb >> 8) & 0xFF) * f));
        int b = (int) Math.max(0, Math.min(255, (rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }

    private static int mix(int a, int b, double t) {
        // t of 0 gives a, t of 1 gives b.
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int blue = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | blue;
    }

    // ── PNG ─────────────────────────────────────────────────────────────────────

    /**
     * A PNG of {@code w} by {@code h} pixels, row-major from the top-left. Each int is a colour as
     * 0xRRGGBB; the top byte is ignored, so the image is opaque RGB.
     */
    public static byte[] encodePng(int w, int h, int[] argb) {
        return encode(w, h, argb, null);
    }

    private static byte[] encode(int w, int h, int[] argb, @Nullable String title) {
        // Every row starts with filter byte 0 (none), then three bytes per pixel.
        byte[] raw = new byte[h * (1 + w * 3)];
        int o = 0;
        for (int y = 0; y < h; y++) {
            raw[o++] = 0;
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                // The byte cast keeps the low eight bits, so the top byte of each int is dropped.
                raw[o++] = (byte) (c >> 16);
                raw[o++] = (byte) (c >> 8);
                raw[o++] = (byte) c;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The fixed eight-byte PNG signature.
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;   // bit depth
        ihdr[9] = 2;   // colour type: RGB
        // Compression, filter and interlace methods stay 0.
        chunk(out, "IHDR", ihdr);
        if (title != null) {
            // PNG text is keyword, NUL, then Latin-1 text; characters outside Latin-1 are
            // replaced, not encoded.
            chunk(out, "tEXt", ("Title\0" + title).getBytes(StandardCharsets.ISO_8859_1));
        }
        // PNG requires IHDR first and IEND last; the image data sits between.
        chunk(out, "IDAT", deflate(raw));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] data) {
        // The fastest level keeps large maps quick at some cost in file size.
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        deflater.setInput(data);
        deflater.finish();
        // Starts at a quarter of the input as a size guess; the stream grows if the data needs
        // more.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 4 + 64);
        byte[] buf = new byte[65536];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // Frees the deflater's native memory at once instead of waiting for collection.
        deflater.end();
        return out.toByteArray();
    }

    /** Writes one chunk: length, type, data and the CRC of type and data. */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        // Chunk types are exactly four ASCII letters, so four bytes are copied.
        System.arraycopy(name, 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        byte[] tail = new byte[4];
        // The CRC covers type and data but not the length.
        putInt(tail, 0, (int) crc.getValue());
        out.writeBytes(head);
        out.writeBytes(data);
        out.writeBytes(tail);
    }

    /**
     * PNG integers are big-endian, highest byte first.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private WorldMapRenderer() {}
}
