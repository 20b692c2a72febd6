/*
 * Runs one capture of the game in which the player plants a stinging nettle, sets a ground-critter
 * scene, spawns a herd of six wild horses and opens the undergrowth showcase, then checks the text
 * each command left behind. The single start is shared by every test, so the commands run once, in
 * the listed order, whatever order the tests run in. Each test looks up an answer by the exact
 * command string, so a command must be spelled the same here and in the run list.
 */
package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ground critters' scene and stats (jobs.md row 16), a travelling herd (row 18) and the undergrowth showcase finding
 * a plant the player set (row 10), from one start: the player stands at 0 64 0 facing south.
 */
class UndergrowthCrittersAndHerdsTest {

    /**
     * Set once by the BeforeAll method and only read afterwards; each test picks its answers out
     * of it.
     */
    private static Start start;

    @BeforeAll
    static void runTheCommands() throws IOException, InterruptedException {
        // The ticks give the world time between commands: 40 before the ground stats are read, and
        // 200 for the herd to travel before the census. The nettle is used on the grass at 4 63 4,
        // so it stands at 4 64 4, the point the showcase test measures from.
        start = Start.run("critters", "@hold primitivecraft:stinging_nettle", "@use 4 63 4",
                "primitivecraft scene", "@entities scene", "tick 40", "primitivecraft ground stats", "primitivecraft ground spawn nosuch",
                "primitivecraft herds spawn wild_horse 6", "@entities herd", "primitivecraft herds stats", "tick 200",
                "primitivecraft herds census", "primitivecraft herds spawn nosuch",
                "primitivecraft showcase undergrowth", "@player undergrowth");
    }

    @Test
    void theSceneSetsItsCrittersAndTheStatsCountThem() {
        // The whole answer must match: a total followed by three counts in this fixed order.
        // Capture groups 1 to 4 hold the total, the squirrels, the voles and the beetles.
        Matcher scene = Pattern.compile("\\[r12 ground] scene: (\\d+) critters \\{GROUND_SQUIRREL=(\\d+), STEPPE_VOLE=(\\d+), DUNG_BEETLE=(\\d+)}")
                .matcher(start.text("primitivecraft scene"));
        assertTrue(scene.matches(), start.text("primitivecraft scene"));
        // The beetle count the scene reports must equal the dung beetle entities listed after it.
        assertEquals(Integer.parseInt(scene.group(4)), start.entities("@entities scene", "primitivecraft:dung_beetle"), start.text("@entities scene"));
        // All the critters near the player are the scene's, so the total also appears as the
        // "ours" and "top-up" counts. The per-kind map is keyed alphabetically by id. For example,
        // a scene of 5 {GROUND_SQUIRREL=2, STEPPE_VOLE=2, DUNG_BEETLE=1} must give "within 64: 5
        // ground critters (5 ours, 5 top-up), 0 ambient ...; {dung_beetle=1, ground_squirrel=2,
        // steppe_vole=2};".
        assertTrue(start.text("primitivecraft ground stats").startsWith("[r12 ground] within 64: " + scene.group(1) + " ground critters"
                + " (" + scene.group(1) + " ours, " + scene.group(1) + " top-up), 0 ambient counted toward the cap; {dung_beetle=" + scene.group(4)
                + ", ground_squirrel=" + scene.group(2) + ", steppe_vole=" + scene.group(3) + "};"), start.text("primitivecraft ground stats"));
        assertEquals("unknown critter: nosuch", start.text("primitivecraft ground spawn nosuch"));
    }

    @Test
    void aSpawnedHerdSetsOffAcrossTheViewAndLeavesIt() {
        assertEquals("herds: 6 wild_horse placed, travelling", start.answer("primitivecraft herds spawn wild_horse 6").getFirst());
        assertEquals(6, start.entities("@entities herd", "primitivecraft:wild_horse"), start.text("@entities herd"));
        // Read just after the spawn, before the 200 ticks: one herd, and all six horses still
        // ahead in view.
        assertTrue(start.text("primitivecraft herds stats").startsWith("herds: 1 (1 travelling, 0 lone giants)"), start.text("primitivecraft herds stats"));
        assertTrue(start.text("primitivecraft herds stats").contains("6 big animals (6 in view ahead) {wild_horse=6}"), start.text("primitivecraft herds stats"));
        // After 200 ticks the total must still be six horses, while fewer than six may remain in
        // view ahead, showing that the herd has moved off.
        Matcher census = Pattern.compile("herds census within 160 blocks: 6 big animals \\((\\d+) in view ahead\\) \\{wild_horse=6}.*")
                .matcher(start.text("primitivecraft herds census"));
        assertTrue(census.matches() && Integer.parseInt(census.group(1)) < 6, start.text("primitivecraft herds census"));
        assertEquals("no such animal: nosuch", start.text("primitivecraft herds spawn nosuch"));
    }

    @Test
    void theUndergrowthShowcaseFindsThePlantedNettleAndShowsItFromAside() {
        assertEquals("primitivecraft.showcase.undergrowth.found", start.text("primitivecraft showcase undergrowth"));
        String[] at = start.text("@player undergrowth").split(", ");
        // The horizontal distance from the nettle at x 4, z 4, ignoring height. For example, a
        // player at 10, 64, 4 is 6 away, which passes the 4 to 9 check.
        double distance = Math.hypot(Integer.parseInt(at[0]) - 4, Integer.parseInt(at[2]) - 4);
        assertTrue(distance >= 4 && distance <= 9, start.text("@player undergrowth"));
    }

    @Test
    void theUndergrowthShowcaseStandsThePlayerOnTheGround() {
        // The nettle grows at y 64 on the flat ground, so a spot beside it has its feet at y 64, on the grass.
        assertEquals("64", start.text("@player undergrowth").split(", ")[1], start.text("@player undergrowth"));
    }
}
