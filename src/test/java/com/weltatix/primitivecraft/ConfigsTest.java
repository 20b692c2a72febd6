package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configs (jobs.md row 30): the start reads config/&lt;file&gt;.toml from its folder, written here before it. The
 * surface life director is switched off; in the cold zone the ground factor is doubled and the sky factor set out of its
 * range (0 to 2), so its default (0.6) holds. The player stands at 0 64 0 in snowy plains.
 */
class ConfigsTest {

    private static Start start;

    @BeforeAll
    static void runWithTheConfigs() throws IOException, InterruptedException {
        // The config files are written into the run folder before the start, so they are read as
        // it loads.
        start = Start.run("configs", List.of(), List.of(),
                Map.of("config/primitivecraft-r12-life.toml", "[director]\nsurfaceDirector = false\n",
                        "config/primitivecraft-r14-cold.toml", "[cold]\ngroundFactor = 2.0\nskyFactor = 5.0\n"),
                "fillbiome -64 40 -64 64 100 64 minecraft:snowy_plains", "tick 300", "primitivecraft life stats");
    }

    @Test
    void aSwitchOffStopsItsContentAndAValueOutOfRangeFallsBackToItsDefault() {
        String stats = start.text("primitivecraft life stats");
        // In 300 ticks the switched-off director sends no group at all.
        assertTrue(stats.contains("groups 0, creatures 0, 0 alive"), stats);
        // Targets 16, 24 and 20 in the cold: the sky times the default 0.6, the ground times 2.0, the big tier times 1.15.
        assertTrue(stats.contains("around you: {SKY=0/10, GROUND=0/48, BIG=0/23}, 0/60 units; phase DAY, active false"), stats);
    }
}
