package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Worn and held gear as the player wears and swaps it, from one start (jobs.md row 27): fur boots over powder snow and bone
 * boots in it, the hand's hit after a harpoon leaves it and after a Loyalty harpoon comes back, a helmet worn under a
 * zombie's blows. The player stands at 0 64 0; a cow has 10 health, an empty hand hits for 1 and a harpoon for 9.
 */
class GearWearTest {

    private static Start start;

    @BeforeAll
    static void wearTheGear() throws IOException, InterruptedException {
        // The steps run in order on one player: the boots are swapped while standing over the pit,
        // and each harpoon throw comes before its cow is hit.
        start = Start.run("gear-wear",
                // A powder snow pit two deep, stood over in fur boots, then in bone boots.
                "@set 5 63 5 minecraft:powder_snow", "@set 5 62 5 minecraft:powder_snow",
                "@hold primitivecraft:fur_boots", "@use", "tp 5.5 64 5.5", "tick 20", "@player fur",
                "@hold primitivecraft:bone_boots", "@use", "tick 20", "@player bone", "tp 0 64 0",
                // A harpoon thrown east, then a cow to the south hit with the empty hand.
                "summon minecraft:cow 0 64 3", "@walk 0 -90", "@hold primitivecraft:bone_harpoon", "@use", "tick 12", "@release",
                "tick 2", "@attack 0 64 3", "@health 0 64 3",
                // A Loyalty harpoon thrown east and back in the hand, then a cow to the north hit with it.
                "@hold primitivecraft:bone_harpoon minecraft:loyalty 3", "@use", "tick 12", "@release", "tick 100",
                "summon minecraft:cow 0 64 -3", "tick 1", "@attack 0 64 -3", "@health 0 64 -3",
                // A bone helmet put on, and a zombie let at the player.
                "@hold primitivecraft:bone_helmet", "@use", "summon minecraft:zombie -2 64 0", "tick 60", "@health");
    }

    @Test
    void furBootsStandOnPowderSnowAndBoneBootsSink() {
        assertEquals("5, 64, 5", start.text("@player fur"));
        // The bone boots sink through both powder snow blocks, to the pit's floor at y 62.
        assertEquals("5, 62, 5", start.text("@player bone"));
    }

    @Test
    void theHandHitsWithWhatItHolds() {
        // The first harpoon was thrown away, so the empty hand hits for 1: 10 - 1 = 9.
        assertEquals("health 9.0", start.answer("@health 0 64 3").getFirst(), start.text("@health 0 64 3"));
        // The Loyalty harpoon is back in the hand and hits for 9: 10 - 9 = 1.
        assertEquals("health 1.0", start.answer("@health 0 64 -3").getFirst(), start.text("@health 0 64 -3"));
    }

    @Test
    void aWornHelmetWearsUnderHits() {
        String worn = start.answer("@health").stream().filter(l -> l.startsWith("head ")).findFirst().orElse("");
        // If there is no head line, "" fails the startsWith. The check " 0" with its space lets a
        // damage like 10 still pass.
        assertTrue(worn.startsWith("head primitivecraft:bone_helmet damage ") && !worn.endsWith(" 0"), start.text("@health"));
    }
}
