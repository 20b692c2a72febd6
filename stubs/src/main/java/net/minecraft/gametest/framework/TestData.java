// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/** How a test runs: its environment, structure name, tick limit and the rest of the vanilla settings. */
public record TestData<EnvironmentType>(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks,
                                        boolean required, Rotation rotation, boolean manualOnly, int maxAttempts,
                                        int requiredSuccesses, boolean skyAccess, int padding) {
    public TestData(EnvironmentType environment, Identifier structure, int maxTicks, int setupTicks, boolean required) {
        this(environment, structure, maxTicks, setupTicks, required, Rotation.NONE, false, 1, 1, false, 0);
    }
}
