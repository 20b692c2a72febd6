package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mammoth showcase's lead and pack mount (jobs.md row 4), the herds' pelted boar (row 6), shears taking the riding pelt
 * off both, from one start where the player stands at 0 64 0 facing south; and the ocean showcases' swimmers (row 13) from a second, since the ocean giants'
 * showcases seat the player in a boat.
 */
class LeadsMountsAndSwimmersTest {

    /**
     * Each name is both the showcase's name and the id of the swimmer it sets.
     */
    private static final String[] OCEAN = {"anomalocaris", "helicoprion", "xiphactinus", "basilosaurus", "dunkleosteus",
        "cameroceras", "giant_ammonite", "tullimonstrum", "megalodon", "livyatan"};

    private static Start mounts;
    private static Start swimmers;

    @BeforeAll
    static void runTheScenes() throws IOException, InterruptedException {
        // The pack mount (-5 64 0) shorn of its pelt, then killed where it was set, the tame calf (4 64 0) leashed, the player
        // stepping onto the mount's drops, nine blocks from the calf; then the tusker of the herds (-6 64 68) pelted, shorn,
        // pelted again, mounted with the stick and looked west.
        mounts = Start.run("mounts", "primitivecraft showcase", "@hold minecraft:shears", "@use -5 64 0", "@health -5 64 0 shorn",
                "@health", "@entities shorn", "@kill -5 64 0", "@hold minecraft:lead", "@use 4 64 0",
                "tp -4.5 64 0.5", "tick 40", "@living led", "@inventory cargo",
                "tp 0 64 60", "primitivecraft showcase herds", "@hold primitivecraft:riding_pelt", "@use -6 64 68",
                "@hold minecraft:shears", "@use -6 64 68", "@health -6 64 68 shorn", "@entities boar shorn",
                "@hold primitivecraft:riding_pelt", "@use -6 64 68", "@hold minecraft:carrot_on_a_stick", "@use -6 64 68", "@player mounted", "@walk 0 90", "tick 100", "@player ridden");
        List<String> script = new ArrayList<>();
        for (int i = 0; i < OCEAN.length; i++) {
            // Each ocean showcase starts 80 blocks further along z than the last, from 0 to 720.
            script.addAll(List.of("tp 0 64 " + i * 80, "primitivecraft showcase " + OCEAN[i]));
        }
        // The swimmers are counted once they are set, then checked again after 2400 ticks.
        script.addAll(List.of("@entities set", "tick 2400", "@living"));
        swimmers = Start.run("swimmers", script.toArray(String[]::new));
    }

    @Test
    void aLeadLeadsTheCalfAfterThePlayer() {
        String calf = mounts.answer("@living led").stream().filter(line -> line.endsWith(" leashed")).findFirst().orElse("");
        assertTrue(calf.startsWith("primitivecraft:mammoth "), mounts.text("@living led"));
        // The x is the second word of the line, with its comma stripped. The calf started at x 4
        // and must have followed the player at -4.5 to x 0 or below.
        int x = Integer.parseInt(calf.split(" ")[1].replace(",", ""));
        assertTrue(x <= 0, calf);
    }

    @Test
    void aKilledPackMountDropsItsCargo() {
        // The player steps onto the killed mount's drops, and the 40 ticks let them be picked up.
        assertTrue(mounts.answer("@inventory cargo").contains("primitivecraft:cooked_mammoth_meat 16"), mounts.text("@inventory cargo"));
    }

    @Test
    void thePeltedBoarWalksWhereItsRiderLooks() {
        // Mounting sets the player one block up, on the boar's back.
        assertEquals("-6, 65, 68", mounts.text("@player mounted"));
        String[] ridden = mounts.text("@player ridden").split(", ");
        // Yaw 90 faces west, so the ride must reach x -12 or less, at least 6 blocks from -6,
        // while z stays within 1 of 68.
        assertTrue(Integer.parseInt(ridden[0]) <= -12 && Math.abs(Integer.parseInt(ridden[2]) - 68) <= 1, mounts.text("@player ridden"));
    }

    @Test
    void shearsTakeTheRidingPeltOffAndWear() {
        for (String mount : List.of("-5 64 0", "-6 64 68")) {
            assertTrue(mounts.answer("@health " + mount + " shorn").stream().noneMatch(l -> l.contains("riding_pelt")),
                    mounts.text("@health " + mount + " shorn"));
        }
        // The one item is the shorn pelt dropped beside the pack mount.
        assertEquals(1, mounts.entities("@entities shorn", "minecraft:item"), mounts.text("@entities shorn"));
        assertEquals(1, mounts.entities("@entities boar shorn", "minecraft:item"), mounts.text("@entities boar shorn"));
        // This @health was taken after the first shearing only, so one use gives damage 1.
        assertTrue(mounts.answer("@health").contains("mainhand minecraft:shears damage 1"), mounts.text("@health"));
    }

    @Test
    void theOceanSwimmersStayAliveInTheirPools() {
        List<String> living = swimmers.answer("@living");
        // Each ocean showcase sets its own swimmer type (the showcase's name), which must be there, alive and in water.
        for (String name : OCEAN) {
            String type = "primitivecraft:" + name;
            // The first "@entities set" line for the type gives its count; 0 if the type is
            // missing, which fails the check below.
            int set = swimmers.answer("@entities set").stream().filter(line -> line.startsWith(type + " "))
                    .mapToInt(line -> Integer.parseInt(line.split(" ")[1])).findFirst().orElse(0);
            long wet = living.stream().filter(line -> line.startsWith(type + " ") && line.endsWith(" in water")).count();
            long all = living.stream().filter(line -> line.startsWith(type + " ")).count();
            // Every living one must be in water, and none of those set may be gone after the 2400
            // ticks.
            assertTrue(set > 0 && wet == all && wet >= set, type + " " + set + " set\n" + swimmers.text("@living"));
        }
    }
}
