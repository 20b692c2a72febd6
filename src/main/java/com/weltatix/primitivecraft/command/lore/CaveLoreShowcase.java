/*
 * Registers operator-only commands under /primitivecraft that build story-wall test rigs around
 * the executing player, send cave-lore UI payloads to that player, hand out story hides, and
 * teleport the player to a story wall in the nearest lore structure. The rig builders share a
 * Stage snapshot that turns player-relative right/up/forward offsets into world positions, then
 * use place to stamp templates and guide to print translated chat lines. The find path resolves
 * target structures (a tag or a single key), asks the chunk generator for the nearest one, and
 * scans that structure's bounding box for a story wall. It then calls standFacing to teleport the
 * player, and if that fails it shifts the search origin and retries, up to six times.
 */
package com.weltatix.primitivecraft.command.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.lore.StoryWallBlock;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.weltatix.primitivecraft.world.lore.CaveLoreLayer;
import com.weltatix.primitivecraft.world.lore.CaveLorePayloads;
import com.weltatix.primitivecraft.world.lore.CaveLoreStory;
import com.weltatix.primitivecraft.world.lore.CaveLoreStructure;
import com.weltatix.primitivecraft.world.lore.CaveLoreTemplatePiece;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cave-lore testing toolkit. Under {@code /primitivecraft showcase lore} it builds quick rigs to
 * read story walls in; under {@code /primitivecraft lore} it drives the reading UI directly and
 * locates the nearest authored lore structure, including any alcove via a structure tag.
 */
public final class CaveLoreShowcase {

    // Layer ids offered as suggestions for the layer arguments.
    private static final List<String> LAYERS = List.of(
        "root_hollows",
        "den_warrens",
        "ancestral_depths",
        "glacier_caves",
        "deep_dark"
    );
    /**
     * Template ids read by place; if the structure manager has no template under an id, place
     * returns null and the rig is left without its structure.
     */
    private static final Identifier HAND_CAVE = PrimitiveCraft.id("cavelore/hand_cave");
    private static final Identifier TOMB = PrimitiveCraft.id("cavelore/ancestor_tomb");

    /**
     * Bare "showcase lore" runs the same walls rig as "showcase lore walls". layerArgument is
     * called once for each title node, so each parent gets its own freshly built argument node.
     */
    public static void register(RegisterCommandsEvent event) {
        var showcase = Commands.literal("showcase")
                .then(Commands.literal("lore")
                .executes(ctx -> walls(ctx.getSource()))
                .then(Commands.literal("walls").executes(ctx -> walls(ctx.getSource())))
                .then(Commands.literal("handcave").executes(ctx -> handCave(ctx.getSource())))
                .then(Commands.literal("tomb").executes(ctx -> tomb(ctx.getSource())))
                .then(Commands.literal("title").then(layerArgument())));

        // The permission check sits on the root literal, so every branch below it, showcase
        // included, needs gamemaster level. Under find, the third argument to find is how many
        // blocks standFacing may back the player off the wall: 9 for the hand cave, 4 for the
        // tomb, 3 for alcoves. Alcove layer suggestions are the first four LAYERS entries,
        // deep_dark excluded, but any word is accepted and appended to story_alcove_; an unknown
        // layer yields a missing structure key, so find returns 0.
        event.getDispatcher().register(
            Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(showcase)
                .then(Commands.literal("lore")
                    .then(Commands.literal("title").then(layerArgument()))
                    .then(Commands.literal("read")
                        .then(Commands.argument("verse", IntegerArgumentType.integer(0, 16))
                        .executes(ctx -> read(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "verse")))))
                    .then(Commands.literal("journal")
                        .executes(ctx -> {
                            // Verse -1 with the first flag true is what journal sends; read's
                            // verse 0 path sends the same payload with both flags false.
                            PacketDistributor.sendToPlayer(ctx.getSource().getPlayerOrException(),
                                new CaveLorePayloads.ShowVerse(-1, true, false, 0));
                            return 1;
                        }))
                    .then(Commands.literal("hide")
                        .executes(ctx -> hide(ctx.getSource(), 0))
                        .then(Commands.argument("verses", IntegerArgumentType.integer(0, 16))
                            .executes(ctx -> hide(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "verses")))))
                    // Clears the layers the player has already seen.
                    .then(Commands.literal("reset").executes(ctx -> {
                        var player = ctx.getSource().getPlayerOrException();
                        // Replaces the attachment with an empty immutable list rather than
                        // removing it.
                        player.setData(ModCaveLore.SEEN_LAYERS, java.util.List.of());
                        ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.primitivecraft.lore.reset", player.getDisplayName()),
                            false);
                        return 1;
                    }))
                    .then(Commands.literal("find")
                        .then(Commands.literal("handcave")
                            .executes(ctx -> find(ctx.getSource(), "hand_cave", 9)))
                        .then(Commands.literal("tomb")
                            .executes(ctx -> find(ctx.getSource(), "ancestor_tomb", 4)))
                        // Without a layer any tagged alcove matches; `layer` narrows to that layer's own alcove.
                        .then(Commands.literal("alcove")
                            .executes(ctx -> find(ctx.getSource(), "story_alcove", 3))
                            .then(Commands.argument("layer", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(LAYERS.subList(0, 4), builder))
                                .executes(ctx -> find(ctx.getSource(),
                                    "story_alcove_" + StringArgumentType.getString(ctx, "layer"), 3))))))
        );
    }

    /**
     * Each call returns a new node: any word is accepted, and the five LAYERS ids are only
     * suggestions.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> layerArgument() {
        return Commands.argument("layer", StringArgumentType.word())
            .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(LAYERS, builder))
            .executes(ctx -> {
                CaveLoreLayer layer = CaveLoreLayer.byId(StringArgumentType.getString(ctx, "layer"));
                // An id that CaveLoreLayer.byId does not resolve makes the command return 0
                // without sending any message or packet.
                if (layer == null) {
                    return 0;
                }
                PacketDistributor.sendToPlayer(ctx.getSource().getPlayerOrException(),
                    new CaveLorePayloads.TitleCard(layer.id));
                return 1;
            });
    }

    /** Verse 0 sends the verse packet straight to the player; other verses are read through the story. */
    private static int read(CommandSourceStack source, int verse) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        if (verse == 0) {
            PacketDistributor.sendToPlayer(player, new CaveLorePayloads.ShowVerse(0, false, false, 0));
        } else {
            // Here verse is 1..16, bounded by the argument type.
            CaveLoreStory.read(player, verse);
        }
        return 1;
    }

    /**
     * verses comes from 0..16; the bare hide literal passes 0.
     */
    private static int hide(CommandSourceStack source, int verses) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        // The hide carries verses 1..verses.
        var stars = new java.util.ArrayList<Integer>();
        // For verses = 3 the list is [1, 2, 3]; for 0 the loop never runs and the hide carries an
        // empty list.
        for (int v = 1; v <= verses; v++) {
            stars.add(v);
        }
        var hide = new ItemStack(ModCaveLore.STORY_HIDE.get());
        // List.copyOf stores an immutable list as the component value.
        hide.set(ModCaveLore.STORY_VERSES.get(), java.util.List.copyOf(stars));
        // A single hide either fits or not; when the inventory has no room it is dropped at the
        // player instead of being lost.
        if (!player.getInventory().add(hide)) {
            player.drop(hide, false);
        }
        source.sendSuccess(
            () -> Component.translatable("commands.primitivecraft.lore.hide", verses),
            false);
        return 1;
    }

    /**
     * Captured once per command: the player's block position becomes the origin, and their
     * horizontal facing is the forward axis for every offset.
     */
    private record Stage(net.minecraft.server.level.ServerLevel level, net.minecraft.server.level.ServerPlayer player,
                         BlockPos origin, Direction facing) {

        static Stage of(CommandSourceStack source) throws CommandSyntaxException {
            var player = source.getPlayerOrException();
            return new Stage(source.getLevel(), player, player.blockPosition(), player.getDirection());
        }

        /** Right and forward are facing-relative, so a rig reads the same whichever way it is built. */
        BlockPos at(int right, int up, int forward) {
            // Facing north (stepZ -1) makes r east (stepX +1), so at(2, 0, 3) is origin + (2, 0,
            // -3): two blocks right, three forward.
            Direction r = facing.getClockWise();
            return origin.offset(
                r.getStepX() * right + facing.getStepX() * forward,
                up,
                r.getStepZ() * right + facing.getStepZ() * forward);
        }

        void set(int right, int up, int forward, BlockState state) {
            // Single placements use UPDATE_ALL, so they notify neighbours as well as clients.
            level.setBlock(at(right, up, forward), state, Block.UPDATE_ALL);
        }

        void fill(int right0, int up0, int forward0, int right1, int up1, int forward1, BlockState state) {
            // Both corners are inclusive and may come in any order. This bulk fill uses
            // UPDATE_CLIENTS, which skips neighbour updates.
            for (int r = Math.min(right0, right1); r <= Math.max(right0, right1); r++) {
                for (int u = Math.min(up0, up1); u <= Math.max(up0, up1); u++) {
                    for (int f = Math.min(forward0, forward1); f <= Math.max(forward0, forward1); f++) {
                        level.setBlock(at(r, u, f), state, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        void give(ItemStack... stacks) {
            for (ItemStack stack : stacks) {
                // Each stack is copied, so the caller's stack is never changed by being merged
                // into the inventory.
                player.getInventory().placeItemBackInInventory(stack.copy());
            }
        }
    }

    /**
     * A stone corridor with story walls down both sides, a mud and dirt floor, and lit candles.
     */
    private static int walls(CommandSourceStack source) throws CommandSyntaxException {
        Stage s = Stage.of(source);
        BlockState shell = Blocks.STONE.defaultBlockState();
        // A solid stone block 9 wide (right -4..4), 7 tall (up -1..5) and 20 deep (forward 0..19)
        // encloses the corridor.
        s.fill(-4, -1, 0, 4, 5, 19, shell);
        // Hollows the inside while keeping the side walls at right ±4, the floor at up -1 and the
        // far end at forward 19. Forward 0, where the player stands, is open.
        s.fill(-3, 0, 0, 3, 3, 18, Blocks.AIR.defaultBlockState());
        // Floor rows run from forward 1 to 18, with a coarse-dirt stripe three blocks wide down
        // the middle laid over the mud.
        s.fill(-3, -1, 1, 3, -1, 18, Blocks.PACKED_MUD.defaultBlockState());
        s.fill(-1, -1, 1, 1, -1, 18, Blocks.COARSE_DIRT.defaultBlockState());
        // Left wall carries verses 1..8, right wall verses 9..16.
        for (int i = 0; i < 8; i++) {
            // f runs 3, 5, ..., 17, so eight walls per side, two blocks apart, set into the stone
            // at head height (up 1).
            int f = 3 + i * 2;
            s.set(-4, 1, f, ModCaveLore.STORY_WALL.get().defaultBlockState().setValue(StoryWallBlock.VERSE, i + 1));
            s.set(4, 1, f, ModCaveLore.STORY_WALL.get().defaultBlockState().setValue(StoryWallBlock.VERSE, i + 9));
        }
        // f = 4, 8, 12, 16: four lit four-candle blocks on each side, resting on the floor against
        // the walls.
        for (int f = 4; f <= 16; f += 4) {
            BlockState candles = Blocks.CANDLE.defaultBlockState()
                .setValue(CandleBlock.CANDLES, 4).setValue(CandleBlock.LIT, true);
            s.set(-3, 0, f, candles);
            s.set(3, 0, f, candles);
        }
        // End wall of the corridor, verse 16.
        s.set(0, 1, 19, ModCaveLore.STORY_WALL.get().defaultBlockState().setValue(StoryWallBlock.VERSE, 16));
        // The end-wall story wall at forward 19 replaces stone, so that position is solid
        // whichever way the player faces.
        s.give(new ItemStack(ModCaveLore.STORY_HIDE.get()), new ItemStack(Items.TORCH, 16));
        // Prints keys primitivecraft.showcase.lore.walls.1 through .5.
        guide(source, "walls", 5);
        return 1;
    }

    /** Places the hand cave template in front of the player, facing the way they look. */
    private static int handCave(CommandSourceStack source) throws CommandSyntaxException {
        Stage s = Stage.of(source);
        // Clear the space the template is placed into.
        s.fill(-8, 0, 3, 8, 11, 18, Blocks.AIR.defaultBlockState());
        var rotation = CaveLoreStructure.rotationFacing(s.facing());
        // The mouth is four blocks ahead, one below the player's feet level, so it sits at floor
        // height.
        BlockPos mouth = s.at(0, -1, 4);
        // Template-local (7, 0, 0) is the point pinned to the mouth after rotation.
        place(s.level(), HAND_CAVE, mouth, new BlockPos(7, 0, 0), rotation);
        s.give(new ItemStack(Items.BRUSH), new ItemStack(ModCaveLore.STORY_HIDE.get()));
        guide(source, "handcave", 4);
        return 1;
    }

    /**
     * Encases the approach in deepslate, opens an entrance and places the tomb template behind it.
     */
    private static int tomb(CommandSourceStack source) throws CommandSyntaxException {
        Stage s = Stage.of(source);
        // Solid deepslate from right -8..8, up -2..8, forward 1..20. The next fill cuts a 3×3
        // passage (forward 0..2) back out of it.
        s.fill(-8, -2, 1, 8, 8, 20, Blocks.DEEPSLATE.defaultBlockState());
        s.fill(-1, 0, 0, 1, 2, 2, Blocks.AIR.defaultBlockState());
        var rotation = CaveLoreStructure.rotationFacing(s.facing());
        // The template's TOMB_MOUTH point lands at the far end of that passage.
        var box = place(s.level(), TOMB,
            s.at(0, 0, 2), CaveLoreStructure.TOMB_MOUTH, rotation);
        // Light every candle inside the placed template.
        if (box != null) {
            // box is null only when the template is missing; otherwise every candle block in it,
            // whatever its count, is set lit with full updates.
            BlockPos.betweenClosedStream(box).forEach(p -> {
                var st = s.level().getBlockState(p);
                if (st.getBlock() instanceof CandleBlock) {
                    s.level().setBlock(p, st.setValue(CandleBlock.LIT, true), Block.UPDATE_ALL);
                }
            });
        }
        s.give(new ItemStack(Items.TORCH, 16), new ItemStack(ModCaveLore.STORY_HIDE.get()));
        guide(source, "tomb", 4);
        return 1;
    }

    private static BoundingBox place(ServerLevel level, Identifier id, BlockPos target, BlockPos local, Rotation rotation) {
        // An empty Optional makes place return null without touching the world.
        Optional<StructureTemplate> template = level.getStructureManager().get(id);
        if (template.isEmpty()) {
            return null;
        }
        // The same settings feed both the origin transform and the placement, so the local point
        // is rotated exactly as the blocks are.
        StructurePlaceSettings settings = CaveLoreTemplatePiece.settings(id, rotation);
        // Shift the origin so the template's local point lands on the target.
        BlockPos origin = target.subtract(StructureTemplate.transform(
            local, settings.getMirror(), rotation, BlockPos.ZERO));
        // With Rotation.NONE and no mirror, local (7, 0, 0) transforms to itself, so origin =
        // target - (7, 0, 0) and the template's (7, 0, 0) lands on target. Flag 2 is
        // UPDATE_CLIENTS.
        template.get().placeInWorld(level, origin, origin, settings, level.getRandom(), 2);
        // Computed from the same settings and origin, so the box covers what was just placed.
        return template.get().getBoundingBox(settings, origin);
    }

    /**
     * Lines are numbered from 1; the first is styled as a title in aqua, the rest in gray.
     */
    private static void guide(CommandSourceStack source, String sub, int lines) {
        for (int i = 1; i <= lines; i++) {
            String key = "primitivecraft.showcase.lore." + sub + "." + i;
            // key and title are fresh per iteration, so each deferred lambda captures its own
            // values.
            boolean title = i == 1;
            source.sendSuccess(() -> Component.translatable(key)
                .withStyle(title ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
        }
    }

    /**
     * what is "story_alcove", "story_alcove_<layer>" or a plain structure id under the mod
     * namespace.
     */
    private static int find(CommandSourceStack source, String what, int backOff) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        var level = source.getLevel();
        var registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // The generic alcove is looked up through a tag so any alcove matches.
        HolderSet<Structure> targets;
        // Only the exact generic name uses the tag; layer-specific alcoves go through the
        // single-key branch.
        if (what.equals("story_alcove")) {
            var set = registry.get(TagKey.<Structure>create(Registries.STRUCTURE, PrimitiveCraft.id("cavelore/story_alcoves")));
            // A missing tag, like a missing key below, returns 0 with no chat feedback.
            if (set.isEmpty()) {
                return 0;
            }
            targets = set.get();
        } else {
            var one = registry.get(ResourceKey.<Structure>create(Registries.STRUCTURE, PrimitiveCraft.id(what)));
            if (one.isEmpty()) {
                return 0;
            }
            targets = HolderSet.direct(one.get());
        }
        // Every alcove variant shares the generic alcove display name.
        Component name = Component.translatable("structure.primitivecraft."
            + (what.startsWith("story_alcove") ? "story_alcove" : what));
        BlockPos from = player.blockPosition();
        // At most six searches; each one either succeeds, stops on null, or moves the origin.
        for (int tries = 0; tries < 6; tries++) {
            // Search radius of 100 chunks.
            var found = level.getChunkSource().getGenerator()
                .findNearestMapStructure(level, targets, from, 100, false);
            // Null means no matching structure within the radius, so further tries from a shifted
            // origin are skipped.
            if (found == null) {
                break;
            }
            BlockPos wall = storyWall(level, found.getFirst(), found.getSecond().value());
            PrimitiveCraft.LOGGER.info("lore find {}: located {} at {}, story wall {}",
                what, found.getSecond().getRegisteredName(), found.getFirst().toShortString(),
                wall == null ? "none" : wall.toShortString());
            // Success needs both a story wall inside the structure and an open air side next to
            // it; otherwise the search moves on.
            if (wall != null && standFacing(player, level, wall, backOff)) {
                source.sendSuccess(
                    () -> Component.translatable("commands.primitivecraft.lore.find.ok", name, wall.toShortString()),
                    false);
                return 1;
            }
            // Move the search origin 32 blocks past the found structure, away from the previous
            // origin, so the next search can turn up a different one.
            Vec3 away = Vec3.atCenterOf(found.getFirst()).subtract(Vec3.atCenterOf(from));
            // Found at (200, y, -50) from (0, y0, 0) gives away.x > 0 and away.z < 0, so the next
            // origin is (232, y, -82). An axis with zero difference does not move, and the y of
            // the found position is kept.
            from = found.getFirst().offset(
                (int) Math.signum(away.x) * 32, 0, (int) Math.signum(away.z) * 32);
        }
        PrimitiveCraft.LOGGER.info("lore find {}: nothing found", what);
        source.sendFailure(Component.translatable("commands.primitivecraft.lore.find.none", name));
        return 0;
    }

    /** Searches the located structure's bounding box for its first story wall. */
    private static BlockPos storyWall(ServerLevel level, BlockPos located, Structure structure) {
        // Shifting right by 4 turns block coordinates into chunk coordinates for the chunk holding
        // the located position.
        ChunkAccess chunk = level.getChunk(located.getX() >> 4, located.getZ() >> 4);
        StructureStart start = chunk.getStartForStructure(structure);
        // No start for this structure in that chunk, or an invalid start, means there is nothing
        // to scan.
        if (start == null || !start.isValid()) {
            return null;
        }
        BoundingBox box = start.getBoundingBox();
        // Scans the whole box and returns the first matching block. betweenClosed reuses one
        // mutable position, which is why the match is made immutable.
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (level.getBlockState(p).is(ModCaveLore.STORY_WALL.get())) {
                return p.immutable();
            }
        }
        return null;
    }

    /**
     * Teleports the player in front of the wall, backing off up to {@code backOff} blocks through open
     * air, and turns them to look at it.
     */
    private static boolean standFacing(net.minecraft.server.level.ServerPlayer player, ServerLevel level,
                                       BlockPos wall, int backOff) {
        // Sides are tried north, east, south, west, and the first side whose block beside the wall
        // is air is used, even if the player cannot back off there.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (!level.getBlockState(wall.relative(d)).isAir()) {
                continue;
            }
            // The feet go one block below the wall's level, so the wall sits at head height.
            BlockPos stand = wall.relative(d).below();
            // With backOff 4 this tries k = 2, 3, 4 and keeps the last cell whose feet and head
            // blocks are both air. With backOff below 2 the player stays next to the wall.
            for (int k = 2; k <= backOff; k++) {
                BlockPos next = wall.relative(d, k).below();
                if (!level.getBlockState(next).isAir() || !level.getBlockState(next.above()).isAir()) {
                    break;
                }
                stand = next;
            }
            Vec3 eye = Vec3.atBottomCenterOf(stand);
            // The look vector runs from the player's eye, eye height above the feet point, to the
            // wall's centre.
            Vec3 look = Vec3.atCenterOf(wall).subtract(eye.add(0, player.getEyeHeight(), 0));
            // 57.2957763671875 converts radians to degrees. Subtracting 90 maps to Minecraft yaw,
            // where 0 faces +Z: a wall due south gives atan2 = 90°, so yaw = 0.
            float yaw = (float) (Mth.atan2(look.z, look.x) * 57.2957763671875) - 90.0F;
            // Pitch is negative when the wall centre is above the eye, which turns the view
            // upward.
            float pitch = (float) (-Mth.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)) * 57.2957763671875);
            // The empty relative set makes position and rotation absolute.
            player.teleportTo(level, eye.x, eye.y, eye.z, Set.of(), yaw, pitch, true);
            return true;
        }
        // All four horizontal sides are blocked, so find keeps searching.
        return false;
    }

    /**
     * Static members only; never instantiated.
     */
    private CaveLoreShowcase() {
    }
}
