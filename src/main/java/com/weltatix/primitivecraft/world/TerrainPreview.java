/*
 * Builds terrain previews for a seed. createLevel makes an unsaved server level from the
 * overworld's type and generator. renderBiomes uses findInterior to locate each biome on a
 * 64-block grid near the origin, then calls render. render loads the chunks under a 256 by 320
 * block area and fills two row-major arrays, indexed z * AREA + x, with each column's top height
 * and blended surface colour. writeTop and writeHorizon both read those arrays. Row 0 is the
 * northern edge, and the camera always sits on the last row.
 */
package com.weltatix.primitivecraft.world;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.Executor;
import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelStorageSource;

/**
 * Renders generated terrain into PNG frames: a top-down view with hillshade and a first-person
 * horizon view looking north across the rendered area.
 */
public final class TerrainPreview {
    /**
     * AREA is the east-west width and DEPTH the north-south length of the rendered area, in
     * blocks; the top image doubles both, giving 512 by 640 pixels.
     */
    public static final int AREA = 256;
    public static final int DEPTH = 320;

    /**
     * Creates an extra, unsaved level on the running server that uses the overworld's type and
     * generator with the given seed.
     */
    public static ServerLevel createLevel(MinecraftServer server, LevelStem overworld, long seed)
            throws ReflectiveOperationException {
        // Reads the server's private executor and storage fields by name; if either field is
        // absent, NoSuchFieldException escapes as the declared ReflectiveOperationException.
        Field executor = MinecraftServer.class.getDeclaredField("executor");
        Field storage = MinecraftServer.class.getDeclaredField("storageSource");
        executor.setAccessible(true);
        storage.setAccessible(true);
        LevelStem stem = new LevelStem(overworld.type(), overworld.generator(), OptionalLong.of(seed));
        // The seed in hex makes each seed's dimension key distinct, for example seed 255 gives
        // terrain_preview_ff; negative seeds print as unsigned two's-complement hex.
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                PrimitiveCraft.id("terrain_preview_" + Long.toHexString(seed)));
        ServerLevel level = new ServerLevel(server, (Executor) executor.get(server),
                (LevelStorageSource.LevelStorageAccess) storage.get(server),
                new DerivedLevelData(server.getWorldData(), server.getWorldData().overworldData()),
                key, stem, false, BiomeManager.obfuscateSeed(seed), List.of(), false);
        // Marks the level so the server does not write it to disk when saving.
        level.noSave = true;
        return level;
    }

    /** Renders one pair of frames per biome, centred on a point inside that biome. */
    public static void renderBiomes(ServerLevel level, List<ResourceKey<Biome>> biomes, Path dir, String tag)
            throws IOException {
        // The directory must exist first, because render writes its files beside dir.resolve(tag +
        // "_" + path).
        Files.createDirectories(dir);
        for (ResourceKey<Biome> biome : biomes) {
            // A radius of 6000 allows rings 0 to 93, since 93 * 64 = 5952 fits and 94 * 64 = 6016
            // does not.
            BlockPos at = findInterior(level, biome, 6000);
            if (at == null) {
                PrimitiveCraft.LOGGER.warn("terrain preview: no {} near the origin", biome.identifier());
                continue;
            }
            // Camera south of the found point, facing north.
            render(level, at.getX(), at.getZ() + DEPTH / 2, dir.resolve(tag + "_" + biome.identifier().getPath()));
        }
    }

    /**
     * The nearest point on a 64-block grid, searched ring by ring, that lies in the biome and whose
     * four neighbours 64 blocks away do too. Rivers and shores only need the point itself.
     */
    public static BlockPos findInterior(ServerLevel level, ResourceKey<Biome> biome, int radius) {
        // The biome source and climate sampler answer biome queries from noise alone, so the
        // search generates no chunks.
        BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        BiPredicate<Integer, Integer> is =
                (x, z) -> source.getNoiseBiome((Integer) x >> 2, 20, (Integer) z >> 2, sampler).is(biome);
        for (int ring = 0; ring * 64 <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Keeps only cells on the ring's square border (Chebyshev distance equal to
                    // ring), so ring 0 tests the origin alone and ring 1 tests eight cells.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    int x = dx * 64;
                    int z = dz * 64;
                    // Any biome whose path contains river or shore, such as frozen_river, skips
                    // the neighbour test because such biomes are narrow.
                    boolean thin = biome.identifier().getPath().contains("river")
                            || biome.identifier().getPath().contains("shore");
                    // The centre test runs first, and && short-circuits, so the four neighbour
                    // lookups happen only for points already inside the biome.
                    if (is.test(x, z) && (thin
                            || (is.test(x + 64, z) && is.test(x - 64, z)
                                && is.test(x, z + 64) && is.test(x, z - 64)))) {
                        return new BlockPos(x, 80, z);
                    }
                }
            }
        }
        // Null means no grid point within the radius qualified; renderBiomes logs a warning and
        // moves on.
        return null;
    }

    /**
     * The camera stands at (camX, camZ) on the southern edge. The area spans x from camX - 128 to
     * camX + 127 and z from camZ - 320 to camZ - 1.
     */
    public static void render(ServerLevel level, int camX, int camZ, Path base) throws IOException {
        int x0 = camX - AREA / 2;
        int z0 = camZ - DEPTH;
        int[] height = new int[AREA * DEPTH];
        int[] color = new int[AREA * DEPTH];
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Arithmetic shifts floor negative coordinates, for example z0 = -170 gives chunk -11,
        // which covers -176 to -161; columns of edge chunks outside the area are dropped below.
        for (int cz = z0 >> 4; cz <= (z0 + DEPTH - 1) >> 4; cz++) {
            for (int cx = x0 >> 4; cx <= (x0 + AREA - 1) >> 4; cx++) {
                // Requests the full chunk, so chunks not yet generated are generated here.
                LevelChunk chunk = level.getChunk(cx, cz);
                for (int dz = 0; dz < 16; dz++) {
                    for (int dx = 0; dx < 16; dx++) {
                        int x = (cx << 4) + dx - x0;
                        int z = (cz << 4) + dz - z0;
                        if (x < 0 || z < 0 || x >= AREA || z >= DEPTH) continue;
                        // The motion-blocking height gives the y of the topmost block that blocks
                        // motion, which can be leaves or water; grass and flowers usually stand
                        // one block above it.
                        int top = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, dx, dz);
                        pos.set((cx << 4) + dx, top, (cz << 4) + dz);
                        BlockState state = chunk.getBlockState(pos);
                        // Blend in whatever stands on the surface block, such as plants or snow.
                        int c = colorOf(level, pos, state);
                        BlockState plant = chunk.getBlockState(pos.above());
                        // Only non-air blocks without any fluid are blended, at 45 percent toward
                        // their colour. This keeps water or waterlogged blocks above the surface
                        // from tinting it.
                        if (!plant.isAir() && plant.getFluidState().isEmpty()) {
                            c = mix(c, colorOf(level, pos.above(), plant), 0.45);
                        }
                        height[z * AREA + x] = top;
                        color[z * AREA + x] = c;
                    }
                }
            }
        }
        // The biome at the area's centre is only used in the log line below.
        Holder<Biome> centre = level.getBiome(new BlockPos(camX, 80, camZ - DEPTH / 2));
        // Masking with 0xFFFFFF drops any alpha byte, leaving the 24-bit RGB that encodePng
        // receives.
        int sky = level.environmentAttributes().getValue(
                EnvironmentAttributes.SKY_COLOR, new BlockPos(camX, 100, camZ - DEPTH / 2)) & 0xFFFFFF;
        int fog = level.environmentAttributes().getValue(
                EnvironmentAttributes.FOG_COLOR, new BlockPos(camX, 100, camZ - DEPTH / 2)) & 0xFFFFFF;
        // Output files sit next to base with suffixes, for example tag_plains_top.png and
        // tag_plains_horizon.png.
        writeTop(height, color, base.resolveSibling(base.getFileName() + "_top.png"));
        writeHorizon(height, color, sky, fog, base.resolveSibling(base.getFileName() + "_horizon.png"));
        PrimitiveCraft.LOGGER.info("terrain preview {} at {} {} ({})",
                base.getFileName(), camX, camZ - DEPTH / 2,
                centre.unwrapKey().map(k -> k.identifier().toString()).orElse("?"));
    }

    /** Fixed colours, keyed by block id, for the blocks the preview must tell apart. */
    private static final Map<String, Integer> PALETTE = new HashMap<>();
    static {
        // Each row pairs a block id with a six-digit hex RGB colour.
        String[][] table = {
                {"primitivecraft:steppe_grass", "c4ad5c"}, {"primitivecraft:feather_grass", "cfc89a"},
                {"primitivecraft:sedge", "8a9a70"}, {"primitivecraft:reindeer_lichen", "c8ccb4"},
                {"primitivecraft:dwarf_willow", "6e8e4e"}, {"primitivecraft:cottongrass", "e8eade"},
                {"primitivecraft:arctic_poppy", "e8d040"}, {"primitivecraft:fireweed", "c84a98"},
                {"primitivecraft:pasqueflower", "8a5ac0"}, {"primitivecraft:woad", "4a7a8a"},
                {"primitivecraft:madder", "6e9048"}, {"primitivecraft:yarrow", "ece6d6"},
                {"primitivecraft:cloudberry_bush", "6a8a48"}, {"primitivecraft:larch_needles", "a8a848"},
                {"primitivecraft:loess", "d2b880"}, {"primitivecraft:peat", "3e2818"},
                {"primitivecraft:permafrost", "4e453c"}, {"primitivecraft:chalk", "e6e3d8"},
                {"primitivecraft:flint_nodules", "c8c4b8"}, {"primitivecraft:maneater", "4a3628"},
                {"minecraft:snow", "f2f6fa"}, {"minecraft:snow_block", "f2f6fa"},
                {"minecraft:packed_ice", "92b6e4"}, {"minecraft:blue_ice", "78a8ee"},
                {"minecraft:ice", "a2c6f2"},
                {"minecraft:gravel", "8a8480"}, {"minecraft:sand", "dacd9e"},
                {"minecraft:stone", "7e7c78"}, {"minecraft:granite", "9a6a58"},
                {"minecraft:diorite", "c6c6c4"}, {"minecraft:andesite", "888886"},
                {"minecraft:tuff", "6c6c64"}, {"minecraft:smooth_basalt", "4a4a50"},
                {"minecraft:basalt", "50505a"}, {"minecraft:obsidian", "1e1a2a"},
                {"minecraft:crying_obsidian", "2a1a40"},
                {"minecraft:mossy_cobblestone", "6e7a5e"}, {"minecraft:moss_block", "5a7a32"},
                {"minecraft:moss_carpet", "5a7a32"}, {"minecraft:podzol", "6a4a2a"},
                {"minecraft:coarse_dirt", "7a5a3c"}, {"minecraft:dirt", "866043"},
                {"minecraft:mud", "3e3a3a"},
                {"minecraft:spruce_log", "3c2a18"}, {"minecraft:birch_log", "d8d4c8"},
                {"minecraft:bush", "5a7a3a"}, {"minecraft:pumpkin", "c87a1e"},
                {"minecraft:sugar_cane", "8ab060"}
        };
        for (String[] row : table) {
            // Parsed as base 16; a repeated id would keep only its last colour.
            PALETTE.put(row[0], Integer.parseInt(row[1], 16));
        }
    }

    /**
     * Lookups go in a fixed order: palette by registry id first, then the biome grass tint for
     * grass-like blocks, fixed leaf colours, the biome water colour for any water-bearing block,
     * and finally the map colour. Because the palette is checked first, a listed block never
     * reaches the biome or map-colour branches.
     */
    private static int colorOf(ServerLevel level, BlockPos pos, BlockState state) {
        Integer known = PALETTE.get(state.getBlock().builtInRegistryHolder().key().identifier().toString());
        if (known != null) return known;
        Holder<Biome> biome = level.getBiome(pos);
        if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)
                || state.is(Blocks.FERN)) {
            return biome.value().getGrassColor(pos.getX(), pos.getZ()) & 0xFFFFFF;
        }
        if (state.is(Blocks.SPRUCE_LEAVES)) return 0x4A6A48;
        if (state.is(Blocks.BIRCH_LEAVES)) return 0x7A9A50;
        // Waterlogged blocks not caught earlier also take the biome water colour, since only their
        // fluid state is tested.
        if (!state.getFluidState().isEmpty() && state.getFluidState().is(FluidTags.WATER)) {
            return biome.value().getWaterColor() & 0xFFFFFF;
        }
        MapColor map = state.getMapColor(level, pos);
        // Blocks with no map colour fall back to mid grey.
        return map == MapColor.NONE ? 0x808080 : map.col;
    }

    /**
     * Scales each channel and clamps to 0..255, for example 0x808080 with f = 1.3 gives 128 * 1.3
     * = 166.4, truncated to 0xA6A6A6.
     */
    private static int shade(int rgb, double f) {
        int r = (int) Math.max(0, Math.min(255, ((rgb >> 16) & 0xFF) * f));
        int g = (int) Math.max(0, Math.min(255, ((rgb >> 8) & 0xFF) * f));
        int b = (int) Math.max(0, Math.min(255, (rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Linear blend where t = 0 returns a and t = 1 returns b; with black and white at t = 0.45
     * each channel is 114.75, truncated to 114.
     */
    private static int mix(int a, int b, double t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int blue = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | blue;
    }

    private static void writeTop(int[] height, int[] color, Path png) throws IOException {
        int scale = 2;
        int w = AREA * scale;
        int h = DEPTH * scale;
        int[] px = new int[w * h];
        for (int z = 0; z < DEPTH; z++) {
            for (int x = 0; x < AREA; x++) {
                int i = z * AREA + x;
                // Edge rows and columns compare with their own height, so they get zero relief
                // from the missing side.
                int north = z > 0 ? height[i - AREA] : height[i];
                int west = x > 0 ? height[i - 1] : height[i];
                // Light comes from the north-west. A column 3 blocks above its north neighbour and
                // 2 above its west gives relief 5, so f = 1.4, clamped to 1.3. A column 5 below
                // both gives relief -10, so f = 0.2, clamped to 0.6.
                double relief = (height[i] - north) + (height[i] - west);
                double f = Math.max(0.6, Math.min(1.3, 1.0 + relief * 0.08));
                int c = shade(color[i], f);
                for (int sy = 0; sy < scale; sy++) {
                    for (int sx = 0; sx < scale; sx++) {
                        // Each column becomes a scale by scale block of identical pixels.
                        px[(z * scale + sy) * w + x * scale + sx] = c;
                    }
                }
            }
        }
        Files.write(png, WorldMapRenderer.encodePng(w, h, px));
    }

    /** A first-person view with a 75-degree field of view, looking north from the southern edge. */
    private static void writeHorizon(int[] height, int[] color, int sky, int fog, Path png) throws IOException {
        int w = 960;
        int h = 420;
        int[] px = new int[w * h];
        // The horizon row is 190, 20 pixels above the image's middle.
        int horizon = h / 2 - 20;
        for (int y = 0; y < h; y++) {
            // Rows fade from sky darkened to 90 percent at the top to pure fog at row 190; rows
            // below stay fog until terrain covers them.
            double above = Math.min(1.0, Math.max(0.0, (double) y / horizon));
            int c = mix(shade(sky, 0.9), fog, above);
            for (int x = 0; x < w; x++) px[y * w + x] = c;
        }
        // Matches render's camera: column 128, last row 319.
        double camX = AREA / 2.0;
        double camZ = DEPTH - 1.0;
        // The camera stands four blocks above the highest ground around it.
        int ground = 0;
        // Takes the highest of rows 314 to 319 in columns 125 to 131, a 7 by 6 patch.
        for (int z = DEPTH - 6; z < DEPTH; z++) {
            for (int x = (int) camX - 3; x <= (int) camX + 3; x++) {
                ground = Math.max(ground, height[z * AREA + x]);
            }
        }
        double camY = ground + 4;
        // ybuf holds, per screen column, the highest row painted so far. Because rays march from
        // near to far, farther terrain can only fill rows above nearer terrain.
        int[] ybuf = new int[w];
        Arrays.fill(ybuf, h);
        double fov = Math.toRadians(75);
        // focal = 480 / tan(37.5°), about 625.6 pixels.
        double focal = (w / 2.0) / Math.tan(fov / 2);
        // Finer steps close to the camera so near terrain leaves no gaps.
        for (double d = 1; d < DEPTH - 4; d += d < 64 ? 0.25 : 0.5) {
            // Fog rises with distance to the power 1.6 and tops out at 0.85; at d = 160 it is
            // about 0.33 * 0.85 = 0.28.
            double fogT = Math.pow(d / DEPTH, 1.6) * 0.85;
            for (int sx = 0; sx < w; sx++) {
                double ang = Math.atan((sx - w / 2.0) / focal);
                // sin/cos is tan, and tan(ang) is (sx - 480) / focal, so d is forward distance.
                // For example sx = 960 at d = 100 lands about 76.7 blocks east, at wx ≈ 204.7.
                double wx = camX + Math.sin(ang) * d / Math.cos(ang);
                double wz = camZ - d;
                int ix = (int) Math.floor(wx);
                int iz = (int) Math.floor(wz);
                // Rays that leave the area at the sides draw nothing, so wide distant columns show
                // the background.
                if (ix < 0 || ix >= AREA || iz < 0 || iz >= DEPTH) continue;
                int i = iz * AREA + ix;
                int top = height[i] + 1;
                // Perspective projection with 1 added to reach the top face. For example camY 74,
                // top 64, d 100 gives 190 + 10 * 625.6 / 100 ≈ 252.
                int sy = (int) (horizon + (camY - top) * focal / d);
                // A row at or below the painted top is hidden behind nearer terrain.
                if (sy >= ybuf[sx]) continue;
                int north = iz > 0 ? height[i - AREA] : height[i];
                // Light depends only on the north neighbour, brightening columns that rise above
                // the ground behind them, clamped to 0.65..1.25.
                double light = Math.max(0.65, Math.min(1.25, 1.0 + (height[i] - north) * 0.06));
                int c = mix(shade(color[i], light), fog, fogT);
                // sy can be negative for terrain above the image top, so filling starts at row 0
                // and ybuf never goes below 0.
                for (int y = Math.max(0, sy); y < ybuf[sx]; y++) px[y * w + sx] = c;
                ybuf[sx] = Math.max(0, sy);
            }
        }
        Files.write(png, WorldMapRenderer.encodePng(w, h, px));
    }

    public static String describe(long seed) {
        // Locale.ROOT keeps the digits plain ASCII whatever the default locale, for example "seed
        // -5".
        return String.format(Locale.ROOT, "seed %d", seed);
    }

    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private TerrainPreview() {}
}
