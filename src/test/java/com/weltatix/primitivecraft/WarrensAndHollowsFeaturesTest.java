package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The warrens' and hollows' world-gen features (jobs.md row 31): their configured and placed features and the biomes
 * and biome modifiers that reach them load, and placed by hand in a made-up cave room (the breccia showcase room) they
 * build what their code builds, from one capture-run start: the player faces south.
 */
class WarrensAndHollowsFeaturesTest {

    private static Start start;

    @BeforeAll
    static void runTheCommands() throws IOException, InterruptedException {
        start = Start.run("warrens-hollows", List.of("-Dprimitivecraft.captureRun=true"), List.of(),
                "tp 8 40 -2", "primitivecraft showcase caves breccia", "fillbiome -32 24 -32 32 60 32 primitivecraft:root_hollows",
                "place feature primitivecraft:root_curtain 10 47 6", "@block 10 47 6", "@block 10 46 6",
                "tp 8 -30 -2", "primitivecraft showcase caves breccia", "fillbiome -32 -48 -32 32 0 32 primitivecraft:den_warrens",
                "place feature primitivecraft:glowworm_ceiling 8 -30 8", "primitivecraft warrens spot glow");
    }

    @Test
    void theFeaturesTheirPlacementsAndBiomesLoad() {
        assertTrue(start.lines().stream().noneMatch(l -> l.contains("skipped data file") || l.contains("Exception")),
                String.join("\n", start.lines()));
    }

    @Test
    void aRootCurtainHangsFromTheCeilingAndGlowwormsFromTheWarrensVault() {
        // The curtain starts with a great root under the ceiling and a hanging root under it.
        assertEquals("Placed feature primitivecraft:root_curtain at 10, 47, 6", start.text("place feature primitivecraft:root_curtain 10 47 6"));
        assertTrue(start.text("@block 10 47 6").startsWith("primitivecraft:great_root"), start.text("@block 10 47 6"));
        assertTrue(start.text("@block 10 46 6").startsWith("primitivecraft:root_strand"), start.text("@block 10 46 6"));
        // The ceiling records its chamber only when it hung strands there; the spot frames it.
        assertEquals("Placed feature primitivecraft:glowworm_ceiling at 8, -30, 8", start.text("place feature primitivecraft:glowworm_ceiling 8 -30 8"));
        assertTrue(start.text("primitivecraft warrens spot glow").startsWith("glow at "), start.text("primitivecraft warrens spot glow"));
    }
}
