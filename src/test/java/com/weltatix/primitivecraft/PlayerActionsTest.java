package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the player's own hands do, from one start: the creative tab it is shown (jobs.md row 28), the Great Teratorn
 * summoned by the skull it places (row 7), a knife's and a club's push and a harpoon with Loyalty (row 27), the tame
 * mammoth it rides (row 4), a panning tray kept in the hand when its user looks away mid-pan, a second bola refused while
 * the first one's cooldown runs, a climbing fern placed in water. The player stands at 0 64 0 facing south.
 */
class PlayerActionsTest {

    private static Start start;

    @BeforeAll
    static void runTheActions() throws IOException, InterruptedException {
        // Every action runs in this one start, in order, and each test reads the answer to its own
        // script line. "@inventory" empties the inventory as it lists it, so each inventory look
        // shows only what came in since the one before. Yaw 0 faces south and 180 north, so "@walk
        // 0 180" turns the user away from the gravel at z 2.
        start = Start.run("actions", "@tab",
                // Gravel beside water panned two blocks ahead, looked away from after five ticks, then taken away.
                "@set 0 65 2 minecraft:gravel", "@set 1 65 2 minecraft:water", "@hold primitivecraft:panning_tray", "@use 0 65 2",
                "tick 5", "@walk 0 180", "tick 1", "@inventory tray", "@set 0 65 2 minecraft:air", "@set 1 65 2 minecraft:air",
                // Bolas whirled and thrown north: two at once, then one after the one-second cooldown.
                "@hold primitivecraft:bola", "@use", "tick 6", "@release", "@hold primitivecraft:bola", "@use", "tick 6", "@release",
                "@entities bolas at once", "tick 20", "@hold primitivecraft:bola", "@use", "tick 6", "@release",
                "@entities bola after the cooldown", "@walk 0 0",
                // The teratorn's sigil 14 blocks ahead, its middle skull left to the player, who holds the kit's skulls.
                "primitivecraft showcase teratorn", "@use 0 65 14", "@entities teratorn", "@block 1 66 14", "@inventory",
                // A cow straight ahead hit with the knife, one straight behind with the club (a held stack counts from the next tick).
                "summon minecraft:cow 0 64 3", "@hold primitivecraft:flint_knife", "tick 1", "@attack 0 64 3",
                "summon minecraft:cow 0 64 -3", "@walk 0 180", "@hold primitivecraft:flint_club", "tick 1", "@attack 0 64 -3",
                // A harpoon thrown east after a half-second draw.
                "@walk 0 -90", "@hold primitivecraft:bone_harpoon minecraft:loyalty 3", "@use", "tick 12", "@release",
                "tick 100", "@inventory harpoon",
                // The tame adult parked five blocks to the right, mounted with an empty hand and ridden south.
                "@walk 0 0", "primitivecraft showcase", "@inventory", "@use -5 64 0", "@player mounted",
                "@walk 1 0", "tick 40", "@player ridden",
                // A climbing fern placed into a water source, clicked on the grass under it.
                "@set 8 64 -8 minecraft:water", "@hold primitivecraft:climbing_fern", "@use 8 63 -8", "@block 8 64 -8");
    }

    @Test
    void theModsTabListsItsItems() {
        // 821 stacks against 806 distinct items: 15 stacks repeat an item already listed.
        assertEquals(List.of("primitivecraft:primitivecraft 821 stacks of 806 items"), start.answer("@tab"));
    }

    @Test
    void aPanningTrayStaysInTheHandWhenItsUserLooksAway() {
        assertEquals(List.of("primitivecraft:panning_tray 1"), start.answer("@inventory tray"));
    }

    @Test
    void aBolaIsNotThrownAgainUntilItsCooldownEnds() {
        // The first look counts one bola though two were thrown: the second was refused. The
        // second look counts only entities new since the first, so its one is the bola thrown
        // after tick 20, one second at 20 ticks a second.
        assertEquals(1, start.entities("@entities bolas at once", "primitivecraft:bola"), start.text("@entities bolas at once"));
        assertEquals(1, start.entities("@entities bola after the cooldown", "primitivecraft:bola"), start.text("@entities bola after the cooldown"));
    }

    @Test
    void theThirdSkullOfTheSigilSummonsTheGreatTeratorn() {
        assertEquals(1, start.entities("@entities teratorn", "primitivecraft:great_teratorn"), start.text("@entities teratorn"));
        // The sigil is taken, and one skull of the kit's three was placed.
        assertTrue(start.text("@block 1 66 14").startsWith("minecraft:air"), start.text("@block 1 66 14"));
        // The kit gives three skulls; one placed leaves two.
        assertTrue(start.answer("@inventory").contains("minecraft:wither_skeleton_skull 2"), start.text("@inventory"));
    }

    @Test
    void aClubPushesFurtherThanAKnife() {
        // The attack answer ends in the cow's horizontal speed right after the hit.
        double knife = Double.parseDouble(start.text("@attack 0 64 3").replace("minecraft:cow pushed ", ""));
        double club = Double.parseDouble(start.text("@attack 0 64 -3").replace("minecraft:cow pushed ", ""));
        // A knife that does not push fails even when the club does.
        assertTrue(club > knife && knife > 0, "knife " + knife + ", club " + club);
    }

    @Test
    void aHarpoonWithLoyaltyComesBackToItsThrower() {
        // The 100 ticks, five seconds, give the harpoon time to come back before the look.
        assertTrue(start.answer("@inventory harpoon").contains("primitivecraft:bone_harpoon 1"), start.text("@inventory harpoon"));
    }

    @Test
    void theMammothIsRiddenWhereItsRiderLooks() {
        // Mounted on the mammoth standing at -5 64 0, the rider is two blocks up.
        assertEquals("-5, 66, 0", start.text("@player mounted"));
        String[] ridden = start.text("@player ridden").split(", ");
        assertEquals("-5", ridden[0], start.text("@player ridden"));
        // Facing south, forward input raises z: after 40 ticks the rider is at least ten blocks
        // further south, with x unchanged.
        assertTrue(Integer.parseInt(ridden[2]) >= 10, start.text("@player ridden"));
    }

    @Test
    void aClimbingFernPlacedInWaterKeepsTheWater() {
        // Clicking the grass at y 63 places on its top face, into the water set at y 64.
        assertTrue(start.text("@block 8 64 -8").startsWith("primitivecraft:climbing_fern")
                && start.text("@block 8 64 -8").contains("waterlogged=true"), start.text("@block 8 64 -8"));
    }
}
