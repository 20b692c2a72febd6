/*
 * Runs the program once as a subprocess with a long script built in the setup, and each test then
 * reads back what was printed under one script line. The order of the script matters. An @entities
 * look counts only entities not seen by an earlier look, so each look placed straight after a
 * showcase counts just what that showcase brought. An @inventory look empties the inventory, so
 * each kit is read on its own. Script lines that occur more than once are told apart by their
 * occurrence number.
 */
package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start and the showcase jobs (jobs.md rows 1, 4-14), all from one start of the program:
 * the player stands at 0 64 0 facing south. Each showcase is followed by a look at the entities it
 * brought into the world.
 */
class ShowcasesTest {

    /** The showcases that place one kind of creature, with their creature's count: cave fauna, then ocean, river, shell and refuge. */
    private static final Map<String, Integer> CAVE_FAUNA = Map.of("giant_vampire_bat", 3, "giant_salamander", 1, "marsupial_lion", 1,
            "giant_cave_owl", 1, "giant_whip_spider", 1);
    /**
     * Map.ofEntries is used because Map.of takes at most ten pairs, and there are twenty-two here;
     * like Map.of, it gives no fixed iteration order, which is harmless because each creature's
     * look directly follows its own showcase.
     */
    private static final Map<String, Integer> SEA_AND_RIVER = Map.ofEntries(Map.entry("dunkleosteus", 2), Map.entry("cameroceras", 1),
            Map.entry("megalodon", 1), Map.entry("livyatan", 1), Map.entry("helicoprion", 3), Map.entry("xiphactinus", 1),
            Map.entry("basilosaurus", 1), Map.entry("anomalocaris", 1), Map.entry("tullimonstrum", 3), Map.entry("giant_ammonite", 1),
            Map.entry("jaekelopterus", 2), Map.entry("hyneria", 1), Map.entry("coconut_crab", 2), Map.entry("spider_crab", 1),
            Map.entry("neoglyphea", 1), Map.entry("isotelus", 4), Map.entry("arthropleura", 1), Map.entry("titanoboa", 1),
            Map.entry("purussaurus", 1), Map.entry("stupendemys", 2), Map.entry("megalania", 1), Map.entry("terror_bird", 1));

    /**
     * Set once in the setup and only read by the tests, so every test sees the same single run.
     */
    private static Start start;

    @BeforeAll
    static void runTheShowcases() throws IOException, InterruptedException {
        // Blocks are looked at right after their showcase, on the flat ground, before later showcases build over it.
        List<String> script = new ArrayList<>(List.of(
                "primitivecraft showcase teratorn", "@entities teratorn", "@block 0 64 14", "@block 1 66 14", "@block 0 66 14",
                "primitivecraft showcase caves den", "@block 0 64 10", "@block 0 72 10", "@block -12 63 10", "@block -12 64 10",
                "primitivecraft showcase lore walls", "@block 4 65 3", "@block -4 65 3",
                "primitivecraft lore hide 15", "primitivecraft lore read 16", "primitivecraft lore read 16", "primitivecraft lore hide 17",
                "primitivecraft lore find alcove",
                "primitivecraft worldmap 256 16",
                "primitivecraft showcase world",
                "primitivecraft showcase", "@entities mammoths"));
        // The handling kit's wheat, eight times to each wild calf of the herd, then to the tame calf.
        for (int feed = 0; feed < 8; feed++) {
            // Each pass clicks both wild calves once with a fresh wheat stack, so after eight
            // passes each calf's @use line has occurred eight times, and the wheat test reads
            // those occurrences one by one.
            script.addAll(List.of("@hold minecraft:wheat", "@use -3 64 21", "@hold minecraft:wheat", "@use -7 73 18"));
        }
        // The last click is on the tame calf; "wilds nosuch" is a bad argument kept only so its
        // error reply can be checked.
        script.addAll(List.of("@hold minecraft:wheat", "@use 4 70 0",
                "primitivecraft showcase wilds", "@entities wilds",
                "primitivecraft showcase wilds nosuch",
                "primitivecraft showcase maneaters", "@entities maneaters",
                "primitivecraft showcase beasts", "@entities beasts",
                "primitivecraft showcase fauna", "@entities fauna",
                "primitivecraft showcase herds", "@entities herds",
                "primitivecraft showcase boss", "@entities boss",
                "primitivecraft showcase yeti", "@entities yeti",
                "primitivecraft showcase ocean_giants", "@entities ocean_giants"));
        // The cave fauna showcases run first, then the sea and river ones, each followed by a look
        // named after its creature, which placed() reads.
        for (String showcase : Stream.concat(CAVE_FAUNA.keySet().stream(), SEA_AND_RIVER.keySet().stream()).toList()) {
            script.addAll(List.of("primitivecraft showcase " + showcase, "@entities " + showcase));
        }
        // Last, as hollows carries the player away.
        script.addAll(List.of("@inventory", "primitivecraft showcase tribe bone", "@entities tribe", "@inventory tribe", "primitivecraft showcase tribe nosuch",
                "primitivecraft showcase flora", "@inventory flora", "primitivecraft showcase hollows",
                "primitivecraft showcase maneaters noose_root", "@player before", "primitivecraft showcase hollows", "@player after",
                "tp 300 64 300", "primitivecraft showcase caves glacier", "@block 300 64 300", "@block 300 65 300",
                "tp 400 64 400", "primitivecraft showcase caves carcass", "@block 400 64 400", "@block 400 65 400"));
        // Start.run appends a stop line, so the subprocess ends after the inventory and block
        // looks at the two far teleports.
        start = Start.run("showcases", script.toArray(String[]::new));
    }

    @Test
    void theModLoadsItsContentAndDataFiles() {
        // The empty key holds everything printed before the first echoed script line, that is, the
        // start of the program itself.
        String printed = start.text("");
        assertTrue(printed.contains("Loaded 1 mod(s)") && printed.contains("Server started: minecraft:overworld"), printed);
        // Besides the success lines, none of the start's output may carry the loader's or the
        // start's error markers or any exception text.
        assertFalse(printed.contains("[loader]") || printed.contains("[start]") || printed.contains("Exception"), printed);
        // The data files the start reads, counted by the mod.
        assertEquals(List.of("cave_life: 3 files, 22 entries ([den_warrens 11, ancestral_depths 8, glacier_caves 3]), 0 skipped",
                "surface_life: 117 entries from 9 files", "[r12 ground] surface_life: 117 entries from 9 files",
                "r12 sky: 280 surface_life entries from primitivecraft:surface_life/sky.json"), start.logged(""));
    }

    @Test
    void mammothShowcasePlacesTheWildHerdTheMountAndTheCalf() {
        // Seven mammoths are new since the teratorn look, which means the wild herd, the mount and
        // the calf together.
        assertEquals(7, start.entities("@entities mammoths", "primitivecraft:mammoth"), start.text("@entities mammoths"));
        // The bare mammoth showcase replies with five lines.
        assertEquals(5, start.answer("primitivecraft showcase").size(), start.text("primitivecraft showcase"));
    }

    /**
     * For each calf, n runs from 1 to 8, giving 16 joined answers in order, with the first feed of
     * the first calf first.
     */
    @Test
    void wheatTamesSomeWildCalvesAndFeedsTheTameCalf() {
        // A wild calf eats it (a tame roll); once tamed, a calf is fed as a tame one: it grows (the server's success).
        List<String> fed = Stream.of("@use -3 64 21", "@use -7 73 18").flatMap(calf -> Stream.iterate(1, n -> n <= 8, n -> n + 1)
                .map(n -> String.join("\n", start.answer(calf, n)))).toList();
        // The very first feed, to a wild calf, answers with the client swing source; feeding a
        // calf once it is tame answers with the server source, which must appear somewhere among
        // the sixteen.
        assertEquals("Success[swingSource=CLIENT]", fed.getFirst(), fed.toString());
        assertTrue(fed.contains("Success[swingSource=SERVER]"), fed.toString());
        // The tame calf grows on its single feed, so it gets the server source.
        assertEquals("Success[swingSource=SERVER]", start.text("@use 4 70 0"));
    }

    @Test
    void wildsAndManeatersShowcasesBuildEveryPad() {
        // Only presence is required for the wilds and maneaters, not exact counts.
        for (String animal : List.of("steppe_bison", "wolverine", "lemming", "adder", "wolf_spider", "wood_ant", "hornet", "mosquito_swarm", "giant_leech", "lynx")) {
            assertTrue(start.entities("@entities wilds", "primitivecraft:" + animal) > 0, animal + "\n" + start.text("@entities wilds"));
        }
        for (String plant : List.of("snapjaw", "dewlash", "bog_gulper", "lashbriar", "cannon_gorse", "gluewort", "bloodvine", "noose_root", "tumble_thistle", "pit_maw")) {
            assertTrue(start.entities("@entities maneaters", "primitivecraft:" + plant) > 0, plant + "\n" + start.text("@entities maneaters"));
        }
        // A name not among the pads is refused by the command parser, whose error begins this way.
        assertTrue(start.text("primitivecraft showcase wilds nosuch").startsWith("Incorrect argument"));
    }

    @Test
    void beastsHerdsAndFaunaShowcasesPlaceTheirBeasts() {
        // Exact counts per beast, read from the one beasts look.
        Map<String, Integer> beasts = Map.of("smilodon", 1, "ground_sloth", 1, "woolly_rhino", 1, "cave_lion", 3, "cave_hyena", 3, "giant_eagle", 1, "cave_bear", 2);
        beasts.forEach((beast, count) -> assertEquals(count, start.entities("@entities beasts", "primitivecraft:" + beast), beast));
        assertEquals(5, start.entities("@entities fauna", "primitivecraft:cave_cricket"), start.text("@entities fauna"));
        assertEquals(3, start.entities("@entities fauna", "primitivecraft:giant_beaver"), start.text("@entities fauna"));
        Map.of("aurochs", 3, "musk_ox", 4, "wild_boar", 3, "snow_grouse", 2, "glyptodon", 2, "dire_wolf", 3, "giant_elk", 2).forEach((herd, count) ->
                assertEquals(count, start.entities("@entities herds", "primitivecraft:" + herd), start.text("@entities herds")));
    }

    @Test
    void bossShowcasesPlaceTheGreatMammothTheYetiAndTheTeratornSigil() {
        assertEquals(1, start.entities("@entities boss", "primitivecraft:great_mammoth"), start.text("@entities boss"));
        assertEquals(1, start.entities("@entities yeti", "primitivecraft:yeti"), start.text("@entities yeti"));
        // The sigil 14 blocks ahead: a soul-sand stem and bar across the view, skulls on the two ends only.
        assertEquals(2, start.entities("@entities teratorn", "primitivecraft:ice_age_dog"));
        assertTrue(start.text("@block 0 64 14").startsWith("minecraft:soul_sand"));
        assertTrue(start.text("@block 1 66 14").startsWith("minecraft:wither_skeleton_skull"));
        assertTrue(start.text("@block 0 66 14").startsWith("minecraft:air"));
    }

    @Test
    void worldShowcaseListsEachBiomeAndTheWorldMapIsDrawn() throws IOException {
        List<String> lines = start.answer("primitivecraft showcase world");
        assertEquals("primitivecraft.showcase.world.header", lines.getFirst());
        assertEquals("primitivecraft.showcase.world.tip", lines.getLast());
        // Two lines are the header and the tip, leaving eight lines for the biomes.
        assertEquals(2 + 8, lines.size(), String.join("\n", lines));
        assertEquals(List.of("primitivecraft.worldmap.done"), start.answer("primitivecraft worldmap 256 16"));
        BufferedImage map = ImageIO.read(Path.of("starts", "showcases", "primitivecraft", "worldmaps", "worldmap_20261212_0_0.png").toFile());
        // The expected width of 2 * 256 / 16 = 32 pixels comes from the worldmap arguments 256 and
        // 16.
        assertEquals(2 * 256 / 16, map.getWidth());
    }

    @Test
    void floraShowcaseGivesItsKitAndHollowsFindsAGreatRoot() {
        List<String> kit = start.answer("@inventory flora");
        // The @inventory just before the tribe showcase, and the tribe look itself, emptied the
        // inventory, so these thirteen lines are the flora kit alone.
        assertEquals(13, kit.size(), String.join("\n", kit));
        assertTrue(kit.contains("minecraft:bone_meal 16"), String.join("\n", kit));
        // The first hollows search runs before any noose-root pad exists, so it finds nothing; the
        // second comes after the pad.
        assertEquals(List.of("primitivecraft.showcase.hollows.none"), start.answer("primitivecraft showcase hollows"));
        // After the noose-root pad (great-root pillars under a roof) the player is carried to a view of one.
        assertEquals(List.of("primitivecraft.showcase.hollows.found"), start.answer("primitivecraft showcase hollows", 2));
        // The found answer is backed up by the player's position changing between the two looks.
        assertFalse(start.text("@player before").equals(start.text("@player after")), start.text("@player after"));
    }

    @Test
    void caveShowcasesBuildTheDenAndPlaceTheCaveFauna() {
        // The den: a room ten blocks ahead, hollow inside a stone shell, and a deepslate side room twelve blocks to the right.
        assertTrue(start.text("@block 0 64 10").startsWith("minecraft:cave_air"), start.text("@block 0 64 10"));
        assertTrue(start.text("@block 0 72 10").startsWith("minecraft:stone"), start.text("@block 0 72 10"));
        // The side room's floor is deepslate and the block above it is open.
        assertTrue(start.text("@block -12 63 10").startsWith("minecraft:deepslate"), start.text("@block -12 63 10"));
        assertTrue(start.text("@block -12 64 10").startsWith("minecraft:cave_air"), start.text("@block -12 64 10"));
        placed(CAVE_FAUNA);
    }

    @Test
    void glacierAndCarcassShowcasesBuildTheirShellAheadOfThePlayerNotRoundIt() {
        // Where the player stood stays open: the shells begin in front of it.
        for (String block : List.of("@block 300 64 300", "@block 300 65 300", "@block 400 64 400", "@block 400 65 400")) {
            // Each of these four looks ran directly after its showcase at the spot the player had
            // been teleported to.
            assertTrue(start.text(block).startsWith("minecraft:air"), block + ": " + start.text(block));
        }
    }

    @Test
    void caveLoreWallsCarryTheirVersesAndAHideFilledToTheLastVerseTellsTheWholeStory() {
        assertTrue(start.text("@block 4 65 3").contains("verse=1"), start.text("@block 4 65 3"));
        // The two walls flank the player, with the first verse on one side and the ninth on the
        // other.
        assertTrue(start.text("@block -4 65 3").contains("verse=9"), start.text("@block -4 65 3"));
        // The same read command runs twice on slot 16: the first tells the whole story, and the
        // second, its second occurrence, prints nothing.
        assertEquals(List.of("[Player] lore.primitivecraft.chat.whole_story"), start.answer("primitivecraft lore read 16"));
        assertEquals(List.of(), start.answer("primitivecraft lore read 16", 2));
        // The hide argument is bounded to 0..16 by the parser, so 17 is refused.
        assertTrue(start.text("primitivecraft lore hide 17").startsWith("Integer must be between 0 and 16"));
        // No alcove stands in the flat world: the search through the alcoves' tag answers so.
        assertEquals(List.of("commands.primitivecraft.lore.find.none"), start.answer("primitivecraft lore find alcove"));
    }

    @Test
    void tribeShowcaseSetsTheBravesAndTheTradingPostAndGivesTheStock() {
        Map<String, Integer> people = Map.of("minecraft:ravager", 1, "minecraft:evoker", 1, "minecraft:vindicator", 1, "minecraft:pillager", 1,
                "minecraft:witch", 1, "minecraft:vex", 1, "minecraft:zombie_villager", 1, "minecraft:wandering_trader", 1,
                "minecraft:trader_llama", 2, "primitivecraft:camp_dog", 5);
        // Each type's count is read from the single tribe look.
        people.forEach((type, count) -> assertEquals(count, start.entities("@entities tribe", type), type + "\n" + start.text("@entities tribe")));
        List<String> stock = start.answer("@inventory tribe");
        // Fourteen stack lines, because the @inventory before the tribe showcase cleared whatever
        // was held before.
        assertEquals(14, stock.size(), String.join("\n", stock));
        assertTrue(stock.containsAll(List.of("minecraft:emerald 32", "primitivecraft:camp_dog_spawn_egg 2")), String.join("\n", stock));
        // An unknown variant is answered with the list of the valid ones.
        assertEquals("bone, tent, pit, shelter or shore", start.text("primitivecraft showcase tribe nosuch"));
    }

    @Test
    void oceanRiverShellAndRefugeShowcasesPlaceTheirCreatures() {
        placed(SEA_AND_RIVER);
        // The ocean giants' own showcase puts the two side by side.
        assertEquals(1, start.entities("@entities ocean_giants", "primitivecraft:megalodon"));
        assertEquals(1, start.entities("@entities ocean_giants", "primitivecraft:livyatan"));
    }

    /**
     * For each creature, the look named after it must count exactly the expected number of that
     * type; a type that is absent counts as 0 and fails the assertion.
     */
    private static void placed(Map<String, Integer> showcases) {
        showcases.forEach((creature, count) -> assertEquals(count, start.entities("@entities " + creature, "primitivecraft:" + creature),
                creature + ":\n" + start.text("@entities " + creature)));
    }
}
