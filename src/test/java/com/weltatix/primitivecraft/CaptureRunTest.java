package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The commands a capture run adds (-Dprimitivecraft.captureRun=true): the traps' and the capture
 * commands (jobs.md rows 25 and 26), with the strata commands (row 23) and the depths life's view (row 19), from one
 * start of the program: the player stands at 0 64 0 facing south.
 */
class CaptureRunTest {

    /**
     * One run serves every test. Each test reads the output of the single command list below.
     */
    private static Start start;

    @BeforeAll
    static void runTheCommands() throws IOException, InterruptedException {
        // The order matters: later answers depend on earlier commands. The stats count the snare
        // summoned before the stage, and the descent and view commands move the player that later
        // reads depend on.
        start = Start.run("capture", List.of("-Dprimitivecraft.captureRun=true"), List.of(),
                "summon minecraft:cow 3 64 -8", "summon minecraft:zombie -3 64 -8",
                "primitivecraft snow mobs here", "primitivecraft giants mobs here", "primitivecraft giants spot nosuch x",
                "primitivecraft warrens turn 90", "primitivecraft depths torches", "@block -3 64 0",
                "summon primitivecraft:hat_thrower 6 64 -4", "summon primitivecraft:birdcatcher_tree 9 64 -4",
                "primitivecraft traps1 census 16", "primitivecraft traps1 spot nosuch",
                "summon primitivecraft:ring_snare 4 64 6", "primitivecraft traps2 spot ring_snare", "@player snare",
                "primitivecraft traps2 thing nosuch",
                "primitivecraft traps3 gallery", "primitivecraft caves census", "@entities", "primitivecraft depthslife view",
                "primitivecraft traps3 demo steam_blister", "@entities demo", "primitivecraft traps3 demo nosuch",
                "primitivecraft traps2 stage", "summon primitivecraft:ring_snare 16 64 10", "tick 40", "primitivecraft traps2 stats",
                "primitivecraft strata descent 2 down shaft", "primitivecraft strata descent 1 down rift", "@player rift",
                "primitivecraft strata city",
                "fillbiome -64 40 -64 64 100 64 minecraft:snowy_plains", "primitivecraft snow place graveyard",
                "primitivecraft snow spot graveyard",
                "tp 300 64 300", "@set 300 65 300 minecraft:water", "primitivecraft depthslife view underwater");
    }

    @Test
    void snowAndGiantsMobCountsTellAnimalsFromMonsters() {
        // The cow at 3 64 -8 and the zombie at -3 64 -8 are both within 64 and 80 of 0 64 0; only
        // the cow counts as an animal.
        assertEquals("snow mobs here at 0, 64, 0: 2 within 80, 1 of them animals {cow=1, zombie=1}", start.text("primitivecraft snow mobs here"));
        assertEquals("giants mobs here at 0, 64, 0 (plains): 2 within 64 {cow=1, zombie=1}", start.text("primitivecraft giants mobs here"));
        assertEquals("unknown kind nosuch", start.text("primitivecraft giants spot nosuch x"));
    }

    @Test
    void depthsTorchesLightTheWayTheWarrensTurnFaces() {
        // Turned from south to west, the middle torch stands three blocks west on the grass.
        assertEquals("3 torches", start.text("primitivecraft depths torches"));
        // Facing south and turned 90 to face west, three blocks west of 0 64 0 is -3 64 0.
        assertTrue(start.text("@block -3 64 0").startsWith("minecraft:torch"), start.text("@block -3 64 0"));
    }

    @Test
    void traps1CensusCountsTheSummonedPlants() {
        String census = String.join("\n", start.logged("primitivecraft traps1 census 16"));
        // Both summoned plants, at 6 64 -4 and 9 64 -4, lie within the census radius of 16.
        assertTrue(census.contains("hat_thrower 1 (") && census.contains("birdcatcher_tree 1 ("), census);
        assertEquals("no nosuch loaded", start.text("primitivecraft traps1 spot nosuch"));
    }

    @Test
    void traps2SpotCarriesThePlayerToTheSnare() {
        // The player stands 3.5 blocks north of the snare's block centre, 4.5 64 6.5, and so in
        // block 4 64 2.
        assertEquals("spot ring_snare at 4, 64, 6 (state DORMANT, owner null), player at 4.5 64.0 2.5", start.text("primitivecraft traps2 spot ring_snare"));
        assertEquals("4, 64, 2", start.text("@player snare"));
        assertEquals("thing: unknown nosuch", start.text("primitivecraft traps2 thing nosuch"));
    }

    @Test
    void traps3GalleryBuildsEachTrapInItsPhasesAndTheDemoZombieSetsOffABlister() {
        // Two traps of each of the four kinds in rest, tell and strike, the floc and mire in four states.
        String census = start.text("primitivecraft caves census");
        for (String built : List.of("snottite=6", "steam_blister=6", "firedamp_ooze=6", "rust_floc=4")) {
            assertTrue(census.contains(built), census);
        }
        // The demo adds exactly one zombie.
        assertEquals(1, start.entities("@entities demo", "minecraft:zombie"));
        // The first logged line ends with the blister's state once the zombie has set it off.
        assertTrue(start.logged("primitivecraft traps3 demo steam_blister").getFirst().endsWith("[phase=TELL,owned=false]"),
                start.logged("primitivecraft traps3 demo steam_blister").toString());
        assertEquals("no nosuch", start.text("primitivecraft traps3 demo nosuch"));
    }

    @Test
    void depthsLifeViewSeesTheGallerysTraps() {
        // \d+ leaves the number of traps seen open; only that traps is the one kind is pinned.
        assertTrue(start.text("primitivecraft depthslife view").matches("view here at .*: 1 kinds of sight \\(\\{traps=\\d+}\\), .*"),
                start.text("primitivecraft depthslife view"));
    }

    @Test
    void depthsLifeViewSeesPastTheWaterTheEyeIsIn() {
        // The eye in a water block: the rays start inside it, and must see the floor and the open air beyond it.
        String view = start.text("primitivecraft depthslife view underwater");
        Matcher lines = Pattern.compile(".*sight lines (\\d+\\.\\d) blocks").matcher(view);
        // The sight lines must be longer than 5 blocks, and water must not show up in the tally at
        // all.
        assertTrue(lines.matches() && Double.parseDouble(lines.group(1)) > 5 && !view.contains("water="), view);
    }

    @Test
    void traps2StageKeepsItsInkCapsAndTheStatsCountEachOrganismOnce() {
        String stats = start.text("primitivecraft traps2 stats");
        // The stage's organisms, one each, and two more ring snares: the one summoned before and one across the border of two chunks.
        assertTrue(stats.contains("{many_headed_slime=1, ring_snare=3, veiled_stinkhorn=1, zombie_fungus=1}"), stats);
        assertTrue(stats.contains("ink_cap_patch=6"), stats);
    }

    @Test
    void aCaptureThatTimesOutStillWritesItsLogOnce() throws IOException, InterruptedException {
        // The stand-in's client never shows a title screen, so the capture waits at its start until its one second runs out.
        Start.run("capture-timeout", List.of("-Dprimitivecraft.capture=timeout.json"), List.of("--client"),
                Map.of("timeout.json", "{\"timeoutSeconds\": 1}"), "tick 40");
        // The path is built from the run name and the "timeout" capture named by timeout.json.
        Path log = Path.of("starts", "capture-timeout", "captures", "timeout", "capture_log.txt");
        assertTrue(Files.exists(log), "no capture log");
        List<String> lines = Files.readAllLines(log);
        // Only the first two lines are pinned. "step 0" means the capture never got past its first
        // step.
        assertEquals(List.of("ERRORS: 1", "error: timed out after 1 s at step 0"), lines.subList(0, 2), String.join("\n", lines));
    }

    @Test
    void strataCityAnswersThatNoneStandsNear() {
        assertEquals("no ancient city within 100 chunk-steps", start.text("primitivecraft strata city"));
    }

    @Test
    void strataDescentFindsAnOpeningOfTheAskedKindAndStandsThePlayerAboveIt() {
        assertTrue(start.text("primitivecraft strata descent 2 down shaft").startsWith("opening through seal 2: shaft at "),
                start.text("primitivecraft strata descent 2 down shaft"));
        Matcher rift = Pattern.compile("opening through seal 1: rift at (-?\\d+) (-?\\d+), from Y (-?\\d+) down to Y (-?\\d+), view down")
                .matcher(start.text("primitivecraft strata descent 1 down rift"));
        assertTrue(rift.matches(), start.text("primitivecraft strata descent 1 down rift"));
        // Eye four blocks over the top of the opening: the feet two over it.
        assertEquals(rift.group(1) + ", " + (Integer.parseInt(rift.group(3)) + 2) + ", " + rift.group(2), start.text("@player rift"));
    }

    @Test
    void snowSpotFindsTheGraveyardThatSnowPlacePlaced() {
        Matcher placed = Pattern.compile("at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(start.text("primitivecraft snow place graveyard"));
        Matcher spot = Pattern.compile("at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(start.text("primitivecraft snow spot graveyard"));
        assertTrue(placed.find() && spot.find(), start.text("primitivecraft snow spot graveyard"));
        // The skeletons lie within the graveyard, up to sixteen blocks from its centre.
        assertTrue(Math.abs(Integer.parseInt(spot.group(1)) - Integer.parseInt(placed.group(1))) <= 16
                && Math.abs(Integer.parseInt(spot.group(3)) - Integer.parseInt(placed.group(3))) <= 16, spot.group() + " vs " + placed.group());
    }
}
