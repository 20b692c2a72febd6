package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The strata commands (jobs.md row 23) from the start: the world is the normal preset's overworld, of the dimension type
 * primitivecraft:ice_age_deep (min Y -192), so the places the commands report and send the player to lie inside it.
 */
class StrataDepthsTest {

    @Test
    void theStrataCommandsReportPlacesInsideTheWorld() throws IOException, InterruptedException {
        Start start = Start.run("strata_depths", "primitivecraft strata info", "primitivecraft strata boundary 2 64", "@player boundary",
                "primitivecraft strata descent 2 up", "@player descent");
        // The world's bottom as the mod reads it from the level.
        String info = start.text("primitivecraft strata info");
        assertTrue(info.startsWith("Strata[bottom -192,"), info);
        // The player answer is x, y, z split by ", "; field 1 is the Y.
        int boundaryY = Integer.parseInt(start.text("@player boundary").split(", ")[1]);
        assertTrue(boundaryY >= -192, "after the boundary the player stands at Y " + boundaryY);
        String descent = start.text("primitivecraft strata descent 2 up");
        Matcher opening = Pattern.compile("from Y (-?\\d+) down to Y (-?\\d+)").matcher(descent);
        assertTrue(opening.find(), descent);
        int bottom = Integer.parseInt(opening.group(2));
        // The opening must end inside the world and run downward, its top above its bottom.
        assertTrue(bottom >= -192 && Integer.parseInt(opening.group(1)) > bottom, descent);
        // The view from below stands the player near the opening's bottom.
        int playerY = Integer.parseInt(start.text("@player descent").split(", ")[1]);
        // Within 2 blocks of the opening's bottom, not exactly on it.
        assertTrue(Math.abs(playerY - bottom) <= 2, "the player stands at Y " + playerY + " for " + descent);
    }
}
