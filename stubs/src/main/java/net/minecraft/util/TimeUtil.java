// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

import net.minecraft.util.valueproviders.UniformInt;

public final class TimeUtil {
    public static final int TICKS_PER_SECOND = 20;

    private TimeUtil() {
    }

    /** The tick range of min..max seconds. */
    public static UniformInt rangeOfSeconds(int minSeconds, int maxSeconds) {
        return UniformInt.of(minSeconds * TICKS_PER_SECOND, maxSeconds * TICKS_PER_SECOND);
    }
}
