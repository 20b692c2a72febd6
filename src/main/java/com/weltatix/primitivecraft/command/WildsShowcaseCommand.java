/*
 * Registers the wilds and maneaters subcommands and builds showcase pads in front of the player.
 * Each command literal runs every entry of its list on a grid, and each child literal named by an
 * entry id runs only that entry. For each pad, showcase works out its centre from the player's
 * facing and builds a WildsStage for it. It then calls prepare to clear the pad and passes the
 * stage to the entry's builder. Nothing is shared between pads except the level and the command
 * source, so a builder depends only on prepare having run first.
 */
package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.command.wild.AdderShowcase;
import com.weltatix.primitivecraft.command.wild.BloodvineShowcase;
import com.weltatix.primitivecraft.command.wild.BogGulperShowcase;
import com.weltatix.primitivecraft.command.wild.CannonGorseShowcase;
import com.weltatix.primitivecraft.command.wild.DewlashShowcase;
import com.weltatix.primitivecraft.command.wild.GiantLeechShowcase;
import com.weltatix.primitivecraft.command.wild.GluewortShowcase;
import com.weltatix.primitivecraft.command.wild.HornetShowcase;
import com.weltatix.primitivecraft.command.wild.LashbriarShowcase;
import com.weltatix.primitivecraft.command.wild.LemmingShowcase;
import com.weltatix.primitivecraft.command.wild.LynxShowcase;
import com.weltatix.primitivecraft.command.wild.MosquitoSwarmShowcase;
import com.weltatix.primitivecraft.command.wild.NooseRootShowcase;
import com.weltatix.primitivecraft.command.wild.PitMawShowcase;
import com.weltatix.primitivecraft.command.wild.SnapjawShowcase;
import com.weltatix.primitivecraft.command.wild.SteppeBisonShowcase;
import com.weltatix.primitivecraft.command.wild.TumbleThistleShowcase;
import com.weltatix.primitivecraft.command.wild.WildsStage;
import com.weltatix.primitivecraft.command.wild.WolfSpiderShowcase;
import com.weltatix.primitivecraft.command.wild.WolverineShowcase;
import com.weltatix.primitivecraft.command.wild.WoodAntShowcase;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase wilds} and
 * {@code /primitivecraft showcase maneaters} — build one pad per entry
 * in front of the player:
 *
 * <pre>
 *   /primitivecraft showcase wilds           everything, on a grid
 *   /primitivecraft showcase wilds &lt;id&gt;      a single pad
 * </pre>
 *
 * Every pad is cleared by {@link #prepare} and then built by its entry
 * on a {@link WildsStage}.
 */
public final class WildsShowcaseCommand {
    /** Pads are laid out on a grid this many blocks apart. */
    public static final int SPACING = 16;

    /** One pad: its id and the builder that fills it. */
    public record Entry(String id, Consumer<WildsStage> build) {
    }

    private WildsShowcaseCommand() {
    }

    /**
     * Order matters here: entry i lands in grid row i / 5 and column i % 5, so these ten entries
     * fill two rows of five. Each id also becomes a literal child of the wilds command.
     */
    public static final List<Entry> ANIMALS = List.of(
        new Entry("steppe_bison", SteppeBisonShowcase::build),
        new Entry("wolverine", WolverineShowcase::build),
        new Entry("lemming", LemmingShowcase::build),
        new Entry("adder", AdderShowcase::build),
        new Entry("wolf_spider", WolfSpiderShowcase::build),
        new Entry("wood_ant", WoodAntShowcase::build),
        new Entry("hornet", HornetShowcase::build),
        new Entry("mosquito_swarm", MosquitoSwarmShowcase::build),
        new Entry("giant_leech", GiantLeechShowcase::build),
        new Entry("lynx", LynxShowcase::build));

    /**
     * Laid out the same way under the maneaters command: ten entries make two rows of five.
     */
    public static final List<Entry> PLANTS = List.of(
        new Entry("snapjaw", SnapjawShowcase::build),
        new Entry("dewlash", DewlashShowcase::build),
        new Entry("bog_gulper", BogGulperShowcase::build),
        new Entry("lashbriar", LashbriarShowcase::build),
        new Entry("cannon_gorse", CannonGorseShowcase::build),
        new Entry("gluewort", GluewortShowcase::build),
        new Entry("bloodvine", BloodvineShowcase::build),
        new Entry("noose_root", NooseRootShowcase::build),
        new Entry("tumble_thistle", TumbleThistleShowcase::build),
        new Entry("pit_maw", PitMawShowcase::build));

    /**
     * Both kinds hang off one primitivecraft root, which only sources at gamemaster permission
     * level can run.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("primitivecraft")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("showcase")
                    .then(kind("wilds", ANIMALS))
                    .then(kind("maneaters", PLANTS))));
    }

    /**
     * The bare literal runs with all = true over the whole list. Each child captures its own entry
     * in a one-element list and runs with all = false, so it builds a single pad.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> kind(
        String kind, List<Entry> entries
    ) {
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal(kind)
            .executes(c -> showcase(c.getSource(), kind, entries, true));
        for (Entry entry : entries) {
            node.then(Commands.literal(entry.id())
                .executes(c -> showcase(c.getSource(), kind, List.of(entry), false)));
        }
        return node;
    }

    /**
     * Returns the number of pads built as the command result: 10 for a full kind and 1 for a named
     * pad.
     */
    private static int showcase(
        CommandSourceStack source, String kind, List<Entry> entries, boolean all
    ) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Uses the player's horizontal facing direction rather than the exact yaw, so pads stay
        // aligned to the block grid. Facing north (step Z = −1), right is east (step X = +1).
        Direction facing = player.getDirection();
        Direction right = facing.getClockWise();
        BlockPos feet = player.blockPosition();

        if (all) {
            source.sendSuccess(
                () -> Component
                    .translatable("primitivecraft.showcase." + kind + ".title")
                    .withStyle(ChatFormatting.GOLD),
                false);
        }
        for (int i = 0; i < entries.size(); i++) {
            // Grid rows of five march away from the player, columns
            // centred on the player's line. A lone named pad sits
            // ten ahead instead of eighteen.
            int forward = all ? 18 + (i / 5) * SPACING : 10;
            // across runs from −32 to +32, so the middle column sits on the player's line.
            // Example: i = 9 gives forward 18 + 1·16 = 34 and across (4 − 2)·16 = 32. Facing
            // south, right is west, so the centre is offset by x = −32, z = +34.
            int across = all ? (i % 5 - 2) * SPACING : 0;
            BlockPos centre = feet.offset(
                facing.getStepX() * forward + right.getStepX() * across,
                0,
                facing.getStepZ() * forward + right.getStepZ() * across);
            Entry entry = entries.get(i);
            // The last argument is true only for a single named pad.
            WildsStage stage = new WildsStage(
                level, player, source, centre, facing, kind, entry.id(), !all);
            // Must run before the builder, so every builder starts from an emptied block of air
            // over dirt and grass.
            prepare(stage);
            entry.build().accept(stage);
        }
        return entries.size();
    }

    /**
     * Readies a pad: clears the air above it, lays dirt below and
     * covers it with a grass floor.
     */
    public static void prepare(WildsStage stage) {
        BlockState air = Blocks.AIR.defaultBlockState();
        // With h = 6 each fill spans 13 blocks across (−6 to 6). With pads 16 apart, that leaves a
        // 3-block strip untouched between neighbours.
        int h = 6;

        // Clears ten layers, 0 to 9, so anything left there from earlier pads or terrain is
        // removed before building.
        stage.fill(-h, 0, -h, h, 9, h, air);
        stage.fill(-h, -3, -h, h, -2, h, Blocks.DIRT.defaultBlockState());
        // Runs after the air fill, so the grass floor is not wiped out by the clearing.
        stage.floor(Blocks.GRASS_BLOCK.defaultBlockState());
    }
}
