/*
 * Registers and runs one game test that opens each of the three re-skin packs from the mod jar,
 * reads the texture paths listed in its manifest.json, and checks that each one is a 16x16 PNG.
 * bootstrap fills a static list, registering each test function in PrimitiveGameTests.FUNCTIONS
 * under its name; registerTests later turns every entry into a test with a shared reskin
 * environment and the arena structure. Block texture names from all packs are pooled, then checked
 * against the core list.
 */
package com.weltatix.primitivecraft.world.r10.reskin;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Re-skin tests: the three re-skin packs ship every texture listed in
 * their manifests, each one a readable 16x16 PNG like the vanilla ones,
 * and together they cover the core ground textures.
 */
public final class ReskinGameTests {
    /**
     * Filled only by bootstrap and read by registerTests, so bootstrap has to run first.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    /** Every texture the re-skin must cover. */
    private static final List<String> CORE = List.of(
            "grass_block_top", "grass_block_side", "grass_block_side_overlay",
            "grass_block_snow", "dirt", "stone", "deepslate", "deepslate_top",
            "cobblestone", "gravel", "sand", "snow", "ice", "packed_ice",
            "short_grass", "tall_grass_top", "fern",
            "coal_ore", "deepslate_iron_ore", "redstone_ore");

    /**
     * A test's name, its tick limit, and the key its function was registered under.
     */
    private record Entry(String name, int maxTicks,
                         ResourceKey<Consumer<GameTestHelper>> function) {}

    public static void bootstrap() {
        test("reskin_pack_ships_every_texture", 20, ReskinGameTests::shipsEveryTexture);
    }

    private static void test(String name, int maxTicks,
                             Consumer<GameTestHelper> function) {
        // The registered supplier hands back the same Consumer each time; only its key is kept in
        // the entry.
        TESTS.add(new Entry(name, maxTicks,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        // One environment serves every test in the list.
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("reskin"));
        for (Entry entry : TESTS) {
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(entry.function(),
                            new TestData<>(environment, PrimitiveCraft.id("arena"),
                                    entry.maxTicks(), 0, true)));
        }
    }

    private static void shipsEveryTexture(GameTestHelper helper) {
        // Both checks need the default state: the config on (or not yet loaded) and captureOff
        // unset.
        helper.assertTrue(ReskinConfig.worldReskin(), "worldReskin is on by default");
        helper.assertTrue(ReskinPacks.active(), "the world re-skin pack is active");
        // Block names from all three packs go into one set, so a core texture may come from any of
        // them.
        Set<String> blocks = new HashSet<>();
        for (String name : List.of(ReskinPacks.MAIN, ReskinPacks.AZURITE, ReskinPacks.AMBER)) {
            Pack pack = ReskinPacks.create(name);
            helper.assertTrue(pack != null, name + " has a readable pack.mcmeta");
            int count = 0;
            // Try-with-resources closes the pack after reading; an IOException from opening or
            // reading fails the test, naming the pack.
            try (PackResources resources = pack.open()) {
                IoSupplier<InputStream> manifest = resources.getRootResource("manifest.json");
                helper.assertTrue(manifest != null, name + " has its manifest");
                try (InputStream in = manifest.get()) {
                    JsonArray textures = JsonParser
                            .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("textures");
                    for (JsonElement e : textures) {
                        String path = e.getAsString();
                        // Splits at most twice: assets/minecraft/textures/block/dirt.png gives
                        // [assets, minecraft, textures/block/dirt.png]; the first part is dropped,
                        // and the rest forms minecraft:textures/block/dirt.png.
                        String[] parts = path.split("/", 3);
                        Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[2]);
                        IoSupplier<InputStream> png = resources.getResource(
                                PackType.CLIENT_RESOURCES, id);
                        helper.assertTrue(png != null, name + " ships " + id);
                        try (InputStream p = png.get()) {
                            // The first 24 bytes cover the PNG signature and the start of the IHDR
                            // chunk; width and height are big-endian 32-bit integers at offsets 16
                            // and 20.
                            byte[] head = p.readNBytes(24);
                            int w = (head[16] & 0xff) << 24 | (head[17] & 0xff) << 16
                                    | (head[18] & 0xff) << 8 | (head[19] & 0xff);
                            int h = (head[20] & 0xff) << 24 | (head[21] & 0xff) << 16
                                    | (head[22] & 0xff) << 8 | (head[23] & 0xff);
                            // Bytes 1 to 3 of the PNG signature spell PNG.
                            helper.assertTrue(head[1] == 'P' && head[2] == 'N' && head[3] == 'G',
                                    id + " is a PNG");
                            helper.assertTrue(w == 16 && h == 16,
                                    id + " is 16x16 like the vanilla texture (" + w + "x" + h + ")");
                        }
                        // Only block textures count toward coverage; stripping the prefix and the
                        // four-character .png turns textures/block/dirt.png into dirt, while other
                        // entries are still checked as PNGs.
                        if (parts[2].startsWith("textures/block/")) {
                            blocks.add(parts[2].substring("textures/block/".length(),
                                    parts[2].length() - 4));
                        }
                        // Counts manifest entries, duplicates included, so an empty textures array
                        // fails the per-pack check below.
                        count++;
                    }
                }
            } catch (IOException ex) {
                helper.fail("can't read the " + name + " pack: " + ex);
                return;
            }
            helper.assertTrue(count > 0, name + " ships textures");
        }
        // Runs after every pack has been read, since coverage is judged on the pooled set.
        for (String core : CORE) {
            helper.assertTrue(blocks.contains(core), "the re-skin covers " + core);
        }
        helper.succeed();
    }

    private ReskinGameTests() {}
}
