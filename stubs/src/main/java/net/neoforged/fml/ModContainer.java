// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/** One loaded mod: its id, its mod bus and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final IModInfo modInfo;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus, IModInfo modInfo) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Records the config; a STARTUP config is loaded from its file at once, the others at the loader's config step. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, fileName);
        configs.add(config);
        if (type == ModConfig.Type.STARTUP) {
            config.load();
        }
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
