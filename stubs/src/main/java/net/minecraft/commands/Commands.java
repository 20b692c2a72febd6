// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.world.phys.Vec3;

/** The server's command dispatcher (Brigadier) and the builder helpers. */
public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * The vanilla commands the mod runs through the dispatcher: summon, time set, weather; and fillbiome, tp and place
     * feature, to set the biomes of a scene, move the player and place a configured feature from the start (absolute
     * coordinates only).
     */
    public Commands() {
        // Only the entity id and optional absolute x y z are registered, unlike Minecraft's
        // summon, which also takes relative coordinates and an NBT compound.
        dispatcher.register(literal("summon").requires(hasPermission(LEVEL_GAMEMASTERS))
            .then(argument("entity", IdentifierArgument.id())
                .executes(c -> summon(c.getSource(), IdentifierArgument.getId(c, "entity"), c.getSource().getPosition()))
                .then(argument("x", DoubleArgumentType.doubleArg()).then(argument("y", DoubleArgumentType.doubleArg())
                    .then(argument("z", DoubleArgumentType.doubleArg()).executes(c -> summon(c.getSource(), IdentifierArgument.getId(c, "entity"),
                        new Vec3(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z")))))))));
        var time = literal("set");
        for (String[] named : new String[][] {{"day", "1000"}, {"noon", "6000"}, {"night", "13000"}, {"midnight", "18000"}}) {
            long t = Long.parseLong(named[1]);
            time.then(literal(named[0]).executes(c -> setTime(c.getSource(), t)));
        }
        // Only a plain tick count is parsed here, unlike Minecraft's time set, which also accepts
        // the d, s and t unit suffixes.
        time.then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        dispatcher.register(literal("time").requires(hasPermission(LEVEL_GAMEMASTERS)).then(time));
        String[] corners = {"x1", "y1", "z1", "x2", "y2", "z2"};
        ArgumentBuilder<CommandSourceStack, ?> fill = argument("biome", IdentifierArgument.id()).executes(Commands::fillBiome);
        for (int i = corners.length - 1; i >= 0; i--) {
            fill = argument(corners[i], IntegerArgumentType.integer()).then(fill);
        }
        dispatcher.register(literal("fillbiome").requires(hasPermission(LEVEL_GAMEMASTERS)).then(fill));
        dispatcher.register(literal("tp").requires(hasPermission(LEVEL_GAMEMASTERS))
            .then(argument("x", DoubleArgumentType.doubleArg()).then(argument("y", DoubleArgumentType.doubleArg())
                .then(argument("z", DoubleArgumentType.doubleArg()).executes(c -> teleport(c.getSource(),
                    new Vec3(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"))))))));
        dispatcher.register(literal("place").requires(hasPermission(LEVEL_GAMEMASTERS)).then(literal("feature")
            .then(argument("feature", IdentifierArgument.id())
                .executes(c -> placeFeature(c.getSource(), IdentifierArgument.getId(c, "feature"), BlockPos.containing(c.getSource().getPosition())))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer())
                    .then(argument("z", IntegerArgumentType.integer()).executes(c -> placeFeature(c.getSource(), IdentifierArgument.getId(c, "feature"),
                        new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"))))))))));
        // No form takes a duration, and each passes the fixed 0 and 6000, unlike Minecraft, which
        // accepts an optional duration and otherwise picks a random one.
        for (String weather : new String[] {"clear", "rain", "thunder"}) {
            dispatcher.register(literal("weather").requires(hasPermission(LEVEL_GAMEMASTERS)).then(literal(weather).executes(c -> {
                c.getSource().getServer().setWeatherParameters(0, 6000, !weather.equals("clear"), weather.equals("thunder"));
                c.getSource().sendSuccess(() -> Component.literal("Set the weather to " + weather), true);
                return 1;
            })));
        }
    }

    private static int fillBiome(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var level = c.getSource().getLevel();
        Identifier id = IdentifierArgument.getId(c, "biome");
        var biome = level.registryAccess().lookupOrThrow(Registries.BIOME).get(ResourceKey.create(Registries.BIOME, id))
            .orElseThrow(() -> new CommandSyntaxException("Unknown biome: " + id));
        BlockPos from = new BlockPos(IntegerArgumentType.getInteger(c, "x1"), IntegerArgumentType.getInteger(c, "y1"), IntegerArgumentType.getInteger(c, "z1"));
        BlockPos to = new BlockPos(IntegerArgumentType.getInteger(c, "x2"), IntegerArgumentType.getInteger(c, "y2"), IntegerArgumentType.getInteger(c, "z2"));
        // No volume limit is checked here, unlike Minecraft, which refuses a box larger than the
        // command modification block limit.
        int cells = FillBiomeCommand.fill(level, from, to, biome);
        c.getSource().sendSuccess(() -> Component.literal(cells + " biome entries set between " + from.toShortString() + " and " + to.toShortString()), true);
        return cells;
    }

    private static int summon(CommandSourceStack source, Identifier id, Vec3 pos) throws CommandSyntaxException {
        var type = BuiltInRegistries.ENTITY_TYPE.get(id)
            .orElseThrow(() -> new CommandSyntaxException("Unknown entity type: " + id));
        var entity = SummonCommand.createEntity(source, type, pos, new CompoundTag(), true);
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }

    /** /place feature: the configured feature, once, at the position (the level's random). */
    private static int placeFeature(CommandSourceStack source, Identifier id, BlockPos pos) throws CommandSyntaxException {
        var level = source.getLevel();
        var feature = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE).get(ResourceKey.create(Registries.CONFIGURED_FEATURE, id))
            .orElseThrow(() -> new CommandSyntaxException("Unknown configured feature: " + id));
        if (!feature.value().place(level, level.getChunkSource().getGenerator(), level.getRandom(), pos)) {
            throw new CommandSyntaxException("Failed to place feature");
        }
        source.sendSuccess(() -> Component.literal("Placed feature " + id + " at " + pos.toShortString()), true);
        return 1;
    }

    private static int teleport(CommandSourceStack source, Vec3 pos) throws CommandSyntaxException {
        var entity = source.getEntityOrException();
        entity.teleportTo(pos.x, pos.y, pos.z);
        source.sendSuccess(() -> Component.literal("Teleported " + entity.getName().getString() + " to " + pos), true);
        return 1;
    }

    private static int setTime(CommandSourceStack source, long time) {
        for (var level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return (int) (time % 24000L);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs one command line (a leading '/' is dropped); a syntax error goes to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }
}
