/*
 * Wires the re-skin at mod construction: a startup config file, a pack finder on the mod bus, and
 * its game test.
 */
package com.weltatix.primitivecraft.world.r10.reskin;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;

public final class ModR10Reskin {
    public static void register(IEventBus modBus) {
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.STARTUP, ReskinConfig.SPEC, "primitivecraft-reskin.toml");
        modBus.addListener(ReskinPacks::addPacks);
        // Fills the test list that registerTests reads when its event fires.
        ReskinGameTests.bootstrap();
        modBus.addListener(ReskinGameTests::registerTests);
    }

    private ModR10Reskin() {}
}
