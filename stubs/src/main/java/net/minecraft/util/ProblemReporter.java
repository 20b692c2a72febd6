// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

/** Collects problems found while reading or writing data. */
public interface ProblemReporter {
    /** Drops every problem. */
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override
        public void report(String problem) {
        }
    };

    void report(String problem);
}
