package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.CampDog;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.TraderLlama;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /primitivecraft showcase tribe [style]} — places an encounter
 * in front of the player:
 *
 * <ul>
 *   <li>the {@code camp/<style>} feature grown from its center pool;</li>
 *   <li>an evoker <em>riding</em> a ravager, a vindicator, a pillager,
 *       a witch, a vex and a slowed zombie villager;</li>
 *   <li>a wandering trader leading two trader llamas, one camp dog of
 *       every coat, and an iron golem;</li>
 *   <li>a set of items placed in the player's inventory.</li>
 * </ul>
 *
 * <p>The hostile mobs are posed: their AI is switched off and they
 * never despawn.
 */
public final class TribeShowcaseCommand {
    /** Number of guide lines sent after the showcase is built. */
    public static final int GUIDE_LINES = 7;

    /**
     * Accepted values of the style argument; each names a camp/<style>/centers template pool, and
     * the failure message sent for any other word lists them by hand, so the two must change
     * together.
     */
    public static final List<String> STYLES =
        List.of("bone", "tent", "pit", "shelter", "shore");

    /** Registers the subtree; hangs off the OP-only dev root. */
    public static void register(RegisterCommandsEvent event) {
        // Registers the same "primitivecraft" root literal as the other showcase commands;
        // Brigadier merges literals of the same name, so each subtree adds to one OP-only root.
        event.getDispatcher().register(
            Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                    .then(Commands.literal("tribe")
                        .executes(c -> showcase(c.getSource(), "tent"))
                        .then(Commands.argument("style", StringArgumentType.word())
                            .suggests((c, builder) ->
                                SharedSuggestionProvider.suggest(STYLES, builder))
                            .executes(c -> showcase(
                                c.getSource(),
                                StringArgumentType.getString(c, "style")))))));
    }

    private static int showcase(CommandSourceStack source, String style)
        throws CommandSyntaxException {
        // The word argument takes any single word, so a style outside STYLES is rejected here,
        // before the registry lookup, which would otherwise throw on a missing pool.
        if (!STYLES.contains(style)) {
            source.sendFailure(Component.literal("bone, tent, pit, shelter or shore"));
            return 0;
        }
        // Throws, and so fails the command, when run from the console or a command block, since
        // everything is laid out around a player.
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // Horizontal axes of where the player looks: everything is
        // laid out relative to the player's view direction.
        Vec3 ahead = Vec3.directionFromRotation(0, player.getYRot());
        // Rotates ahead a quarter turn about the vertical axis: looking along +Z (0,0,1) gives
        // left = (1,0,0). A positive sideways offset in at() steps to this side.
        Vec3 left = new Vec3(ahead.z, 0, -ahead.x);
        Vec3 here = player.position();

        // --- the camp itself --------------------------------------
        Holder<StructureTemplatePool> pool = level.registryAccess()
            .lookupOrThrow(Registries.TEMPLATE_POOL)
            .getOrThrow(ResourceKey.create(Registries.TEMPLATE_POOL,
                PrimitiveCraft.id("camp/" + style + "/centers")));
        // The camp centre lies 34 blocks ahead on the worldgen surface heightmap, far from the
        // mobs placed behind the player at -14.
        BlockPos campAt = level.getHeightmapPos(
            Heightmap.Types.WORLD_SURFACE_WG,
            BlockPos.containing(at(here, ahead, left, 34, 0)));
        // Grows the camp from its centre pool through "path" jigsaws to a depth of 6, without the
        // heightmap projection flag, so campAt fixes the height of the start piece.
        JigsawPlacement.generateJigsaw(
            level, pool, PrimitiveCraft.id("path"),
            6, campAt, false);

        // --- the braves -------------------------------------------
        // The shaman sits ON the rhino; around them a vindicator,
        // a pillager, a witch, a vex and a sick villager.
        Ravager rhino = still(level, EntityType.RAVAGER, at(here, ahead, left, -14, 0));
        // Spawned at the same point as the ravager and then mounted onto it; if either fails to
        // spawn, both stand apart instead.
        Evoker shaman = still(level, EntityType.EVOKER, at(here, ahead, left, -14, 0));
        // The evoker mounts after both exist so the ravager is its vehicle; the ravager's AI is
        // off too, so the pair stays put.
        if (rhino != null && shaman != null) shaman.startRiding(rhino);
        still(level, EntityType.VINDICATOR, at(here, ahead, left, -11, 3));
        still(level, EntityType.PILLAGER, at(here, ahead, left, -11, -3));
        still(level, EntityType.WITCH, at(here, ahead, left, -9, -7));
        // Lifted two blocks so the vex floats; spawn() keeps a point more than a block above
        // ground instead of dropping it to the surface.
        still(level, EntityType.VEX, at(here, ahead, left, -10, 6).add(0, 2, 0));
        Mob fevered = still(level, EntityType.ZOMBIE_VILLAGER, at(here, ahead, left, 5, 6));
        // Slowness amplifier 9 (level 10) for 12000 ticks, ten minutes, holds the zombie villager
        // nearly in place even with its AI running.
        if (fevered != null) fevered.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 12000, 9));

        // --- the trading post ---------------------------------------
        WanderingTrader trader = spawn(level, EntityType.WANDERING_TRADER, at(here, ahead, left, 6, -6));
        // Two llamas, 2 blocks apart at forward 7 and 9, each leashed to the trader when both
        // spawned.
        for (int i = 0; i < 2; i++) {
            TraderLlama yak = spawn(level, EntityType.TRADER_LLAMA, at(here, ahead, left, 7 + i * 2, -9));
            if (yak != null && trader != null) yak.setLeashedTo(trader, true);
        }
        IceAgeDog.Coat[] coats = IceAgeDog.Coat.values();
        // One dog per coat, two blocks apart across the row starting at sideways -4; with more
        // coats the row grows toward the left side.
        for (int i = 0; i < coats.length; i++) {
            CampDog dog = spawn(level, ModHerds.CAMP_DOG.get(),
                at(here, ahead, left, 9, -4 + i * 2));
            if (dog != null) dog.setCoat(coats[i]);
        }
        spawn(level, EntityType.IRON_GOLEM, at(here, ahead, left, 12, 7));

        // --- the stock --------------------------------------------
        for (ItemStack stack : new ItemStack[] {
            new ItemStack(Items.EMERALD, 32),
            new ItemStack(Items.BONE, 16),
            new ItemStack(Items.GOLDEN_APPLE, 2),
            PotionContents.createItemStack(Items.SPLASH_POTION, Potions.WEAKNESS),
            new ItemStack(Items.TOTEM_OF_UNDYING),
            new ItemStack(Items.SMITHING_TABLE),
            new ItemStack(Items.SMOKER),
            new ItemStack(Items.BREWING_STAND),
            new ItemStack(Items.VILLAGER_SPAWN_EGG, 4),
            new ItemStack(ModHerds.CAMP_DOG_SPAWN_EGG.get(), 2),
            new ItemStack(Items.VINDICATOR_SPAWN_EGG),
            new ItemStack(Items.PILLAGER_SPAWN_EGG),
            new ItemStack(Items.EVOKER_SPAWN_EGG),
            new ItemStack(Items.RAVAGER_SPAWN_EGG),
        }) player.getInventory().placeItemBackInInventory(stack);

        // --- the guide --------------------------------------------
        for (int line = 1; line <= GUIDE_LINES; line++) {
            // Keys run from .1 to .7 and must all exist in the language files, or the raw key is
            // shown.
            String key = "primitivecraft.showcase.tribe." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }
        return 1;
    }

    /**
     * Maps player-relative offsets to world space: forward along the view direction, sideways
     * along left; both may be negative.
     */
    private static Vec3 at(Vec3 here, Vec3 ahead, Vec3 left, double forward, double sideways) {
        return here.add(ahead.scale(forward)).add(left.scale(sideways));
    }

    /**
     * On the ground at a position (or at the position itself when it lies
     * more than a block above the ground), or null when the type cannot spawn.
     */
    private static <T extends Entity> @Nullable T spawn(
        ServerLevel level, EntityType<T> type, Vec3 at
    ) {
        // Drops the point to the top motion-blocking, leaf-ignoring block so mobs stand on the
        // ground rather than in a canopy.
        BlockPos ground = level.getHeightmapPos(
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(at));
        // Points more than a block above the ground keep their own height, which lets fliers such
        // as the vex be placed in the air.
        if (at.y > ground.getY() + 1) ground = BlockPos.containing(at);
        return type.spawn(level, ground, EntitySpawnReason.COMMAND);
    }

    /** A showpiece: stands still and never despawns. */
    private static <T extends Mob> @Nullable T still(ServerLevel level, EntityType<T> type, Vec3 at) {
        T mob = spawn(level, type, at);
        if (mob != null) {
            // AI is switched off and persistence set only after a successful spawn; a null spawn
            // is returned unchanged.
            mob.setNoAi(true);
            mob.setPersistenceRequired();
        }
        return mob;
    }

    private TribeShowcaseCommand() {
    }
}
