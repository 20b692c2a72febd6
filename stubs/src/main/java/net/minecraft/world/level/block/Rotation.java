// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Rotation implements StringRepresentable {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** Read and written by name (none, clockwise_90, ...). */
    public static final Codec<Rotation> LEGACY_CODEC = Codec.STRING.xmap(
            s -> Rotation.valueOf(s.toUpperCase(Locale.ROOT)), r -> r.getSerializedName());

    public static Rotation getRandom(RandomSource random) {
        Rotation[] all = values();
        return all[random.nextInt(all.length)];
    }

    public Rotation getRotated(Rotation other) {
        return values()[(ordinal() + other.ordinal()) % 4];
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
