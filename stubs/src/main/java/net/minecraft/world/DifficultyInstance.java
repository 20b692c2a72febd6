// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world;

/** Regional difficulty: the base difficulty scaled by day time, local inhabited time and moon phase. */
public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    private static float calculate(Difficulty base, long levelTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) {
            return 0.0F;
        }
        boolean hard = base == Difficulty.HARD;
        float scale = 0.75F;
        float timeFactor = clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        scale += timeFactor;
        float local = 0.0F;
        local += clamp(inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        local += clamp(moon * 0.25F, 0.0F, timeFactor);
        if (base == Difficulty.EASY) {
            local *= 0.5F;
        }
        scale += local;
        return base.getId() * scale;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
