package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The world features that issue 26 gave configured and placed features (jobs.md row 31), placed by hand from one start
 * on the flat floor (grass at y 63): a terrain moraine and the strangler lianas under a jungle canopy.
 */
class LandformFeaturesTest {

    @Test
    void aMoraineRidgeAndStranglerLianasBuildFromTheirConfiguredFeatures() throws IOException, InterruptedException {
        Start start = Start.run("landform-features",
                "place feature primitivecraft:terrain_moraine 100 64 100", "@block 100 63 100", "@block 100 64 100",
                "place feature minecraft:mega_jungle_tree 200 64 200",
                "place feature primitivecraft:r16_strangler_lianas 198 64 198", "@block 198 65 198", "@block 198 66 198");
        assertTrue(start.lines().stream().noneMatch(line -> line.contains("skipped data file")), String.join("\n", start.lines()));

        // The ridge's arc runs through its origin: the buried turf turns to dirt under gravel and stones.
        assertEquals("Placed feature primitivecraft:terrain_moraine at 100, 64, 100", start.text("place feature primitivecraft:terrain_moraine 100 64 100"));
        assertEquals("minecraft:dirt {}", start.text("@block 100 63 100"));
        assertTrue(List.of("minecraft:gravel {}", "minecraft:cobblestone {}", "minecraft:andesite {}", "minecraft:granite {}")
                .contains(start.text("@block 100 64 100")), start.text("@block 100 64 100"));

        // Under the canopy a liana hangs from the leaves down to its tip two blocks above the grass.
        assertEquals("Placed feature primitivecraft:r16_strangler_lianas at 198, 64, 198", start.text("place feature primitivecraft:r16_strangler_lianas 198 64 198"));
        assertEquals("primitivecraft:strangler_liana {tip=true}", start.text("@block 198 65 198"));
        assertEquals("primitivecraft:strangler_liana {tip=false}", start.text("@block 198 66 198"));
    }
}
