package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.TribeShowcaseCommand;
import com.weltatix.primitivecraft.gametest.TribeGameTests;
import com.weltatix.primitivecraft.tribe.TribeConfig;
import com.weltatix.primitivecraft.tribe.TribeLand;
import com.weltatix.primitivecraft.tribe.TribeLands;
import com.weltatix.primitivecraft.tribe.TribeMembership;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The tribes: the membership every villager carries, the land an illager band hails from, the
 * coast and mountain villager types, the tribe config, the land hooks, the showcase command and
 * the game tests.
 */
public final class ModTribe {

    /**
     * Both attachments sit on entities. getData on an entity without one attaches the default,
     * NONE or STEPPE, so a band read before onJoin looks like a steppe band.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "primitivecraft");

    /**
     * Defaults to no tribe, is saved with the entity, and is carried over when a villager
     * converts into a zombie villager, so a fevered villager keeps its tribe.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<TribeMembership>> MEMBERSHIP =
            ATTACHMENTS.register("membership", () -> AttachmentType
                    .builder(() -> TribeMembership.NONE)
                    .serialize(TribeMembership.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * The land an illager band hails from. Only present once TribeLands.onJoin has stamped it;
     * saved with the entity and synced, since the client reskins the band by it.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<TribeLand>> RIVAL_BAND =
            ATTACHMENTS.register("rival_band", () -> AttachmentType
                    .builder(() -> TribeLand.STEPPE)
                    .serialize(TribeLand.CODEC.fieldOf("land"))
                    .sync(TribeLand.STREAM_CODEC)
                    .build());

    /**
     * Only the path of TribeLand's keys is used here. The registered types match
     * TribeLand.COAST_TYPE and MOUNTAIN_TYPE only while those keys use the primitivecraft
     * namespace.
     */
    public static final DeferredRegister<VillagerType> VILLAGER_TYPES =
            DeferredRegister.create(Registries.VILLAGER_TYPE, "primitivecraft");

    /** The mod's own villager types, which the coast and mountain lands' people wear. */
    public static final DeferredHolder<VillagerType, VillagerType> COAST_TYPE =
            VILLAGER_TYPES.register(TribeLand.COAST_TYPE.identifier().getPath(), VillagerType::new);

    public static final DeferredHolder<VillagerType, VillagerType> MOUNTAIN_TYPE =
            VILLAGER_TYPES.register(TribeLand.MOUNTAIN_TYPE.identifier().getPath(), VillagerType::new);

    /**
     * Call once from the mod constructor, since a second register of the same DeferredRegister
     * throws.
     */
    public static void register(IEventBus modEventBus) {
        // Both registers join the mod bus before its registry events fire; otherwise the
        // attachments and villager types are never registered.
        ATTACHMENTS.register(modEventBus);
        VILLAGER_TYPES.register(modEventBus);

        // TribeConfig has no register() of its own.
        ModLoadingContext.get().getActiveContainer()
                .registerConfig(ModConfig.Type.COMMON, TribeConfig.SPEC, "primitivecraft-tribe.toml");

        // The bootstrap runs now, and the tests are registered later when the mod bus posts their
        // event.
        TribeGameTests.bootstrap();
        modEventBus.addListener(TribeGameTests::registerTests);

        // The land hooks and the showcase command are game-bus events.
        NeoForge.EVENT_BUS.addListener(TribeLands::onJoin);
        // TribeLands.onJoin is the hook that stamps the land an illager band hails from.
        NeoForge.EVENT_BUS.addListener(TribeLands::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(TribeShowcaseCommand::register);
    }

    /**
     * Static registrar only, so it has no instances.
     */
    private ModTribe() {
    }
}
