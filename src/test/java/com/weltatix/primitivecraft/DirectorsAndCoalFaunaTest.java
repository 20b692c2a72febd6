/*
 * Runs one script of commands through Start.run before any test, then checks the recorded replies,
 * the entity counts taken at each "@entities" marker, and the blocks and player positions read
 * back. Every test reads the same shared start, so the script's order matters: the crickets and
 * the noose root are summoned before the censuses that count them, the cold stats are taken on
 * either side of "tick 100", and the flora show, ground, hall and skylight commands each move the
 * player. Where a command runs twice, answer(command, 2) reaches the reply of its later run.
 */
package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The coal-age fauna's commands and the directors' and censuses' commands (jobs.md rows 15, 17, 19-22,
 * 24), from one start of the program: the player stands at 0 64 0 facing south, until the flora show moves it.
 */
class DirectorsAndCoalFaunaTest {

    private static Start start;

    @BeforeAll
    static void runTheCommands() throws IOException, InterruptedException {
        // Apart from its name, every argument is a command or a marker, run in the order given.
        // The two fillbiome lines near the end change the biome under the player: first to snowy
        // plains for the cold-zone life stats, then to root hollows for the fliers' stage.
        start = Start.run("directors",
                "primitivecraft coal swamp spawn", "@entities swamp", "primitivecraft coal swamp census 48",
                "primitivecraft coal reptiles spawn", "@entities reptiles", "primitivecraft coal reptiles look nosuch",
                "primitivecraft coal crawlers spawn", "@entities crawlers", "primitivecraft coal crawlers count",
                "primitivecraft coal oddities spawn", "@entities oddities",
                "primitivecraft life spawn primitivecraft:dung_beetle", "@entities life",
                "primitivecraft life spawn nosuch",
                "primitivecraft sky stage", "primitivecraft sky census", "primitivecraft sky spawn nosuch",
                "primitivecraft jungle pack scorpion_ambush 10", "@entities jungle", "primitivecraft jungle stats", "primitivecraft jungle pack nosuch",
                "primitivecraft bugs lineup", "@entities lineup", "primitivecraft bugs spawn water_strider", "@entities striders",
                "primitivecraft bugs spawn nosuch",
                "summon primitivecraft:cave_cricket 3 64 -3", "summon primitivecraft:cave_cricket 4 64 -3",
                "primitivecraft cavelife census 8",
                "primitivecraft depthslife natural 0.5", "primitivecraft depthslife stats",
                "summon primitivecraft:noose_root 2 66 -4",
                "primitivecraft r14forest census 16", "primitivecraft upper census 16", "primitivecraft deep census 16", "primitivecraft forestlife census 16",
                "primitivecraft cold stats", "tick 100", "primitivecraft cold stats", "primitivecraft life stats",
                "tp 0 64 0", "primitivecraft flora show", "@block 8 64 6", "@block -8 64 10", "@player flora", "primitivecraft flora census 32",
                "primitivecraft coal fliers ground", "@player ground",
                "primitivecraft deep hall warrens 0", "@player hall",
                "primitivecraft upper skylight", "@player skylight",
                "primitivecraft coal fliers spawn", "@entities fliers", "primitivecraft coal fliers census 32", "primitivecraft coal fliers clear",
                // The player, somewhere in this box, in the cold zone, then in the root hollows.
                "fillbiome -96 40 -96 96 100 96 minecraft:snowy_plains", "primitivecraft life stats",
                "fillbiome -96 40 -96 96 100 96 primitivecraft:root_hollows", "primitivecraft coal fliers stage", "@player stage");
    }

    @Test
    void coalSwampShowcaseFillsItsPoolAndTheCensusCountsIt() {
        // On failure the whole "@entities swamp" listing is printed, so a wrong count can be
        // compared with what was actually there.
        assertEquals(3, start.entities("@entities swamp", "primitivecraft:euproops"), start.text("@entities swamp"));
        assertEquals(2, start.entities("@entities swamp", "primitivecraft:adelophthalmus"));
        // This is a substring check, so cod=3 must follow the adelophthalmus entry directly, and
        // both the water and the hollows tallies must be zero.
        assertTrue(start.text("primitivecraft coal swamp census 48").contains("adelophthalmus=2 (water 0, hollows 0) cod=3"), start.text("primitivecraft coal swamp census 48"));
    }

    @Test
    void coalReptilesShowcasePlacesItsReptiles() {
        assertEquals(2, start.entities("@entities reptiles", "primitivecraft:hylonomus"), start.text("@entities reptiles"));
        assertEquals(1, start.entities("@entities reptiles", "primitivecraft:petrolacosaurus"));
        assertEquals(1, start.entities("@entities reptiles", "primitivecraft:ianthasaurus"));
        // An unknown name gets a fixed reply naming the 96-block search, not an error.
        assertEquals("no forest native nosuch within 96 blocks", start.text("primitivecraft coal reptiles look nosuch"));
    }

    @Test
    void coalCrawlersShowcaseAndCount() {
        assertEquals(6, start.entities("@entities crawlers", "primitivecraft:roachoid"), start.text("@entities crawlers"));
        // matches() must cover the whole reply, so each ".*" lets the per-species detail vary
        // while the origin, the radius of 128 and the order roachoid, euphoberia, eophrynus stay
        // fixed.
        assertTrue(start.text("primitivecraft coal crawlers count").matches("coal crawlers within 128 of 0, 64, 0: roachoid 6 .*, euphoberia 2 .*, eophrynus 1 .*"),
                start.text("primitivecraft coal crawlers count"));
    }

    @Test
    void coalOdditiesShowcasePlacesItsOddities() {
        // Map.of has no fixed iteration order, but each entry is asserted on its own, so the order
        // does not matter.
        Map.of("amphibamus", 3, "ophiderpeton", 2, "weigeltisaurus", 2).forEach((oddity, count) ->
                assertEquals(count, start.entities("@entities oddities", "primitivecraft:" + oddity), start.text("@entities oddities")));
    }

    @Test
    void surfaceLifeSpawnsAnEntryInViewAndTheDirectorKeepsItsBooks() {
        // At least one, and each of them in the world.
        Matcher spawned = Pattern.compile("primitivecraft:dung_beetle: ([1-9]\\d*) creatures").matcher(start.text("primitivecraft life spawn primitivecraft:dung_beetle"));
        // The whole reply must be this one sentence; [1-9]\d* rejects a count of 0 and leading
        // zeros.
        assertTrue(spawned.matches(), start.text("primitivecraft life spawn primitivecraft:dung_beetle"));
        // The count the command reports must equal the dung beetles found at the "@entities life"
        // marker.
        assertEquals(Integer.parseInt(spawned.group(1)), start.entities("@entities life", "primitivecraft:dung_beetle"));
        assertEquals("no surface_life entry for primitivecraft:nosuch", start.text("primitivecraft life spawn nosuch"));
        // The forced spawn is in the director's books with whatever it sent in the hundred ticks.
        Matcher stats = Pattern.compile("(?s).*groups (\\d+), creatures (\\d+), (\\d+) alive.*by entity: \\{([^}]*)}.*").matcher(start.text("primitivecraft life stats"));
        // (?s) lets "." cross line breaks, so one pattern spans the multi-line reply; group 2 is
        // the creature total and group 4 the text inside the by-entity braces.
        assertTrue(stats.matches(), start.text("primitivecraft life stats"));
        // This sums every "=n" inside the braces; for example, "{a=3, b=2}" gives 5.
        int byEntity = Pattern.compile("=(\\d+)").matcher(stats.group(4)).results().mapToInt(r -> Integer.parseInt(r.group(1))).sum();
        assertEquals(Integer.parseInt(stats.group(2)), byEntity, start.text("primitivecraft life stats"));
        // The total may exceed the forced spawn, because the director can send more during the
        // hundred ticks, but it can never be smaller.
        assertTrue(Integer.parseInt(stats.group(2)) >= Integer.parseInt(spawned.group(1)));
    }

    @Test
    void skyStageSendsItsFlocksAndTheCensusCountsTheirBirds() {
        String census = start.text("primitivecraft sky census");
        // Each "name xN" pair in the stage reply is one staged species with N birds.
        Matcher staged = Pattern.compile("(\\w+) x(\\d+)").matcher(start.text("primitivecraft sky stage"));
        int species = 0;
        while (staged.find()) {
            species++;
            // The leading space keeps a name from matching the tail of a longer name; the number
            // after the slash must be at least the staged N, e.g. a species staged "x3" needs
            // "=k/3" or more.
            Matcher counted = Pattern.compile(" " + staged.group(1) + "=(\\d+)/(\\d+)").matcher(census);
            assertTrue(counted.find() && Integer.parseInt(counted.group(2)) >= Integer.parseInt(staged.group(2)), staged.group() + " in " + census);
        }
        // The loop counts the pairs it found, so a stage reply with other than nine pairs fails
        // even when each found pair was counted.
        assertEquals(9, species, start.text("primitivecraft sky stage"));
        assertEquals("unknown species nosuch", start.text("primitivecraft sky spawn nosuch"));
    }

    @Test
    void junglePackIsSentAndCounted() {
        assertEquals("scorpion_ambush: 1 creatures", start.text("primitivecraft jungle pack scorpion_ambush 10"));
        assertEquals(1, start.entities("@entities jungle", "primitivecraft:pulmonoscorpius"));
        assertTrue(start.text("primitivecraft jungle stats").contains("1 packs, 1 creatures sent"), start.text("primitivecraft jungle stats"));
        // An unknown pack name answers with the list of packs, which must begin with these two.
        assertTrue(start.text("primitivecraft jungle pack nosuch").startsWith("packs: [scorpion_ambush, whip_spiders"), start.text("primitivecraft jungle pack nosuch"));
    }

    @Test
    void bugsLineUpAndSpawnInThrees() {
        for (String bug : new String[] {"stag_beetle", "water_strider", "migratory_locust", "wild_silkmoth"}) {
            assertEquals(1, start.entities("@entities lineup", "primitivecraft:" + bug), start.text("@entities lineup"));
        }
        // The "@entities striders" marker comes after both the lineup and the spawn, and it must
        // show three striders.
        assertEquals(3, start.entities("@entities striders", "primitivecraft:water_strider"));
        assertEquals("unknown bug: nosuch", start.text("primitivecraft bugs spawn nosuch"));
    }

    @Test
    void caveLifeCensusCountsTheCricketsBesideThePlayer() {
        // The crickets at 3 64 -3 and 4 64 -3 are about 4.2 and 5 blocks from the player at 0 64
        // 0, both within the radius of 8.
        assertTrue(start.text("primitivecraft cavelife census 8").contains("cave_cricket=2"), start.text("primitivecraft cavelife census 8"));
    }

    @Test
    void depthsLifeNaturalShareIsSetAndReported() {
        assertEquals("natural spawn share in the Ancestral Depths now 0.50", start.text("primitivecraft depthslife natural 0.5"));
        // The share is echoed to two decimals, so 0.5 shows as 0.50 in both replies.
        assertTrue(start.text("primitivecraft depthslife stats").endsWith("(share 0.50)"), start.text("primitivecraft depthslife stats"));
    }

    @Test
    void forestAndUpperAndDeepCensusesCountWhatIsNear() {
        // The noose root summoned at 2 66 -4 shows in the forest and upper censuses; the two
        // crickets show in the deep and forestlife ones.
        assertTrue(start.text("primitivecraft r14forest census 16").contains("nooses 0.11"), start.text("primitivecraft r14forest census 16"));
        assertTrue(start.text("primitivecraft upper census 16").contains("noose roots 1"), start.text("primitivecraft upper census 16"));
        assertTrue(start.text("primitivecraft deep census 16").contains("cave_cricket=2"), start.text("primitivecraft deep census 16"));
        assertTrue(start.text("primitivecraft forestlife census 16").contains("primitivecraft:cave_cricket 2"), start.text("primitivecraft forestlife census 16"));
    }

    @Test
    void coldStatsCountTheIcicleWatchOnceEveryFiveTicks() {
        // The leading and trailing ".*" are needed because matches() must cover the whole reply.
        Pattern watch = Pattern.compile(".*icicle watch (\\d+) checks.*");
        Matcher before = watch.matcher(start.text("primitivecraft cold stats"));
        // The second run's reply comes after "tick 100", while text() gives the first run's reply.
        Matcher after = watch.matcher(start.answer("primitivecraft cold stats", 2).getFirst());
        assertTrue(before.matches() && after.matches(), start.text("primitivecraft cold stats"));
        // With one check every five ticks, 100 ticks give 100 / 5 = 20 more checks.
        assertEquals(20, Integer.parseInt(after.group(1)) - Integer.parseInt(before.group(1)));
    }

    @Test
    void floraShowPlantsEighteenSpeciesInTwoRows() {
        assertEquals("flora show: 18 plants at 0, 64, 6", start.text("primitivecraft flora show"));
        // A mod block at x 8, z 6 and another at x -8, z 10 show that the plants stand in two rows
        // on opposite sides.
        assertTrue(start.text("@block 8 64 6").startsWith("primitivecraft:"), start.text("@block 8 64 6"));
        assertTrue(start.text("@block -8 64 10").startsWith("primitivecraft:"), start.text("@block -8 64 10"));
        // The show also moves the player to 0, 66, 1, which is where the "@player flora" marker
        // reads it.
        assertEquals("0, 66, 1", start.text("@player flora"));
    }

    @Test
    void floraCensusCountsTheEighteenSpeciesTheShowPlanted() {
        // After the show, every one of the 18 species must be found within 32 blocks.
        assertTrue(start.text("primitivecraft flora census 32").startsWith("flora census r32: 25 chunks, 18 of 18 species;"),
                start.text("primitivecraft flora census 32"));
    }

    @Test
    void coalFliersCommandsCountClearAndPlaceThePlayer() {
        // Spawned, counted and cleared where the player stands; the ground is under the flora's view.
        assertEquals(5, start.entities("@entities fliers", "primitivecraft:bojophlebia"), start.text("@entities fliers"));
        // The census map must begin with these three entries in this order; the trailing comma
        // requires more entries after them.
        assertTrue(start.text("primitivecraft coal fliers census 32").contains("{primitivecraft:mazothairos=2, primitivecraft:bojophlebia=5, primitivecraft:gerarus=4,"),
                start.text("primitivecraft coal fliers census 32"));
        assertEquals("removed 11", start.text("primitivecraft coal fliers clear"));
        // "coal fliers ground" set the player at 0, 64, 1, under the view of the flora show.
        assertEquals("0, 64, 1", start.text("@player ground"));
        // The stage: the open floor with the longest sight lines in the root hollows, where the player is set.
        Matcher stage = Pattern.compile("coal fliers stage at BlockPos\\{x=(-?\\d+), y=(-?\\d+), z=(-?\\d+)} .*")
                .matcher(start.logged("primitivecraft coal fliers stage").getFirst());
        assertTrue(stage.matches(), start.logged("primitivecraft coal fliers stage").toString());
        // The player must stand exactly on the logged stage block, written as "x, y, z".
        assertEquals(stage.group(1) + ", " + stage.group(2) + ", " + stage.group(3), start.text("@player stage"));
    }

    @Test
    void surfaceLifeTargetsShiftToTheGroundInTheColdZone() {
        // Sky 16 times 0.6, ground 24 times 1.3, big 20 times 1.15.
        assertTrue(start.answer("primitivecraft life stats", 2).getLast().matches("around you: \\{SKY=\\d+/10, GROUND=\\d+/31, BIG=\\d+/23}, .*"),
                start.answer("primitivecraft life stats", 2).toString());
    }

    @Test
    void deepHallCarriesThePlayerAboveTheHallFloor() {
        Matcher hall = Pattern.compile("hall WARRENS 0 at (-?\\d+) (-?\\d+) (-?\\d+): .*").matcher(start.text("primitivecraft deep hall warrens 0"));
        assertTrue(hall.matches(), start.text("primitivecraft deep hall warrens 0"));
        // Index 1 of the "x, y, z" reply is y, which must be three above the hall's reported y.
        assertEquals(Integer.parseInt(hall.group(2)) + 3, Integer.parseInt(start.text("@player hall").split(", ")[1]));
    }

    @Test
    void upperSkylightCarriesThePlayerWhereItSays() {
        // The skylight reply ends with the player's new position, space-separated, which is
        // compared with the comma-separated "@player skylight" reply.
        Matcher skylight = Pattern.compile("upper skylight: .* you stand at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(start.text("primitivecraft upper skylight"));
        assertTrue(skylight.matches(), start.text("primitivecraft upper skylight"));
        assertEquals(skylight.group(1) + ", " + skylight.group(2) + ", " + skylight.group(3), start.text("@player skylight"));
    }
}
