package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client side (jobs.md row 2), from one start with {@code --client}: scenes made around the player at 0 64 0, and
 * after each a look at what the client made so far (its particles, music, fog and the entities it drew, counted from the
 * start), or the screen a command opened.
 */
class ClientSideTest {

    private static Start start;

    @BeforeAll
    static void runTheScenes() throws IOException, InterruptedException {
        // The scenes run in order in one world, and each @client record counts from the start, so
        // a later record also holds what the earlier scenes made. The order of the commands is
        // part of what the asserts below expect.
        start = Start.run("client", List.of(), List.of("--client"),
                "fillbiome -32 56 -32 32 80 32 minecraft:forest", "tick 100", "@client forest",
                "fillbiome -32 56 -32 32 80 32 primitivecraft:den_warrens", "tick 100", "@client warrens",
                "primitivecraft lore hide 3", "primitivecraft lore read 5", "primitivecraft lore journal",
                "summon primitivecraft:spore_cloud 0.5 65 0.5", "tick 5", "@client spores",
                "primitivecraft showcase caves den", "primitivecraft upper ceiling",
                "summon primitivecraft:great_mammoth 0 64 -12", "tick 40", "@client mammoth",
                "summon primitivecraft:great_teratorn 0 70 -20", "tick 40", "@client teratorn",
                // Far from both: the showcase's mammoth sleeps 54 blocks ahead, then the player steps up to it.
                "tp 1000 64 1000", "primitivecraft showcase boss", "tick 40", "@client asleep", "tp 1000 64 1030", "tick 40", "@client awake");
    }

    @Test
    void theClientBuildsEveryRendererAndDrawsEachEntityEachFrame() {
        // Any [client] line that says "failed", anywhere in the run, fails this test; the message
        // shows the whole output.
        assertFalse(start.lines().stream().anyMatch(line -> line.startsWith("[client]") && line.contains("failed")),
                String.join("\n", start.lines()));
        // The great mammoth drawn once in each of the 80 frames since it came.
        assertTrue(start.answer("@client teratorn").contains("[client] rendered primitivecraft:great_mammoth: 80 times"), start.text("@client teratorn"));
    }

    @Test
    void theInsectsAndMotesAroundThePlayerFollowTheBiome() {
        // The forest has its insects and the ambient bugs; the cave motes come only in the warrens.
        assertTrue(made(start.text("@client forest"), "r14f_insect") > 0, start.text("@client forest"));
        // Only the prefix is matched, so any r13bug_ particle kind counts.
        assertTrue(start.text("@client forest").contains("[client] particle primitivecraft:r13bug_"), start.text("@client forest"));
        // The forest record is the first, so zero here means none were made in the forest scene.
        // That makes the later warrens counts come from the warrens alone.
        assertEquals(0, made(start.text("@client forest"), "r14d_springtail"));
        assertTrue(made(start.text("@client warrens"), "r14d_springtail") > 0, start.text("@client warrens"));
        assertTrue(made(start.text("@client warrens"), "r14d_fungus_gnat") > 0, start.text("@client warrens"));
    }

    @Test
    void aVerseReadOpensItsSlabAndTheJournalListsItBesideTheHidesVerses() {
        String slab = start.text("primitivecraft lore read 5");
        // The answer to the read command must be the screen it opened, not a chat line before it.
        assertTrue(slab.startsWith("[client] screen StoryWallScreen") && slab.contains("verse_5.png")
                && slab.contains("lore.primitivecraft.screen.recorded"), slab);
        // Verses 1 to 3 came with the hide, 5 was read; the unknown 4 shows its numeral.
        String journal = start.text("primitivecraft lore journal");
        for (String drawn : List.of("verse_1.png", "verse_2.png", "verse_3.png", "verse_5.png", "text \"IV\"")) {
            assertTrue(journal.contains(drawn), drawn + " in " + journal);
        }
        // Verse 4 was neither hidden nor read, so only its numeral may be drawn, never its image.
        assertFalse(journal.contains("verse_4.png"), journal);
    }

    @Test
    void aSporeCloudAroundTheEyeClosesAndTintsTheFog() {
        // 200 frames are the 100 forest ticks plus the 100 warrens ticks, one frame each, and no
        // fog listener changed any of them.
        assertTrue(start.text("@client warrens").contains("changed by RenderFog/ComputeFogColor listeners in 0 of 200 frames"),
                start.text("@client warrens"));
        // 205 frames are the 200 before plus the 5 ticks after the spore cloud, and the 5 changed
        // frames are exactly those.
        assertTrue(start.text("@client spores").contains(
                "[client] fog: 0.0 to 2.5, colour 0.54 0.45 0.28; changed by RenderFog/ComputeFogColor listeners in 5 of 205 frames"),
                start.text("@client spores"));
    }

    @Test
    void theCentipedeClingingToTheRoofIsDrawnUpsideDown() {
        assertTrue(start.text("primitivecraft upper ceiling").startsWith("a centipede clings to the roof at "), start.text("primitivecraft upper ceiling"));
        // 40 frames are the 40 ticks after the mammoth was summoned; the centipede placed just
        // before is turned in every one of them.
        assertTrue(start.text("@client mammoth").contains(
                "[client] rendered primitivecraft:giant_centipede: 40 times, turned by RenderLivingEvent.Pre listeners 40 times"),
                start.text("@client mammoth"));
    }

    @Test
    void aBossNearbyPicksItsMusic() {
        assertTrue(start.text("@client spores").contains("[client] music playing: none"), start.text("@client spores"));
        assertTrue(start.text("@client mammoth").contains("[client] music playing: minecraft:music.dragon"), start.text("@client mammoth"));
        assertTrue(start.text("@client teratorn").contains("[client] music playing: minecraft:music_disc.precipice"), start.text("@client teratorn"));
        // The showcase's mammoth brings its music only once it wakes with the player in its fight range.
        assertTrue(start.text("@client asleep").contains("[client] music playing: none"), start.text("@client asleep"));
        // Only the 30-block step toward the sleeping mammoth changes between the asleep and awake
        // records.
        assertTrue(start.text("@client awake").contains("[client] music playing: minecraft:music.dragon"), start.text("@client awake"));
    }

    /** How many particles of the mod's kind the record says were made, 0 if none. */
    private static int made(String record, String particle) {
        // The ": " right after the name keeps a name from also matching a longer one that starts
        // with it. Only the first count found is read.
        Matcher made = Pattern.compile("particle primitivecraft:" + particle + ": (\\d+) made").matcher(record);
        return made.find() ? Integer.parseInt(made.group(1)) : 0;
    }
}
