// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

/** The game options, at their defaults; set values are kept in memory. */
public class Options {
    public boolean pauseOnLostFocus = true;
    public boolean onboardAccessibility = true;
    public boolean hideGui;
    public final KeyMapping keyUse = new KeyMapping("key.use");
    /**
     * These options take any value, unlike Minecraft, whose option instances check each value set
     * against the option's range and go back to the default when it falls outside.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<InactivityFpsLimit> inactivityFpsLimit = new OptionInstance<>(InactivityFpsLimit.AFK);
    private final OptionInstance<NarratorStatus> narrator = new OptionInstance<>(NarratorStatus.OFF);
    private final Map<SoundSource, OptionInstance<Double>> soundVolumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<InactivityFpsLimit> inactivityFpsLimit() {
        return inactivityFpsLimit;
    }

    public OptionInstance<NarratorStatus> narrator() {
        return narrator;
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundVolumes.computeIfAbsent(source, s -> new OptionInstance<>(1.0));
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
