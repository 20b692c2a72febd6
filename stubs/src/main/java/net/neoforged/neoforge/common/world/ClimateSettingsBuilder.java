// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

/** A biome's climate as modifiers change it. */
public class ClimateSettingsBuilder {
    private boolean hasPrecipitation;
    private float temperature;
    private float downfall;

    /**
     * This stub keeps no temperature modifier, unlike NeoForge's ClimateSettingsBuilder, which
     * also carries the biome's temperature modifier.
     */
    public ClimateSettingsBuilder(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
    }

    public ClimateSettingsBuilder copy() {
        return new ClimateSettingsBuilder(hasPrecipitation, temperature, downfall);
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public void setHasPrecipitation(boolean hasPrecipitation) {
        this.hasPrecipitation = hasPrecipitation;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getDownfall() {
        return downfall;
    }

    public void setDownfall(float downfall) {
        this.downfall = downfall;
    }
}
