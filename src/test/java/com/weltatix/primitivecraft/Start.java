package com.weltatix.primitivecraft;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * The program's start ({@code net.minecraft.server.Main}) run once as a subprocess on the test class
 * path, fed a script of console lines; its output is kept split by script line. Between the
 * program's lines the subprocess echoes each line as {@code > line} and runs looks of its own:
 * {@code @entities} prints each entity type that came into the overworld since the last such look
 * with its count ({@code type count}), {@code @block X Y Z} the block there with its properties,
 * {@code @player} where the player stands, {@code @living} each living entity other than the player where it stands
 * ({@code type x, y, z}, with {@code in water} and {@code leashed} when it is), {@code @inventory} the player's items
 * ({@code item count}), emptying the inventory, {@code @tab} each of the mod's creative tabs with its count of stacks and
 * items, {@code @client} what the client made so far (with {@code --client}). The player's own hands and input:
 * {@code @hold ITEM [ENCHANTMENT LEVEL]} puts a new stack in the main hand, {@code @use [X Y Z]} the right click with it
 * (in the air, or on the entity or the block at X Y Z), {@code @release} lets go of an item in use, {@code @attack X Y Z}
 * hits the entity there and prints how fast it was pushed, {@code @kill X Y Z} kills it (the host's kill command),
 * {@code @walk FORWARD YAW} turns the player and sets its forward input. {@code @health [X Y Z]} prints the health of the
 * entity there (of the player without a place) and each stack it wears or holds with its damage; {@code @set X Y Z BLOCK}
 * puts the block there.
 */
final class Start {

    /** How the program's log lines begin. */
    private static final String LOG = "[main] ";

    /**
     * Every line the subprocess printed, in order; written to output.txt once it stops.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Keyed by script line; the inner list holds one answer for each time that line ran, as a line
     * may repeat.
     */
    private final Map<String, List<List<String>>> answers = new TreeMap<>();

    /** Runs the script (a {@code stop} is added) in a fresh folder under the working directory (target/run under the tests), with the given JVM options and program arguments. */
    static Start run(String folder, List<String> options, List<String> arguments, String... script) throws IOException, InterruptedException {
        return run(folder, options, arguments, Map.of(), script);
    }

    /** As above, with files (path in the folder to text) written into the fresh folder before the start. */
    static Start run(String folder, List<String> options, List<String> arguments, Map<String, String> files, String... script)
            throws IOException, InterruptedException {
        // starts/FOLDER under the working directory; a folder left by an earlier run is removed
        // first so nothing carries over.
        Path directory = Path.of("starts", folder).toAbsolutePath();
        if (Files.exists(directory)) {
            try (Stream<Path> old = Files.walk(directory)) {
                // Reverse order deletes each file before the folder holding it, as a folder must
                // be empty to go.
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(directory);
        for (Map.Entry<String, String> file : files.entrySet()) {
            // Files may sit in subfolders, which are made first.
            Files.createDirectories(directory.resolve(file.getKey()).getParent());
            Files.writeString(directory.resolve(file.getKey()), file.getValue());
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        command.addAll(options);
        // The child's main is this class, which wraps standard input before starting the program.
        command.add(Start.class.getName());
        command.addAll(arguments);
        // Errors are merged into standard output so log lines fall into the answer of the script
        // line they followed.
        Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // The whole script goes in at once and the stream is closed; the added stop ends the
            // server, and the end of its output ends the read loop.
            in.write((String.join("\n", script) + "\nstop\n").getBytes(StandardCharsets.UTF_8));
        }
        Start start = new Start();
        List<String> answer = new ArrayList<>();
        // Output before the first echo, the start itself, goes to the "" answer.
        start.answers.put("", new ArrayList<>(List.of(answer)));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                start.lines.add(line);
                // An echo opens a new answer under the script line it echoes.
                if (line.startsWith("> ")) {
                    answer = new ArrayList<>();
                    start.answers.computeIfAbsent(line.substring(2), l -> new ArrayList<>()).add(answer);
                } else {
                    answer.add(line);
                }
            }
        }
        // Waits after the output has ended; a program still running after 15 minutes fails the
        // test.
        assertTrue(process.waitFor(15, TimeUnit.MINUTES), "the program did not stop");
        Files.write(directory.resolve("output.txt"), start.lines);
        return start;
    }

    static Start run(String folder, String... script) throws IOException, InterruptedException {
        return run(folder, List.of(), List.of(), script);
    }

    /** What the program printed, less its log lines, for the first script line equal to this one ("" for the start itself). */
    List<String> answer(String line) {
        return answer(line, 1);
    }

    /** What the program printed, less its log lines, for the nth script line equal to this one. */
    List<String> answer(String line, int nth) {
        // Log lines are those starting with LOG; all other output counts as the answer.
        return output(line, nth).stream().filter(l -> !l.startsWith(LOG)).toList();
    }

    /** The log lines (their text after the logger's name) written for the first script line equal to this one. */
    List<String> logged(String line) {
        // The text after the first " - " of each log line.
        return output(line, 1).stream().filter(l -> l.startsWith(LOG)).map(l -> l.substring(l.indexOf(" - ") + 3)).toList();
    }

    private List<String> output(String line, int nth) {
        List<List<String>> all = answers.getOrDefault(line, List.of());
        // A line answered fewer than nth times fails with a message naming it, not an index error.
        assertTrue(all.size() >= nth, "script line " + line + " answered " + all.size() + " times");
        return all.get(nth - 1);
    }

    /** The answer as one text, for messages and plain searches. */
    String text(String line) {
        return String.join("\n", answer(line));
    }

    /** The whole output. */
    List<String> lines() {
        return lines;
    }

    /** The count of the given entity type in an {@code @entities} answer, 0 if absent. */
    int entities(String look, String type) {
        // The type is matched with a following space, so a type whose name begins another's does
        // not match it; each type appears once per look.
        return answer(look).stream().filter(l -> l.startsWith(type + " ")).mapToInt(l -> Integer.parseInt(l.substring(type.length() + 1))).findFirst().orElse(0);
    }

    // The subprocess side.

    private static MinecraftServer server;
    private static final Set<Integer> SEEN = new HashSet<>();

    public static void main(String[] arguments) throws IOException {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The looks need the server, known from its started event.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> server = event.getServer());
        BufferedReader script = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Hands the program one line a read, so each line is echoed and each look runs when the line before has been done.
        System.setIn(new InputStream() {
            private byte[] line = {};
            private int at;

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // Looks are handled here and never reach the program, so reading goes on until a
                // program line or the end of the script.
                while (at == line.length) {
                    String next = script.readLine();
                    // The end of the script is the end of input to the program.
                    if (next == null) {
                        return -1;
                    }
                    // The echo comes before the look's output, so that output lands in this line's
                    // answer.
                    System.out.println("> " + next);
                    if (next.startsWith("@")) {
                        look(next.split(" "));
                    } else {
                        line = (next + "\n").getBytes(StandardCharsets.UTF_8);
                        at = 0;
                    }
                }
                // At most the rest of the current line, so one read never spans two script lines.
                int count = Math.min(length, line.length - at);
                System.arraycopy(line, at, buffer, offset, count);
                at += count;
                return count;
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0];
            }
        });
        // The program runs in this process with the wrapped input in place.
        Main.main(arguments);
    }

    private static void look(String[] words) {
        // The looks act on the first player to have joined.
        ServerPlayer player = server.getPlayerList().getPlayers().getFirst();
        switch (words[0]) {
            case "@block" -> {
                BlockState state = server.overworld().getBlockState(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                System.out.println(BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " " + state.getValues());
            }
            case "@player" -> System.out.println(player.blockPosition().toShortString());
            case "@living" -> {
                for (Entity entity : server.overworld().getAllEntities()) {
                    if (entity instanceof LivingEntity && !(entity instanceof Player)) {
                        System.out.println(EntityType.getKey(entity.getType()) + " " + entity.blockPosition().toShortString()
                                + (entity.isInWater() ? " in water" : "") + (entity instanceof Mob mob && mob.isLeashed() ? " leashed" : ""));
                    }
                }
            }
            case "@client" -> Minecraft.getInstance().printRecord();
            case "@inventory" -> {
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    ItemStack stack = player.getInventory().getItem(slot);
                    if (!stack.isEmpty()) {
                        System.out.println(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getCount());
                    }
                }
                // Cleared after listing, so the next look sees only what came in since.
                player.getInventory().clearContent();
            }
            case "@tab" -> {
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                    Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
                    if (!id.getNamespace().equals("minecraft")) {
                        // Stacks are counted as shown; items only once each.
                        System.out.println(id + " " + tab.getDisplayItems().size() + " stacks of "
                                + tab.getDisplayItems().stream().map(ItemStack::getItem).distinct().count() + " items");
                    }
                }
            }
            case "@hold" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(words[1])));
                // An enchantment needs both its id and its level, words 2 and 3.
                if (words.length > 3) {
                    stack.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                            .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(words[2]))), Integer.parseInt(words[3]));
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            }
            case "@walk" -> {
                // Zza is the forward input; yaw 0 faces south, 180 north.
                player.setZza(Float.parseFloat(words[1]));
                player.setYRot(Float.parseFloat(words[2]));
            }
            case "@use" -> System.out.println(use(player, words));
            case "@release" -> player.releaseUsingItem();
            case "@set" -> server.overworld().setBlockAndUpdate(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                    BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4])).defaultBlockState());
            case "@health" -> {
                LivingEntity living = (LivingEntity) (words.length == 1 ? player : near(player, words));
                System.out.println("health " + living.getHealth());
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = living.getItemBySlot(slot);
                    if (!stack.isEmpty()) {
                        System.out.println(slot.getName() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " damage " + stack.getDamageValue());
                    }
                }
            }
            case "@kill" -> near(player, words).kill(server.overworld());
            case "@attack" -> {
                Entity target = near(player, words);
                player.attack(target);
                // The horizontal speed the hit gave, read at once, before any tick slows it.
                System.out.println(EntityType.getKey(target.getType()) + " pushed " + target.getDeltaMovement().horizontalDistance());
            }
            // Any other @ word is an entity look; the rest of the line only names its answer.
            default -> {
                // The TreeMap prints the types in name order.
                Map<String, Integer> counts = new TreeMap<>();
                for (Entity entity : server.overworld().getAllEntities()) {
                    // SEEN.add is false for an entity counted before, which is skipped.
                    if (!(entity instanceof Player) && SEEN.add(entity.getId())) {
                        counts.merge(EntityType.getKey(entity.getType()).toString(), 1, Integer::sum);
                    }
                }
                counts.forEach((type, count) -> System.out.println(type + " " + count));
            }
        }
    }

    /**
     * The player's right click with the main hand, as the game takes it: in the air without a place; else on the entity
     * at the place, if one is there (the entity's own interaction, then the item's), or on the top face of the block there
     * (the click event, the block's use with and without the item, then the item's use on it).
     */
    private static InteractionResult use(ServerPlayer player, String[] words) {
        ServerLevel level = server.overworld();
        // Without a place the item is used in the air.
        if (words.length == 1) {
            return player.getMainHandItem().use(level, player, InteractionHand.MAIN_HAND);
        }
        Entity entity = near(player, words);
        if (entity != null) {
            InteractionResult result = entity.interact(player, InteractionHand.MAIN_HAND, entity.position());
            // The item's own use on a living entity comes only when the entity's interaction did
            // not consume the click.
            return result.consumesAction() || !(entity instanceof LivingEntity living) ? result
                    : player.getMainHandItem().interactLivingEntity(player, living, InteractionHand.MAIN_HAND);
        }
        // No entity there: the block is clicked.
        return GameTestHelper.clickBlock(level, new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])), player);
    }

    /** The entity other than the player whose feet are nearest the middle of the block X Y Z, within two blocks, or null. */
    private static Entity near(ServerPlayer player, String[] words) {
        // The middle of the block's bottom face, x and z plus 0.5. Inflating the empty box by 2
        // gives a 4-block cube around it; getEntities leaves the player out.
        Vec3 at = Vec3.atBottomCenterOf(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
        return server.overworld().getEntities(player, new AABB(at, at).inflate(2.0), entity -> true).stream()
                .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(at))).orElse(null);
    }
}
