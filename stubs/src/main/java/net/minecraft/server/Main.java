// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The start: loads the mod, makes the server with its overworld and one player at its spawn,
 * then reads commands from standard input, one a line. The mod's commands run with the player as
 * source; own verbs: {@code tick N}, {@code test NAME|all}, {@code stop}. With {@code --client} the client joins the
 * server's overworld as its player, ticks after each server tick, and prints what it made at {@code stop}.
 */
public class Main {
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static boolean client;

    public static void main(String[] args) throws IOException {
        // The event bus logs through log4j-api; without log4j-core it would warn about a missing implementation.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        for (String a : args) {
            if (a.equals("--client")) {
                client = true;
            }
        }
        phase("loading the mods", () -> {
            ModLoader.construct(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            System.out.println("Loaded " + ModLoader.getMods().size() + " mod(s)" + (client ? " with the client side" : ""));
        });
        phase("registries", ModLoader::registerAll);
        phase("common setup", ModLoader::commonSetup);
        if (client) {
            phase("client setup", ModLoader::clientSetup);
        }
        phase("server start", Main::startServer);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "stop" -> stop();
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "test" -> test(words.length > 1 ? words[1] : "all");
                default -> command(line);
            }
        }
        stop();
    }

    /** The server, its overworld and the player standing on the ground at the world's origin. */
    private static void startServer() {
        server = new MinecraftServer();
        ModLoader.serverStarting(server);
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new ServerPlayer(server, level, profile);
        player.snapTo(0.5, Level.FLOOR_GRASS_Y + 1, 0.5);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        ModLoader.serverStarted(server);
        if (client) {
            Minecraft.getInstance().joinWorld(level, player);
        }
        System.out.println("Server started: " + server.overworld().dimension().identifier() + ", player at "
                + player.blockPosition());
    }

    private static void tick(int n) {
        if (server == null) {
            System.out.println("No server");
            return;
        }
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) {
                Minecraft.getInstance().runTick();
            }
        }
        System.out.println("Ticked " + n + " (game time " + server.overworld().getGameTime() + ")");
    }

    /** Runs one registered game test, or all of them; prints pass or the failure of each. */
    private static void test(String name) {
        if (server == null) {
            System.out.println("No server");
            return;
        }
        List<Holder.Reference<GameTestInstance>> tests = new ArrayList<>();
        for (Holder.Reference<GameTestInstance> t : MappedRegistry.forKey(RegisterGameTestsEvent.TEST_INSTANCE).listElements().toList()) {
            String id = t.key().identifier().toString();
            if (name.equals("all") || id.equals(name) || t.key().identifier().getPath().equals(name)) {
                tests.add(t);
            }
        }
        if (tests.isEmpty()) {
            System.out.println(name.equals("all") ? "No game tests registered" : "No game test " + name);
            return;
        }
        int passed = 0;
        // As the host's game-test server: no natural mob spawning while the tests run.
        var rules = server.overworld().getGameRules();
        boolean spawnMobs = rules.get(net.minecraft.world.level.gamerules.GameRules.SPAWN_MOBS);
        rules.set(net.minecraft.world.level.gamerules.GameRules.SPAWN_MOBS, false, server);
        try {
            for (Holder.Reference<GameTestInstance> t : tests) {
                String failure;
                try {
                    failure = GameTestRunner.run(server.overworld(), t);
                } catch (RuntimeException | LinkageError e) {
                    failure = e.toString();
                }
                if (failure == null) {
                    passed++;
                    System.out.println("pass " + t.key().identifier());
                } else {
                    System.out.println("FAIL " + t.key().identifier() + ": " + failure);
                }
            }
        } finally {
            rules.set(net.minecraft.world.level.gamerules.GameRules.SPAWN_MOBS, spawnMobs, server);
        }
        if (tests.size() > 1) {
            System.out.println(passed + "/" + tests.size() + " tests passed");
        }
    }

    /** A mod command, run through the dispatcher with the player as source; what it sends back is printed. */
    private static void command(String line) {
        if (server == null || player == null) {
            System.out.println("Unknown command: " + line);
            return;
        }
        try {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("Command failed: " + e);
        }
    }

    private static void stop() {
        if (client) {
            Minecraft.getInstance().printRecord();
        }
        if (server != null) {
            phase("server stop", () -> {
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
                NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
            });
        }
        System.out.println("Stopping");
        System.out.flush();
        System.exit(0);
    }

    /** Runs one start phase; a failure is reported and the start goes on with what it has. */
    private static void phase(String name, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            System.err.println("[start] " + name + " failed: " + e);
            e.printStackTrace();
        }
    }
}
