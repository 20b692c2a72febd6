package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The world's population features, from their configured features (jobs.md rows 18 and 25), placed by hand as the host's
 * place feature command does: a herd on the plains (the config's herd chance set to 1), and a snottite colony under the
 * roof and a geyser on the floor of the cave den, built deep in the world's lowest 200 blocks (where the census walks)
 * and made a layer-3 biome (captureRun for the traps3 census).
 */
class PopulationFeaturesTest {

    @Test
    void placedByHandTheHerdsAndTheTraps3ColoniesGrowWhatTheirCodeBuilds() throws IOException, InterruptedException {
        Start start = Start.run("population", List.of("-Dprimitivecraft.captureRun=true"), List.of(),
                Map.of("config/primitivecraft-r12-herds.toml", "[herds]\nherdChance = 1.0\ncarcassChance = 0.0\n"),
                "place feature primitivecraft:herds_population 40 64 40", "primitivecraft herds census 100",
                "tp 0 -150 0", "primitivecraft showcase caves den", "fillbiome -32 -192 -16 32 -100 48 primitivecraft:ancestral_depths",
                "place feature primitivecraft:traps3_snottite 0 -145 10", "place feature primitivecraft:traps3_geyser 0 -152 10",
                "primitivecraft traps3 census 2");
        assertTrue(start.lines().stream().noneMatch(line -> line.contains("skipped data file")), start.text(""));
        Matcher herd = Pattern.compile("within 100 blocks: (\\d+) big animals").matcher(start.text("primitivecraft herds census 100"));
        assertTrue(herd.find() && Integer.parseInt(herd.group(1)) > 0, start.text("primitivecraft herds census 100"));
        String census = start.text("primitivecraft traps3 census 2");
        assertTrue(census.matches("(?s).*; snottite [1-9]\\d* blocks.*; geyser 1 blocks.*"), census);
    }
}
