/*
 * Declares the "primitivecraft" deferred registers for blocks, items, world features and particle
 * types, and fills them with the bat roost and herald moth blocks, their items, three cave
 * particles and two upper-life features. The static entries are only suppliers until register
 * hands each deferred register to the mod event bus, which lets the registries create them at
 * registry time. register then wires in the layer's behaviour: mod-bus listeners for game tests
 * and the creative tab, and game-bus listeners for server ticks, player joins and commands.
 */
package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Upper layer registrations: bat roosts, herald moths, the cave particles and the
 *  upper-life features, plus the layer's tick, join and command listeners. */
public final class ModR14Upper {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");
    /**
     * The roost has no collision, is destroyed rather than moved by pistons, and randomTicks makes
     * the block receive random ticks.
     */
    public static final DeferredBlock<BatRoostBlock> BAT_ROOST = BLOCKS.registerBlock("bat_roost",
            BatRoostBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_BROWN).strength(0.2F).noCollision()
                    .sound(SoundType.WOOL).pushReaction(PushReaction.DESTROY).randomTicks());
    /** The pale moth colony; gives off no light. */
    public static final DeferredBlock<HeraldMothBlock> HERALD_MOTHS = BLOCKS.registerBlock("herald_moths",
            HeraldMothBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_ORANGE).replaceable().noCollision().instabreak()
                    .sound(SoundType.GLOW_LICHEN).pushReaction(PushReaction.DESTROY));
    /**
     * The factory reads BAT_ROOST.get() only when the item is built, after blocks are registered,
     * so the holder is already bound by then.
     */
    public static final DeferredItem<DescribedBlockItem> BAT_ROOST_ITEM = ITEMS.registerItem("bat_roost",
            p -> new DescribedBlockItem(BAT_ROOST.get(), p), p -> p.useBlockDescriptionPrefix());
    public static final DeferredItem<DescribedBlockItem> HERALD_MOTHS_ITEM = ITEMS.registerItem("herald_moths",
            p -> new DescribedBlockItem(HERALD_MOTHS.get(), p), p -> p.useBlockDescriptionPrefix());
    /**
     * fillCreativeTab adds exactly these items, in this order.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE =
            List.of(BAT_ROOST_ITEM, HERALD_MOTHS_ITEM);

    /** Moths drifting off herald moth colonies. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CAVE_MOTH =
            PARTICLES.register("cave_moth", () -> new SimpleParticleType(false));
    /**
     * Like CAVE_MOTH, these pass false, so they stay under the client's normal particle limits.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_SCORPIONFLY =
            PARTICLES.register("snow_scorpionfly", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CAVE_MAYFLY =
            PARTICLES.register("cave_mayfly", () -> new SimpleParticleType(false));

    /**
     * Both features use UpperLifeFeature with no configuration; the Mode value, MOUTH here and
     * GLACIER below, selects what each one places.
     */
    public static final DeferredHolder<Feature<?>, UpperLifeFeature> CAVE_MOUTH_LIFE =
            FEATURES.register("r14_cave_mouth_life", () -> new UpperLifeFeature(
                    NoneFeatureConfiguration.CODEC,
                    UpperLifeFeature.Mode.MOUTH));
    public static final DeferredHolder<Feature<?>, UpperLifeFeature> GLACIER_ROOSTS =
            FEATURES.register("r14_glacier_roosts", () -> new UpperLifeFeature(
                    NoneFeatureConfiguration.CODEC,
                    UpperLifeFeature.Mode.GLACIER));

    public static void register(IEventBus modBus) {
        UpperConfig.register();
        // Each deferred register must be attached to the mod bus here, or its entries are never
        // created and any get() on them fails.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FEATURES.register(modBus);
        PARTICLES.register(modBus);
        UpperGameTests.bootstrap();
        // The test registration listener goes on the mod bus, while the tick, join and command
        // listeners below go on NeoForge.EVENT_BUS.
        modBus.addListener(UpperGameTests::registerTests);
        modBus.addListener(ModR14Upper::fillCreativeTab);
        // Runs after every server tick for all loaded levels; the config check inside onServerTick
        // gates only the player scans.
        NeoForge.EVENT_BUS.addListener(IcicleFalls::onServerTick);
        NeoForge.EVENT_BUS.addListener(BatRoostBlock::onServerTick);
        NeoForge.EVENT_BUS.addListener(CeilingAmbush::onServerTick);
        NeoForge.EVENT_BUS.addListener(CeilingAmbush::onJoin);
        NeoForge.EVENT_BUS.addListener(UpperCommand::register);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Build events fire once per creative tab, so everything except the mod's own tab is
        // ignored.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * A private constructor: the class only holds static registrations.
     */
    private ModR14Upper() {}
}
