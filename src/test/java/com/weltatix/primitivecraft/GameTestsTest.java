/*
 * Runs "test all" once, turns each "pass name" or "FAIL name: reason" reply line into an entry of
 * RESULTS, and reads known-failing.txt from the test classpath into KNOWN. A smoke test checks
 * that the mod loaded, that more than 800 game tests ran and that the program stopped; a factory
 * then makes one dynamic test per game test.
 */
package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;

/**
 * Starts the program as the README does (in a folder under the tests' working directory in target/), runs every game test the mod registers ({@code test all})
 * and turns each into a test here. A game test listed in known-failing.txt, with the reason, is
 * skipped; any other failure fails the build.
 */
class GameTestsTest {

    /**
     * Every output line is kept so that failure messages can print the start of the run.
     */
    private static final List<String> OUTPUT = new ArrayList<>();
    /**
     * Keyed by game-test name in report order; null marks a pass, otherwise the value is the
     * reason, which is empty when the line has no ": ". A repeated name keeps the later result.
     */
    private static final Map<String, String> RESULTS = new LinkedHashMap<>();
    private static final Map<String, String> KNOWN = new LinkedHashMap<>();

    @BeforeAll
    static void runAllGameTests() throws IOException, InterruptedException {
        Start start = Start.run("gametests", "test all");
        OUTPUT.addAll(start.lines());
        for (String line : start.answer("test all")) {
            if (line.startsWith("pass ")) {
                RESULTS.put(line.substring(5).trim(), null);
            } else if (line.startsWith("FAIL ")) {
                // The search starts at index 5, past "FAIL "; e.g. "FAIL primitivecraft:x: boom"
                // gives the key "primitivecraft:x" and the reason "boom".
                int colon = line.indexOf(": ", 5);
                RESULTS.put(colon < 0 ? line.substring(5) : line.substring(5, colon), colon < 0 ? "" : line.substring(colon + 2));
            }
        }
        try (InputStream in = GameTestsTest.class.getResourceAsStream("/known-failing.txt")) {
            // Without the resource, no failures are known and every failure fails the build.
            if (in != null) {
                // Each line holds a name and a reason separated by a tab; blank and "#" lines are
                // skipped, and the "primitivecraft:" prefix is added so the names match RESULTS
                // keys.
                new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                        .filter(l -> !l.isBlank() && !l.startsWith("#"))
                        .map(l -> l.split("\t", 2))
                        .forEach(f -> KNOWN.put("primitivecraft:" + f[0].trim(), f.length > 1 ? f[1] : ""));
            }
        }
    }

    @Test
    void theModLoadsAndRunsItsGameTests() {
        assertTrue(OUTPUT.contains("Loaded 1 mod(s)"), "the mod was not loaded:\n" + String.join("\n", OUTPUT.subList(0, Math.min(40, OUTPUT.size()))));
        assertTrue(RESULTS.size() > 800, "only " + RESULTS.size() + " game tests ran");
        assertTrue(OUTPUT.contains("Stopping"), "the program did not stop on its verb");
    }

    @TestFactory
    Stream<DynamicTest> eachGameTest() {
        return RESULTS.entrySet().stream().map(e -> DynamicTest.dynamicTest(e.getKey(), () -> {
            if (e.getValue() == null) {
                return;
            }
            // A listed failure aborts the dynamic test, which reports it as skipped rather than
            // failed.
            Assumptions.assumeFalse(KNOWN.containsKey(e.getKey()), () -> "known to fail against the stand-in: " + KNOWN.get(e.getKey()));
            fail(e.getKey() + ": " + e.getValue());
        }));
    }
}
