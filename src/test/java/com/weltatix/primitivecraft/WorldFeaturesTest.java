package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The world-gen features that had no configured feature (jobs.md rows 18, 25 and 31): their configured and placed
 * features and the biomes and biome modifiers that reach them load, and placed by hand as the host's place feature
 * command does they build what their code builds, from one capture-run start (the player faces south): a herd on the
 * plains (the config's herd chance set to 1); a terrain moraine on the flat floor (grass at y 63) and the strangler
 * lianas under a jungle canopy; a root curtain and a glowworm ceiling in made-up cave rooms (the breccia showcase room);
 * a snottite colony under the roof and a geyser on the floor of the cave den, built in the world's lowest 200 blocks
 * (where the traps3 census walks) and made a layer-3 biome; last, orb webs between jungle trunks in three chunks away
 * from chunk 0,0, all three counted by the r14forest census; then a tar pit whose centre is under water, which it refuses.
 */
class WorldFeaturesTest {

    private static Start start;

    @BeforeAll
    static void placeTheFeatures() throws IOException, InterruptedException {
        // Order matters. Each tp comes before its showcase so the room is built at the player. The
        // fillbiome follows so the room gets its biome before the feature is placed. The water is
        // set before the tar pit tries its centre.
        start = Start.run("world-features", List.of("-Dprimitivecraft.captureRun=true"), List.of(),
                Map.of("config/primitivecraft-r12-herds.toml", "[herds]\nherdChance = 1.0\ncarcassChance = 0.0\n"),
                "place feature primitivecraft:herds_population 40 64 40", "primitivecraft herds census 100",
                "place feature primitivecraft:terrain_moraine 100 64 100", "@block 100 63 100", "@block 100 64 100",
                "place feature minecraft:mega_jungle_tree 200 64 200",
                "place feature primitivecraft:r16_strangler_lianas 198 64 198", "@block 198 65 198", "@block 198 66 198",
                "tp 8 40 -2", "primitivecraft showcase caves breccia", "fillbiome -32 24 -32 32 60 32 primitivecraft:root_hollows",
                "place feature primitivecraft:root_curtain 10 47 6", "@block 10 47 6", "@block 10 46 6",
                "tp 8 -30 -2", "primitivecraft showcase caves breccia", "fillbiome -32 -48 -32 32 0 32 primitivecraft:den_warrens",
                "place feature primitivecraft:glowworm_ceiling 8 -30 8", "primitivecraft warrens spot glow",
                "tp 0 -150 0", "primitivecraft showcase caves den", "fillbiome -32 -192 -16 32 -100 48 primitivecraft:ancestral_depths",
                "place feature primitivecraft:traps3_snottite 0 -145 10", "place feature primitivecraft:traps3_geyser 0 -152 10",
                "primitivecraft traps3 census 2",
                "place feature minecraft:mega_jungle_tree -30 64 -40", "place feature minecraft:mega_jungle_tree -25 64 -40",
                "place feature primitivecraft:r14f_orb_webs -27 64 -40",
                "place feature minecraft:mega_jungle_tree 10 64 -40", "place feature minecraft:mega_jungle_tree 15 64 -40",
                "place feature primitivecraft:r14f_orb_webs 13 64 -40",
                "place feature minecraft:mega_jungle_tree 36 64 -40", "place feature minecraft:mega_jungle_tree 41 64 -40",
                "place feature primitivecraft:r14f_orb_webs 39 64 -40", "primitivecraft r14forest census 48",
                "@set 300 64 300 minecraft:water", "place feature primitivecraft:tar_pit 300 64 300", "@block 300 -1 300");
    }

    @Test
    void theFeaturesTheirPlacementsAndBiomesLoad() {
        // One skipped data file or exception anywhere in the log fails this, whichever feature
        // caused it.
        assertTrue(start.lines().stream().noneMatch(l -> l.contains("skipped data file") || l.contains("Exception")),
                String.join("\n", start.lines()));
    }

    @Test
    void aMoraineRidgeAndStranglerLianasBuildFromTheirConfiguredFeatures() {
        // The ridge's arc runs through its origin: the buried turf turns to dirt under gravel and stones.
        assertEquals("Placed feature primitivecraft:terrain_moraine at 100, 64, 100", start.text("place feature primitivecraft:terrain_moraine 100 64 100"));
        // Dirt, not grass, shows the ridge covered its origin column.
        assertEquals("minecraft:dirt {}", start.text("@block 100 63 100"));
        assertTrue(List.of("minecraft:gravel {}", "minecraft:cobblestone {}", "minecraft:andesite {}", "minecraft:granite {}")
                .contains(start.text("@block 100 64 100")), start.text("@block 100 64 100"));
        // Under the canopy a liana hangs from the leaves down to its tip two blocks above the grass.
        assertEquals("Placed feature primitivecraft:r16_strangler_lianas at 198, 64, 198", start.text("place feature primitivecraft:r16_strangler_lianas 198 64 198"));
        // The tip is at 65, the block above the grass at y 64 of the flat ground.
        assertEquals("primitivecraft:strangler_liana {tip=true}", start.text("@block 198 65 198"));
        assertEquals("primitivecraft:strangler_liana {tip=false}", start.text("@block 198 66 198"));
    }

    @Test
    void aTarPitRefusedByWaterOnItsCentreIsNotDugUnderground() {
        assertEquals("Failed to place feature", start.text("place feature primitivecraft:tar_pit 300 64 300"));
        // Stone at y -1 under the refused pit shows nothing was dug below the water.
        assertEquals("minecraft:stone {}", start.text("@block 300 -1 300"));
    }

    @Test
    void theR14ForestCensusCountsOrbWebsInEveryChunk() {
        // At z -40 the webs fall in chunks (-2, -3), (0, -3) and (2, -3), since -27 floors to
        // chunk -2. All three are away from chunk 0,0.
        for (int x : new int[] {-27, 13, 39})
            assertEquals("Placed feature primitivecraft:r14f_orb_webs at " + x + ", 64, -40",
                    start.text("place feature primitivecraft:r14f_orb_webs " + x + " 64 -40"));
        // three webs in the 49 chunks within 48 blocks
        String census = start.text("primitivecraft r14forest census 48");
        assertTrue(census.contains("49 chunks; per chunk: webs 0.06,"), census);
    }

    @Test
    void aRootCurtainHangsFromTheCeilingAndGlowwormsFromTheWarrensVault() {
        // The curtain starts with a great root under the ceiling and a hanging root under it.
        assertEquals("Placed feature primitivecraft:root_curtain at 10, 47, 6", start.text("place feature primitivecraft:root_curtain 10 47 6"));
        assertTrue(start.text("@block 10 47 6").startsWith("primitivecraft:great_root"), start.text("@block 10 47 6"));
        assertTrue(start.text("@block 10 46 6").startsWith("primitivecraft:root_strand"), start.text("@block 10 46 6"));
        // The ceiling records its chamber only when it hung strands there; the spot frames it.
        assertEquals("Placed feature primitivecraft:glowworm_ceiling at 8, -30, 8", start.text("place feature primitivecraft:glowworm_ceiling 8 -30 8"));
        // The spot only answers "glow at" when the ceiling recorded a chamber, so this shows
        // strands were hung.
        assertTrue(start.text("primitivecraft warrens spot glow").startsWith("glow at "), start.text("primitivecraft warrens spot glow"));
    }

    @Test
    void theHerdsAndTheTraps3ColoniesGrowWhatTheirCodeBuilds() {
        Matcher herd = Pattern.compile("within 100 blocks: (\\d+) big animals").matcher(start.text("primitivecraft herds census 100"));
        assertTrue(herd.find() && Integer.parseInt(herd.group(1)) > 0, start.text("primitivecraft herds census 100"));
        String census = start.text("primitivecraft traps3 census 2");
        // Snottite needs at least one block; the geyser exactly one.
        assertTrue(census.matches("(?s).*; snottite [1-9]\\d* blocks.*; geyser 1 blocks.*"), census);
    }
}
