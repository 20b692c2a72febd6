/*
 * Runs a scripted, repeatable screenshot session inside the Minecraft client. A JSON script, named
 * by a system property or an environment variable, is loaded once; a fresh creative world is built
 * and the script's steps run one after another. tick drives a forward-only stage machine each
 * client tick. Most steps submit work to the integrated server thread and hand back a
 * BooleanSupplier "waiter" that tick polls until the step is done. frameStart and frameEnd hook
 * the render loop: the first moves the follow camera, the second takes queued shots once a frame
 * is drawn. Positions in steps are offsets from a shared origin, and the run ends by writing
 * capture_log.txt and stopping the client.
 */
package com.weltatix.primitivecraft.client.capture;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.StringReader;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.InactivityFpsLimit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.NarratorStatus;
import net.minecraft.client.Options;
import net.minecraft.client.Screenshot;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Drives a `-Pcapture=<script>.json` run end to end. */
public final class CaptureSession {
	/**
	 * Folder name of the capture world under the saves directory; createWorld deletes any world of
	 * this name before creating it again.
	 */
	private static final String WORLD_NAME = "primitivecraft_capture";

	/**
	 * session and looked cache the result of load, so the script is read at most once per process;
	 * looked tells "not checked yet" apart from "checked, no script".
	 */
	private static @Nullable CaptureSession session;
	private static boolean looked;

	/// The current session, or {@code null} outside a capture run (the usual state).
	static @Nullable CaptureSession get() {
		// The first call does the loading; later calls return the cached value, including a cached
		// null.
		if (!looked) {
			looked = true;
			session = load();
		}
		return session;
	}

	private static @Nullable CaptureSession load() {
		// The system property wins over the environment variable, and a blank value of either
		// counts as unset.
		String path = System.getProperty("primitivecraft.capture", "");
		if (path.isBlank()) {
			path = System.getenv().getOrDefault("PRIMITIVECRAFT_CAPTURE", "");
		}
		if (path.isBlank()) {
			// A bare runCapture is a mistake worth shouting about, not a normal client.
			if (Boolean.getBoolean("primitivecraft.captureRun")) {
				PrimitiveCraft.LOGGER.error("[capture] runCapture needs a script: "
						+ "gradlew runCapture -Pcapture=captures/<script>.json");
				Minecraft.getInstance().stop();
			}
			return null;
		}

		// Any failure from here on (unreadable file, bad JSON, a top level that is not an object,
		// a folder that cannot be made) is logged and stops the client rather than running without
		// a script.
		Path file = Path.of(path);
		try {
			JsonObject script = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
			// Without a "name" the file name minus a trailing ".json" is used, e.g.
			// captures/zoo.json gives "zoo"; it names the output subfolder.
			String name = strOr(script, "name", file.getFileName().toString().replaceFirst("\\.json$", ""));
			String outRoot = System.getProperty("primitivecraft.captureOut", "");
			// Output goes to <captureOut>/<name> when that property is set, otherwise to <game
			// directory>/captures/<name>.
			Path out = (outRoot.isBlank()
					? Minecraft.getInstance().gameDirectory.toPath().resolve("captures")
					: Path.of(outRoot)).resolve(name);
			Files.createDirectories(out);
			// Wipe the last run's images and log so two runs never mix.
			try (Stream<Path> old = Files.list(out)) {
				// Only files directly in the folder that end in .png or .txt are deleted;
				// subfolders and other files stay.
				for (Path p : old.filter(entry -> entry.toString().endsWith(".png") || entry.toString().endsWith(".txt")).toList()) {
					Files.delete(p);
				}
			}
			PrimitiveCraft.LOGGER.info("[capture] running {} -> {}", file, out);
			return new CaptureSession(script, out);
		} catch (Exception e) {
			PrimitiveCraft.LOGGER.error("[capture] cannot read capture script {}", file, e);
			Minecraft.getInstance().stop();
			return null;
		}
	}

	/**
	 * tick moves through these in order; finish jumps from any earlier stage straight to
	 * FINISHING, and DONE is never left.
	 */
	private enum Stage { BOOT, LOADING, SETTLE, RUNNING, FINISHING, DONE }

	private final JsonObject script;
	/**
	 * The script's "steps" array in order; stepIndex is the index of the next step to run.
	 */
	private final List<JsonObject> steps = new ArrayList<>();
	private final Path out;

	/**
	 * These lists are synchronized because actions run on the server thread also append to them
	 * through log and error.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
	private final List<String> written = Collections.synchronizedList(new ArrayList<>());

	/**
	 * named maps a script id to the server-side UUID and netIds to the numeric entity id the
	 * client sees; spawn fills both on the server thread. walks keeps the running walk goal per id
	 * so a later walk or stop can finish it.
	 */
	private final Map<String, UUID> named = new ConcurrentHashMap<>();
	private final Map<String, Integer> netIds = new ConcurrentHashMap<>();
	private final Map<String, CaptureWalkGoal> walks = new ConcurrentHashMap<>();
	/**
	 * Counts screenshots handed to takeScreenshot whose callback has not yet finished; shot,
	 * frames and the FINISHING stage wait for it to reach zero.
	 */
	private final AtomicInteger pendingSaves = new AtomicInteger();
	/**
	 * Used first in, first out: frameEnd takes at most one name per rendered frame.
	 */
	private final List<String> shotQueue = new ArrayList<>(); // names of shots to take at the next frame end

	/**
	 * ticks counts every client tick since the session began and is the clock for all waiters;
	 * stageTicks restarts at zero on each setStage.
	 */
	private Stage stage = Stage.BOOT;
	private int ticks;
	private int stageTicks;
	private int stepIndex;
	/**
	 * The condition the current step (or world setup, during SETTLE) is waiting on; null means
	 * nothing is pending.
	 */
	private @Nullable BooleanSupplier waiter;
	/**
	 * volatile because server-thread actions write it while the client thread reads it in pos and
	 * walk.
	 */
	private volatile Vec3 origin = Vec3.ZERO;
	/**
	 * timeoutSeconds times 20 ticks per second; the default of 300 s gives 6000 ticks for the
	 * whole run.
	 */
	private final int timeoutTicks;

	/// While set, the camera follows one entity.
	private @Nullable Follow follow;

	/// A running `frames` burst and its thumbnail grid.
	private @Nullable Frames frames;

	/// Whether the HUD is drawn: the default for every shot, flipped per step with "hud".
	private boolean hud;

	/**
	 * offset is where the camera eye sits relative to the entity, turned with its body when
	 * relative is set; a non-null lookOffset is the point, relative to the entity, the camera aims
	 * at.
	 */
	private record Follow(String entity, Vec3 offset, boolean relative, @Nullable Vec3 lookOffset) {}

	/// A burst of numbered shots, one every few ticks, with an optional contact sheet.
	private static final class Frames {
		/**
		 * taken counts shots already queued and nextTick is the tick the next one is due; thumbs
		 * collects shrunken copies from screenshot callbacks, hence the synchronized list.
		 */
		final String name;
		final int every;
		final int count;
		final int sheetCols;
		final int sheetScale;
		final double sheetCrop;
		int taken;
		int nextTick;
		final List<NativeImage> thumbs = Collections.synchronizedList(new ArrayList<>());

		Frames(String name, int every, int count, int sheetCols, int sheetScale, double sheetCrop) {
			this.name = name;
			this.sheetCrop = sheetCrop;
			this.every = every;
			this.count = count;
			this.sheetCols = sheetCols;
			this.sheetScale = sheetScale;
		}
	}

	private CaptureSession(JsonObject script, Path out) {
		this.script = script;
		this.out = out;
		// A script without "steps" gives an empty list, so the run finishes right after settling;
		// any element that is not an object throws here, which load reports before stopping the
		// client.
		for (JsonElement step : script.has("steps") ? script.getAsJsonArray("steps") : new JsonArray()) {
			steps.add(step.getAsJsonObject());
		}
		this.timeoutTicks = 20 * intOr(script, "timeoutSeconds", 300);
	}

	// TICKING ----------------------------------------------------------------------------------

	/// Runs once per client tick and advances the capture.
	void tick(Minecraft mc) {
		ticks++;
		stageTicks++;
		// The limit counts from session start, not per step, and is not checked while finishing so
		// pending saves can still complete.
		if (stage != Stage.DONE && stage != Stage.FINISHING && ticks > timeoutTicks) {
			error("timed out after " + timeoutTicks / 20 + " s at step " + stepIndex);
			finish(mc);
			return;
		}

		switch (stage) {
			case BOOT -> {
				// BOOT waits for the title screen: no loading overlay, some screen open and no
				// world loaded yet.
				if (mc.getOverlay() != null || mc.screen == null || mc.level != null) {
					break;
				}
				configureClient(mc);
				createWorld(mc);
				setStage(Stage.LOADING);
			}
			case LOADING -> {
				// Loading counts as done once level, player and integrated server exist and no
				// screen is open; after 2400 ticks (120 s) without that, the run ends with an
				// error.
				if (mc.level == null || mc.player == null
						|| mc.screen != null || mc.getSingleplayerServer() == null) {
					if (stageTicks > 20 * 120) {
						error("the capture world did not load");
						finish(mc);
					}
					break;
				}
				// The world setup waiter is polled in SETTLE rather than here.
				waiter = setupWorld(mc);
				setStage(Stage.SETTLE);
			}
			case SETTLE -> {
				// SETTLE needs both the setup work done and at least settleTicks (default 60)
				// since entering the stage; the two waits overlap rather than add up.
				if (waiter != null && !waiter.getAsBoolean()) {
					break;
				}
				if (stageTicks < intOr(script, "settleTicks", 60)) {
					break;
				}
				waiter = null;
				setStage(Stage.RUNNING);
			}
			case RUNNING -> runSteps(mc);
			case FINISHING -> {
				// Every queued shot must be taken and saved before the log is written, which
				// happens once, after which the client stops.
				if (pendingSaves.get() == 0 && shotQueue.isEmpty()) {
					writeLog();
					setStage(Stage.DONE);
					PrimitiveCraft.LOGGER.info("[capture] done: {} files, {} errors", written.size(), errors.size());
					mc.stop();
				}
			}
			default -> {}
		}

		// Runs in every stage so a frames burst keeps queueing shots while runSteps sits on its
		// waiter.
		tickFrames();

		// Everything that can pop up is suppressed, every tick.
		if (!hud) {
			mc.getToastManager().clear();
		}
		if (follow != null) {
			// With a partial tick of 1 the player is placed at the entity's position for the
			// current tick.
			applyFollow(mc, 1f);
		}
	}

	/// Each frame: move the camera to the capture viewpoint before that frame renders, so the
	/// camera moves smoothly between ticks.
	void frameStart(Minecraft mc, float partialTick) {
		if (follow != null) {
			applyFollow(mc, partialTick);
		}
	}

	/// After each rendered frame: a queued shot fires only once its frame has been drawn, so a
	/// camera move followed by a shot is sure to be on screen.
	void frameEnd(Minecraft mc) {
		// Only one shot per rendered frame; further queued names wait for later frames.
		if (shotQueue.isEmpty() || mc.level == null) {
			return;
		}
		String name = shotQueue.removeFirst();
		// A shot feeds the running burst's contact sheet only if its name starts with the burst
		// name plus "_", the form tickFrames builds, e.g. "walk_003" for burst "walk".
		Frames sheet = frames != null && name.startsWith(frames.name + "_") ? frames : null;
		// Raised before the capture is requested, so no waiter sees an empty queue and zero
		// pending saves between the dequeue and the save.
		pendingSaves.incrementAndGet();
		Screenshot.takeScreenshot(mc.getMainRenderTarget(), image -> {
			try {
				Path file = out.resolve(name + ".png");
				image.writeToFile(file);
				written.add(file.getFileName().toString());
				// Keep a cropped small copy of the frame for the contact sheet, so a frames
				// burst hands back one image to look at instead of one per frame.
				if (sheet != null && sheet.sheetCols > 0) {
					sheet.thumbs.add(shrink(image, sheet.sheetScale, sheet.sheetCrop));
				}
			} catch (IOException e) {
				error("could not save " + name + ": " + e.getMessage());
			} finally {
				// Runs whether or not the write failed, so the native image is released and
				// waiters on pendingSaves are not left hanging.
				image.close();
				pendingSaves.decrementAndGet();
			}
		});
	}

	/**
	 * Restarting stageTicks is what the LOADING timeout and the SETTLE minimum count from.
	 */
	private void setStage(Stage stage) {
		this.stage = stage;
		this.stageTicks = 0;
		log("stage " + stage);
	}

	/**
	 * Runs as many steps in one tick as possible: it only returns on a waiter that is not yet
	 * satisfied, and resumes with that same waiter next tick. A step that throws is logged as an
	 * error and leaves no waiter, so the next step runs at once. stepIndex is raised before
	 * logging, so step numbers in the log start at 1.
	 */
	private void runSteps(Minecraft mc) {
		while (true) {
			if (waiter != null) {
				if (!waiter.getAsBoolean()) {
					return;
				}
				waiter = null;
			}
			if (stepIndex >= steps.size()) {
				finish(mc);
				return;
			}
			JsonObject step = steps.get(stepIndex++);
			String action = strOr(step, "do", "?");
			log("step " + stepIndex + ": " + step);
			try {
				waiter = execute(mc, action, step);
			} catch (Exception e) {
				error("step " + stepIndex + " (" + action + "): " + e);
			}
		}
	}

	/**
	 * Calling it again is harmless; clearing follow stops the camera override before the final
	 * shots drain.
	 */
	private void finish(Minecraft mc) {
		if (stage == Stage.FINISHING || stage == Stage.DONE) {
			return;
		}
		follow = null;
		setStage(Stage.FINISHING);
	}

	// SETUP ------------------------------------------------------------------------------------

	private void configureClient(Minecraft mc) {
		Options options = mc.options;
		// Without these the capture stalls on windows, toasts and safety popups.
		options.pauseOnLostFocus = false;
		options.onboardAccessibility = false;
		mc.getTutorial().setStep(TutorialSteps.NONE);
		// The HUD is a toggle, not a given: a gameplay shot keeps it, but a clean comparison does not.
		this.hud = boolOr(script, "hud", false);
		// hideGui is set to the opposite of "hand", which defaults to true, so by default the GUI
		// is not hidden; "hud" is kept separately.
		options.hideGui = !boolOr(script, "hand", true);
		options.inactivityFpsLimit().set(InactivityFpsLimit.MINIMIZED);
		options.narrator().set(NarratorStatus.OFF);
		// Music is a distraction in an artifact.
		options.getSoundSourceOptionInstance(SoundSource.MASTER).set(0d);
		// Field of view in degrees, default 70; an effect scale of 0 keeps speed and effects from
		// changing it between shots.
		options.fov().set(intOr(script, "fov", 70));
		options.fovEffectScale().set(0d);
		options.renderDistance().set(intOr(script, "renderDistance", 10));

		// Move the window off screen unless the script asks otherwise.
		if ("offscreen".equals(strOr(script, "window", "offscreen"))) {
			GLFW.glfwSetWindowPos(mc.getWindow().handle(), -12000, 40);
		}
	}

	private void createWorld(Minecraft mc) {
		JsonObject world = script.has("world") ? script.getAsJsonObject("world") : new JsonObject();
		// Any type other than "normal", including none, gives a flat world.
		boolean flat = !"normal".equals(strOr(world, "type", "flat"));
		// A fixed default seed keeps runs without "seed" repeatable.
		long seed = world.has("seed") ? world.get("seed").getAsLong() : 20261030L;

		// Every run starts from the same fresh world.
		try {
			// The walk is sorted in reverse so files are deleted before the folders holding them;
			// a failure is logged and world creation still goes ahead.
			Path old = mc.getLevelSource().getBaseDir().resolve(WORLD_NAME);
			if (Files.exists(old)) {
				try (var walk = Files.walk(old)) {
					for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).toList()) {
						Files.delete(p);
					}
				}
			}
		} catch (IOException e) {
			error("could not delete the old capture world: " + e.getMessage());
		}

		// An unknown difficulty name falls back to normal.
		LevelSettings settings = new LevelSettings(
				WORLD_NAME,
				GameType.CREATIVE,
				new LevelSettings.DifficultySettings(Difficulty.byName(strOr(script, "difficulty", "normal")) != null
						? Difficulty.byName(strOr(script, "difficulty", "normal")) : Difficulty.NORMAL, false, false),
				true,
				WorldDataConfiguration.DEFAULT);
		log("creating " + (flat ? "superflat" : "normal") + " world, seed " + seed);

		// A named preset is looked up by id; otherwise the world is superflat or normal.
		String preset = strOr(world, "preset", "");
		// A "preset" id takes precedence over the flat/normal choice, and an unknown id throws
		// inside the dimensions function; structures are generated only when the world is not
		// flat.
		mc.createWorldOpenFlows().createFreshLevel(
				WORLD_NAME,
				settings,
				new WorldOptions(seed, !flat, false),
				!preset.isEmpty()
						? createRegistries -> createRegistries.lookupOrThrow(Registries.WORLD_PRESET)
								.getOrThrow(ResourceKey.create(Registries.WORLD_PRESET, Identifier.parse(preset)))
								.value().createWorldDimensions()
						: flat ? WorldPresets::createFlatWorldDimensions : WorldPresets::createNormalWorldDimensions,
				mc.screen);
	}

	private BooleanSupplier setupWorld(Minecraft mc) {
		// Built on the client thread, run in order on the server thread; the fixed rules come
		// first so the script's "gamerules" can override them.
		List<String> commands = new ArrayList<>(List.of(
				// Nothing ambient, ever: a capture is reproducible only if it is quiet.
				"gamerule advance_time false",
				"gamerule advance_weather false",
				"gamerule spawn_mobs false",
				"gamerule spawn_monsters false",
				"gamerule spawn_patrols false",
				"gamerule spawn_phantoms false",
				"gamerule spawn_wandering_traders false",
				"time set noon",
				"weather clear"));
		if (script.has("gamerules")) {
			for (Map.Entry<String, JsonElement> rule : script.getAsJsonObject("gamerules").entrySet()) {
				commands.add("gamerule " + rule.getKey() + " " + rule.getValue().getAsString());
			}
		}
		// The player is put in spectator unless the script names another mode.
		String mode = strOr(script, "gamemode", "spectator");

		return onServer(mc, "world setup", server -> {
			ServerLevel level = server.overworld();
			BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.ZERO);
			// The first origin is the surface at block 0,0; the player is then placed 2 blocks
			// above it and 6 blocks toward negative z, yaw 0 and pitch 10.
			origin = new Vec3(0.5, top.getY(), 0.5);

			for (String command : commands) {
				runCommand(server, command);
			}
			ServerPlayer player = player(server);
			player.setGameMode(gameType(mode));
			player.teleportTo(level, 0.5, top.getY() + 2, -6, Set.of(), 0f, 10f, true);
		});
	}

	// STEPS ------------------------------------------------------------------------------------

	private @Nullable BooleanSupplier execute(Minecraft mc, String action, JsonObject step) throws Exception {
		// Each case returns the waiter runSteps polls: null for client settings that apply at
		// once, otherwise a supplier that turns true when the wait or the server work is over. An
		// unknown action throws, which runSteps logs as a step error.
		return switch (action) {
			case "wait" -> waitTicks(intOr(step, "ticks", 20));
			case "waitChunks" -> waitChunks(mc, intOr(step, "max", 600));
			case "log" -> {
				log(strOr(step, "text", ""));
				yield null;
			}

			case "time" -> command(mc, "time set " + step.get("value").getAsString());
			case "weather" -> command(mc, "weather " + step.get("value").getAsString());
			case "gamerule" -> command(mc, "gamerule " + step.get("rule").getAsString()
					+ " " + step.get("value").getAsString());
			case "command" -> command(mc, step.get("value").getAsString());

			case "hud" -> {
				hud = step.get("value").getAsBoolean();
				yield null;
			}
			case "hand" -> {
				mc.options.hideGui = !step.get("value").getAsBoolean();
				yield null;
			}
			case "fov" -> {
				mc.options.fov().set(step.get("value").getAsInt());
				yield null;
			}
			case "view" -> {
				mc.options.setCameraType(cameraType(step.get("value").getAsString()));
				yield null;
			}

			case "origin" -> setOrigin(mc, step);
			case "spawn" -> spawn(mc, step);
			case "remove" -> onEntity(mc, step, (server, e) -> e.discard());
			case "tp" -> teleport(mc, step);
			case "equip" -> equip(mc, step);
			// The entity must be a Mob; a failed cast happens on the server thread and is logged
			// through onServer.
			case "ai" -> onEntity(mc, step, (server, e) -> setAi((Mob) e, step.get("mode").getAsString()));
			case "walk" -> walk(mc, step);
			// The entity lookup still runs, so an unknown name is reported even when no walk is
			// running for it.
			case "stop" -> onEntity(mc, step, (server, e) -> {
				CaptureWalkGoal goal = walks.remove(strOr(step, "entity", ""));
				if (goal != null) {
					goal.finish();
				}
			});
			case "target" -> onEntity(mc, step, (server, e) -> {
				((Mob) e).setTarget(step.has("target") ? (LivingEntity) serverEntity(server, step.get("target").getAsString()) : null);
			});
			case "pose" -> onEntity(mc, step, (server, e) -> e.setPose(Pose.valueOf(step.get("pose").getAsString().toUpperCase(Locale.ROOT))));
			// The id is cut to a byte before it is broadcast.
			case "event" -> onEntity(mc, step, (server, e) -> e.level().broadcastEntityEvent(e, (byte) step.get("id").getAsInt()));
			// Applied through the data merge command, addressed by the entity's UUID.
			case "nbt" -> onEntity(mc, step, (server, e) -> runCommand(server, "data merge entity "
					+ e.getUUID() + " " + step.get("nbt").getAsString()));
			case "call" -> call(mc, step);

			case "camera" -> camera(mc, step);
			case "player" -> player(mc, step);
			case "follow" -> {
				// Aims at lookOffset (default 1 block up) when it is given or "lookAt" is left
				// true; "lookAt": false with no lookOffset leaves rotation alone. The default
				// offset puts the eye 8 blocks back and 1.5 up, and the step waits one tick so a
				// placement has happened.
				follow = new Follow(
						step.get("entity").getAsString(),
						vec(step, "offset", new Vec3(0, 1.5, -8)),
						boolOr(step, "relative", true),
						(step.has("lookOffset") || boolOr(step, "lookAt", true))
								? vec(step, "lookOffset", new Vec3(0, 1, 0)) : null);
				yield waitTicks(1);
			}
			case "unfollow" -> {
				follow = null;
				yield null;
			}

			case "shot" -> shot(step.get("name").getAsString());
			case "frames" -> frames(step);

			case "biome" -> biome(mc, step);

			default -> throw new IllegalArgumentException("unknown step \"" + action + "\"");
		};
	}

	private BooleanSupplier waitTicks(int count) {
		// E.g. called at tick 100 with count 20, the waiter turns true at tick 120.
		int until = ticks + count;
		return () -> ticks >= until;
	}

	/// Waits until the renderer has caught up: no freshly loaded chunk still needs a mesh,
	/// and the count of rendered sections has been steady for a while. A capture taken
	/// earlier would photograph holes in the world.
	private BooleanSupplier waitChunks(Minecraft mc, int max) {
		int until = ticks + max;
		// State lives in captured arrays: the lambda is evaluated once per client tick.
		int[] calm = {0};
		int[] last = {-1};
		return () -> {
			int rendered = mc.levelRenderer.countRenderedSections();
			// calm counts consecutive polls where all sections are rendered and the count matches
			// the previous poll; any change resets it to 0.
			calm[0] = mc.levelRenderer.hasRenderedAllSections() && rendered == last[0] ? calm[0] + 1 : 0;
			last[0] = rendered;
			// Running out of time is logged but not counted as an error, and the step still ends.
			if (ticks >= until) {
				log("waitChunks: gave up after " + max + " ticks");
				return true;
			}
			// 20 calm polls, one per tick, is one second at 20 ticks per second.
			return calm[0] >= 20;
		};
	}

	private BooleanSupplier command(Minecraft mc, String command) {
		return onServer(mc, "command", server -> runCommand(server, command));
	}

	/// Server-side, silent, and run as the player.
	private void runCommand(MinecraftServer server, String command) {
		ServerPlayer player = player(server);
		CommandSourceStack source = server.createCommandSourceStack()
				.withLevel(player.level())
				.withEntity(player)
				.withPosition(player.position())
				.withSuppressedOutput();
		// A leading slash is dropped before the command is run.
		server.getCommands().performPrefixedCommand(source, command.startsWith("/") ? command.substring(1) : command);
	}

	private BooleanSupplier setOrigin(Minecraft mc, JsonObject step) {
		return onServer(mc, "origin", server -> {
			// Three forms, checked in this order: "player" takes the player's position, "abs"
			// gives world coordinates as they are, and otherwise "pos" is relative to the current
			// origin. With "ground" (default true) y becomes the surface height, e.g. origin (0.5,
			// 64, 0.5) and pos [10, 0, 0] give x 10.5 at that column's top.
			if (boolOr(step, "player", false)) {
				origin = player(server).position();
			} else if (step.has("abs")) {
				origin = vec(step, "abs", Vec3.ZERO);
			} else {
				Vec3 p = pos(step, "pos");
				if (boolOr(step, "ground", true)) {
					BlockPos top = server.overworld().getHeightmapPos(
							Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.containing(p));
					p = new Vec3(p.x, top.getY(), p.z);
				}
				origin = p;
			}
			log("origin = " + origin);
		});
	}

	private BooleanSupplier spawn(Minecraft mc, JsonObject step) {
		// The script's name for the entity; later steps refer to it by this, and reusing an id
		// points it at the newer entity.
		String id = step.get("id").getAsString();
		return onServer(mc, "spawn " + id, server -> {
			ServerLevel level = server.overworld();
			Holder.Reference<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE
					.get(Identifier.parse(step.get("type").getAsString()))
					.orElseThrow(() -> new IllegalArgumentException("unknown entity type " + step.get("type")));
			CompoundTag nbt = step.has("nbt") ? TagParser.parseCompoundFully(step.get("nbt").getAsString()) : new CompoundTag();

			Vec3 at = pos(step, "pos");
			Entity entity = SummonCommand.createEntity(server.createCommandSourceStack().withLevel(level), type, at, nbt, boolOr(step, "finalize", true));
			float yaw = floatOr(step, "yaw", 0f);
			// Placed again after creation, so position and yaw win over any in the NBT; pitch is
			// set to 0.
			entity.snapTo(at.x, at.y, at.z, yaw, 0f);
			if (entity instanceof LivingEntity living) {
				living.yHeadRot = yaw;
				living.yBodyRot = yaw;
			}
			// Age is set when "baby" is given or no NBT is given at all, so NBT alone keeps
			// control of age; a negative age makes a baby.
			if (entity instanceof AgeableMob ageable && (step.has("baby") || !step.has("nbt"))) {
				ageable.setAge(boolOr(step, "baby", false) ? -24000 : 0);
			}
			if (entity instanceof Mob mob) {
				// Persistence keeps the mob from despawning; "ai" defaults to on.
				mob.setPersistenceRequired();
				setAi(mob, strOr(step, "ai", "on"));
			}

			// Filled on the server thread; client lookups succeed only once the entity has reached
			// the client.
			named.put(id, entity.getUUID());
			netIds.put(id, entity.getId());
		});
	}

	/// on: the mob wanders on its own. off: it never moves, at all. exclusive: its own goals are
	/// removed, so the step sequence is all it does, while injected gotos still apply.
	private static void setAi(Mob mob, String mode) {
		switch (mode) {
			case "off" -> mob.setNoAi(true);
			case "on" -> mob.setNoAi(false);
			case "exclusive" -> {
				mob.setNoAi(false);
				// The always-true predicates clear every goal in both selectors, including a walk
				// goal added by an earlier walk step.
				mob.goalSelector.removeAllGoals(goal -> true);
				mob.targetSelector.removeAllGoals(goal -> true);
			}
			default -> throw new IllegalArgumentException("ai mode must be on, off or exclusive: " + mode);
		}
	}

	private BooleanSupplier teleport(Minecraft mc, JsonObject step) {
		return onEntity(mc, step, (server, e) -> {
			Vec3 p = pos(step, "pos");
			// Yaw and pitch default to the entity's current ones; head and body yaw follow so a
			// living entity faces the new way at once.
			float yaw = floatOr(step, "yaw", e.getYRot());
			e.teleportTo((ServerLevel) e.level(), p.x, p.y, p.z, Set.of(), yaw, floatOr(step, "pitch", e.getXRot()), true);
			if (e instanceof LivingEntity living) {
				living.yHeadRot = yaw;
				living.yBodyRot = yaw;
			}
		});
	}

	private BooleanSupplier equip(Minecraft mc, JsonObject step) {
		return onEntity(mc, step, (server, e) -> {
			EquipmentSlot slot = EquipmentSlot.byName(strOr(step, "slot", "mainhand"));
			// A blank or "air" item empties the slot; anything else is parsed like an item command
			// argument, with count defaulting to 1.
			String spec = strOr(step, "item", "");
			ItemStack stack = ItemStack.EMPTY;
			if (!spec.isBlank() && !"air".equals(spec)) {
				try {
					stack = new ItemParser(server.registryAccess()).parse(new StringReader(spec)).createItemStack(intOr(step, "count", 1));
				} catch (Exception ex) {
					// Parse errors are rethrown with the item text so the logged step error names
					// it.
					throw new IllegalArgumentException("bad item " + spec + ": " + ex.getMessage());
				}
			}
			((LivingEntity) e).setItemSlot(slot, stack);
		});
	}

	private BooleanSupplier walk(Minecraft mc, JsonObject step) {
		// Path points are offsets from the origin as it stands when the step runs on the client
		// thread, e.g. origin (0.5, 64, 0.5) and [4, 0, 2] give (4.5, 64, 2.5).
		String id = strOr(step, "entity", "");
		List<Vec3> path = new ArrayList<>();
		for (JsonElement p : step.getAsJsonArray("path")) {
			JsonArray a = p.getAsJsonArray();
			path.add(origin.add(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()));
		}
		double speed = doubleOr(step, "speed", 1);
		boolean straight = boolOr(step, "straight", false);

		BooleanSupplier started = onEntity(mc, step, (server, e) -> {
			Mob mob = (Mob) e;
			// Goals only, so the step sequence stays the one deterministic thing that moves mobs.
			if (mob.isNoAi()) {
				setAi(mob, "exclusive");
			}
			CaptureWalkGoal old = walks.remove(id);
			if (old != null) {
				old.finish();
			}
			CaptureWalkGoal goal = new CaptureWalkGoal(mob, path, speed, straight);
			// Priority -10 ranks the walk ahead of the mob's usual goals, since lower numbers win.
			mob.goalSelector.addGoal(-10, goal);
			walks.put(id, goal);
		});
		// With "wait" false the step ends as soon as the goal is installed.
		if (!boolOr(step, "wait", true)) {
			return started;
		}
		// At most "max" ticks (default 1200, one minute) from the step's start; running out is not
		// an error.
		int until = ticks + intOr(step, "max", 20 * 60);
		return () -> {
			if (!started.getAsBoolean()) {
				return false;
			}
			CaptureWalkGoal goal = walks.get(id);
			// Done when no goal is recorded for the id, the goal reports done, or time is up.
			return goal == null || goal.isDone() || ticks >= until;
		};
	}

	/// Calls any public method by name, arguments by JSON type. This is the escape hatch
	/// that keeps entity animation out of the tool's own vocabulary: the driver asks for what
	/// it wants to see, and the method names are the entities' business.
	private BooleanSupplier call(Minecraft mc, JsonObject step) {
		// "side": "client" runs the call at once on the client thread with client entities and
		// returns no waiter; the default server side runs it through onEntity.
		String name = step.get("method").getAsString();
		JsonArray args = step.has("args") ? step.getAsJsonArray("args") : new JsonArray();
		if ("client".equals(strOr(step, "side", "server"))) {
			Entity e = clientEntity(mc, step.get("entity").getAsString());
			invoke(e, name, args, ref -> clientEntity(mc, ref));
			return null;
		}
		return onEntity(mc, step, (server, entity) -> invoke(entity, name, args, ref -> serverEntity(server, ref)));
	}

	private static void invoke(Object target, String name, JsonArray args, java.util.function.Function<String, Entity> entities) {
		// Tries each public method with the right name and argument count, in the order getMethods
		// gives, and invokes the first whose arguments all convert. An IllegalArgumentException
		// from conversion or invoke moves on to the next candidate; a failure inside the method
		// arrives as a reflective exception and is rethrown. If none fit, the call throws.
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
				continue;
			}
			Object[] values = new Object[args.size()];
			Class<?>[] types = method.getParameterTypes();
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(args.get(i), types[i], entities);
				}
				method.invoke(target, values);
				return;
			} catch (IllegalArgumentException skip) {
				// Overloads: the wrong argument shapes on this one, the right one on the next.
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name + " failed: " + e.getCause(), e);
			}
		}
		throw new IllegalArgumentException("no public method " + name + " with " + args.size()
				+ " argument(s) on " + target.getClass().getSimpleName());
	}

	private static Object convert(JsonElement value, Class<?> type, java.util.function.Function<String, Entity> entities) {
		// Primitives and their boxed types read the JSON value directly; other types are handled
		// below.
		if (type == boolean.class || type == Boolean.class) {
			return value.getAsBoolean();
		}
		if (type == int.class || type == Integer.class) {
			return value.getAsInt();
		}
		if (type == float.class || type == Float.class) {
			return value.getAsFloat();
		}
		if (type == double.class || type == Double.class) {
			return value.getAsDouble();
		}
		if (type == long.class || type == Long.class) {
			return value.getAsLong();
		}
		if (type == byte.class || type == Byte.class) {
			return value.getAsByte();
		}
		if (type == String.class) {
			return value.getAsString();
		}
		if (type.isEnum()) {
			@SuppressWarnings({"rawtypes", "unchecked"})
			Object constant = Enum.valueOf((Class<? extends Enum>) type, value.getAsString().toUpperCase(Locale.ROOT));
			return constant;
		}
		if (Entity.class.isAssignableFrom(type)) {
			// Both resolvers throw IllegalArgumentException for an unknown name, so that case also
			// just skips this overload.
			Entity e = entities.apply(value.getAsString());
			// An entity of the wrong type means this overload does not fit; the next one may.
			if (!type.isInstance(e)) {
				throw new IllegalArgumentException("wrong entity type");
			}
			return e;
		}
		throw new IllegalArgumentException("unsupported parameter type " + type.getSimpleName());
	}

	/**
	 * Clears follow so the fixed camera is not overridden; view and fov apply on the client at
	 * once, the rest on the server.
	 */
	private BooleanSupplier camera(Minecraft mc, JsonObject step) {
		follow = null;
		if (step.has("view")) {
			mc.options.setCameraType(cameraType(step.get("view").getAsString()));
		}
		if (step.has("fov")) {
			mc.options.fov().set(step.get("fov").getAsInt());
		}
		String mode = step.has("gamemode") ? step.get("gamemode").getAsString() : null;
		BooleanSupplier moved = onServer(mc, "camera", server -> {
			ServerPlayer player = player(server);
			if (mode != null) {
				player.setGameMode(gameType(mode));
			}
			// pos is where the eyes go, relative to the origin; an aim point from lookAt or
			// lookAtEntity overrides yaw and pitch.
			Vec3 eye = pos(step, "pos");
			Vec3 look = null;
			if (step.has("lookAt")) {
				look = pos(step, "lookAt");
			} else if (step.has("lookAtEntity")) {
				Entity target = serverEntity(server, step.get("lookAtEntity").getAsString());
				// An entity is aimed at half its bounding-box height above its feet.
				look = target.position().add(0, target.getBbHeight() * 0.5, 0);
			}
			float yaw = floatOr(step, "yaw", 0f);
			float pitch = floatOr(step, "pitch", 0f);
			if (look != null) {
				Vec3 d = look.subtract(eye);
				// Yaw 0 faces +z: looking straight at +z gives atan2(1, 0) = 90 and yaw 0, looking
				// at +x gives yaw -90. Pitch is negative when the target is above the eye.
				yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
				pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
			}
			// teleportTo takes feet; the script's position is where the eyes go.
			player.teleportTo(server.overworld(), eye.x, eye.y - player.getEyeHeight(), eye.z,
					Set.of(), yaw, pitch, true);
			player.setYHeadRot(yaw);
		});
		// The step also waits at least 3 ticks past its start, after the server work is done.
		int until = ticks + 3;
		return () -> moved.getAsBoolean() && ticks >= until;
	}

	/// Moves the player — the actor everybody sees — rather than the camera.
	private BooleanSupplier player(Minecraft mc, JsonObject step) {
		if (step.has("view")) {
			mc.options.setCameraType(cameraType(step.get("view").getAsString()));
		}
		BooleanSupplier done = onServer(mc, "player", server -> {
			ServerPlayer player = player(server);
			if (step.has("gamemode")) {
				player.setGameMode(gameType(step.get("gamemode").getAsString()));
			}
			if (step.has("flying")) {
				player.getAbilities().flying = step.get("flying").getAsBoolean();
				// Sends the changed flying flag to the player's client.
				player.onUpdateAbilities();
			}
			if (step.has("pos")) {
				Vec3 p = pos(step, "pos");
				float yaw = floatOr(step, "yaw", player.getYRot());
				player.teleportTo(server.overworld(), p.x, p.y, p.z, Set.of(), yaw, floatOr(step, "pitch", player.getXRot()), true);
				player.setYHeadRot(yaw);
				player.setYBodyRot(yaw);
			}
		});
		int until = ticks + 3;
		return () -> done.getAsBoolean() && ticks >= until;
	}

	/**
	 * The waiter needs the whole queue drained and all saves done, so it also waits on any other
	 * queued shots.
	 */
	private BooleanSupplier shot(String name) {
		shotQueue.add(name);
		return () -> shotQueue.isEmpty() && pendingSaves.get() == 0;
	}

	private BooleanSupplier frames(JsonObject step) {
		// "sheet": false gives 0 columns and no sheet; otherwise 6 columns by default. "every" is
		// at least 1 (default 2), scale at least 1 (default 2), crop clamped to 0.1..1 (default
		// 0.6).
		int sheetCols = (step.has("sheet") && !step.get("sheet").getAsBoolean()) ? 0 : intOr(step, "cols", 6);
		Frames f = new Frames(
				step.get("name").getAsString(),
				Math.max(1, intOr(step, "every", 2)),
				intOr(step, "count", 12),
				sheetCols,
				Math.max(1, intOr(step, "sheetScale", 2)),
				Mth.clamp(doubleOr(step, "sheetCrop", 0.6), 0.1, 1.0));
		// The first shot is due at the current tick; tickFrames runs later in the same tick and
		// queues it.
		f.nextTick = ticks;
		this.frames = f;
		return () -> {
			// Done only after all shots are queued, the queue is empty and every save has
			// finished; a count of 0 ends at once with nothing to put on a sheet.
			if (f.taken < f.count || !shotQueue.isEmpty() || pendingSaves.get() > 0) {
				return false;
			}
			if (f.sheetCols > 0) {
				writeSheet(f);
			}
			frames = null;
			return true;
		};
	}

	private void tickFrames() {
		Frames f = frames;
		if (f == null || f.taken >= f.count || ticks < f.nextTick) {
			return;
		}
		// Names are zero-padded to three digits, e.g. "walk_000", "walk_001"; with every 2 and
		// count 12 starting at tick t, shots are queued at t, t+2 … t+22.
		shotQueue.add(String.format(Locale.ROOT, "%s_%03d", f.name, f.taken));
		f.taken++;
		f.nextTick = ticks + f.every;
	}

	/// Teleports the player to the nearest surface spot well inside a biome (or biome tag),
	/// makes that spot the origin, and waits for the chunks there to render.
	private BooleanSupplier biome(Minecraft mc, JsonObject step) {
		// A leading "#" names a biome tag, otherwise a single biome id.
		String spec = step.get("biome").getAsString();
		follow = null;
		BooleanSupplier found = onServer(mc, "biome " + spec, server -> {
			ServerLevel level = server.overworld();
			Predicate<Holder<Biome>> test = spec.startsWith("#")
					? holder -> holder.is(TagKey.create(Registries.BIOME, Identifier.parse(spec.substring(1))))
					: holder -> holder.is(ResourceKey.create(Registries.BIOME, Identifier.parse(spec)));
			// The search starts at the current origin, which is also the point the player then
			// faces away from.
			BlockPos from = BlockPos.containing(origin);
			var hit = findSurfaceBiome(level, test, from,
					intOr(step, "radius", 6400), intOr(step, "minDistance", 0));
			if (hit == null) {
				throw new IllegalStateException("no " + spec + " within "
						+ intOr(step, "radius", 6400) + " blocks");
			}
			BlockPos at = hit.getFirst();
			// Loads the chunk so the heightmap below is read from real terrain rather than the
			// generator's estimate.
			level.getChunk(at);
			BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at);
			Vec3 ground = new Vec3(top.getX() + 0.5, top.getY(), top.getZ() + 0.5);

			// Face away from the old origin unless a yaw is given.
			Vec3 away = new Vec3(ground.x - from.getX(), 0, ground.z - from.getZ());
			// Without "yaw", the player faces away from the old origin; a spot less than 1 block
			// away horizontally gives yaw 0.
			float yaw = step.has("yaw") ? step.get("yaw").getAsFloat()
					: away.lengthSqr() < 1
							? 0f : (float) (Mth.atan2(away.z, away.x) * Mth.RAD_TO_DEG) - 90f;
			Vec3 facing = Vec3.directionFromRotation(0f, yaw);
			// The eye sits "back" blocks behind the ground point along the facing (default 0) and
			// "height" above it (default 2).
			Vec3 eye = ground.subtract(facing.scale(doubleOr(step, "back", 0)))
					.add(0, doubleOr(step, "height", 2), 0);

			ServerPlayer player = player(server);
			player.teleportTo(level, eye.x, eye.y - player.getEyeHeight(), eye.z, Set.of(), yaw,
					floatOr(step, "pitch", 0f), true);
			origin = ground;
			log("biome " + spec + " (" + hit.getSecond().getRegisteredName()
					+ ") at " + at.toShortString() + ", origin " + ground);
		});
		// Only once the ground is real may the step end: the shot after it is looked at.
		BooleanSupplier[] chunks = {null};
		// The step waits at least 40 ticks from its start and for the server work, then starts a
		// chunk wait whose own clock begins only at that moment; the array keeps it across polls.
		int settle = ticks + 40;
		return () -> {
			if (!found.getAsBoolean() || ticks < settle) {
				return false;
			}
			if (chunks[0] == null) {
				chunks[0] = waitChunks(mc, intOr(step, "maxWait", 600));
			}
			return chunks[0].getAsBoolean();
		};
	}

	/// Searches square rings outward from a point, in 32-block steps, for a spot whose biome
	/// passes the test and still passes it 48 and 96 blocks further out, and returns that spot
	/// at the generator's surface height. Biomes are read from the generator, so no chunk has
	/// to be generated for the search.
	private static @Nullable Pair<BlockPos, Holder<Biome>> findSurfaceBiome(ServerLevel level,
			Predicate<Holder<Biome>> test, BlockPos from, int radius, int minDistance) {
		ServerChunkCache source = level.getChunkSource();
		ChunkGenerator generator = source.getGenerator();
		var randomState = source.randomState();
		int step = 32;
		// Rings closer than minDistance are skipped.
		for (int ring = Math.max(0, minDistance / step); ring * step <= radius; ring++) {
			for (int dx = -ring; dx <= ring; dx++) {
				for (int dz = -ring; dz <= ring; dz++) {
					// Only cells on the ring's border are tested; ring 0 is the centre alone.
					if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
						continue;
					}
					int x = from.getX() + dx * step;
					int z = from.getZ() + dz * step;
					Holder<Biome> biome = surfaceBiome(level, x, z);
					if (!test.test(biome)) {
						continue;
					}
					// The biome must continue outward, away from the search centre.
					double length = Math.max(1, Math.hypot(dx, dz));
					// Unit direction away from the centre, with +x for ring 0. E.g. dx 3, dz 4:
					// length 5, so the checks are at offsets (28, 38) and (57, 76) after
					// truncation.
					double ux = ring == 0 ? 1 : dx / length;
					double uz = ring == 0 ? 0 : dz / length;
					boolean inside = test.test(surfaceBiome(level, x + (int) (ux * 48), z + (int) (uz * 48)))
							&& test.test(surfaceBiome(level, x + (int) (ux * 96), z + (int) (uz * 96)));
					if (inside) {
						// The height is the generator's surface estimate; biome re-reads the
						// heightmap after loading the chunk.
						int y = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
						return Pair.of(new BlockPos(x, y, z), biome);
					}
				}
			}
		}
		return null;
	}

	/// The biome the generator places at the surface height of a column.
	private static Holder<Biome> surfaceBiome(ServerLevel level, int x, int z) {
		ServerChunkCache source = level.getChunkSource();
		// The shift turns block coordinates into the quarter-block grid noise biomes use,
		// flooring, e.g. x -5 gives -2.
		int y = source.getGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, source.randomState());
		return source.getGenerator().getBiomeSource().getNoiseBiome(
				x >> 2, y >> 2, z >> 2, source.randomState().sampler());
	}

	private void applyFollow(Minecraft mc, float partialTick) {
		Follow f = follow;
		LocalPlayer player = mc.player;
		if (f == null || player == null || mc.level == null) {
			return;
		}
		Entity target = clientEntityOrNull(mc, f.entity());
		if (target == null) {
			return;
		}
		// Interpolated, so the camera moves smoothly between ticks.
		Vec3 base = target.getPosition(partialTick);
		Vec3 offset = f.offset();
		if (f.relative()) {
			// The offset turns with the entity's body.
			float bodyYaw = target instanceof LivingEntity living
					? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
					: target.getYRot();
			// E.g. the default offset (0, 1.5, -8) stays behind on -z at body yaw 0 and turns with
			// the body as it rotates.
			offset = offset.yRot(-bodyYaw * Mth.DEG_TO_RAD);
		}
		Vec3 eye = base.add(offset);
		Vec3 feet = eye.subtract(0, player.getEyeHeight(), 0);

		player.setPos(feet);
		// Previous-position fields get the same value so the renderer does not blend from the
		// player's old spot.
		player.xo = player.xOld = feet.x;
		player.yo = player.yOld = feet.y;
		player.zo = player.zOld = feet.z;
		if (f.lookOffset() != null) {
			Vec3 d = base.add(f.lookOffset()).subtract(eye);
			// The same yaw and pitch formula camera uses.
			float yaw = (float) (Mth.atan2(d.z, d.x) * Mth.RAD_TO_DEG) - 90f;
			float pitch = (float) -(Mth.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)) * Mth.RAD_TO_DEG);
			player.setYRot(yaw);
			player.setXRot(pitch);
			// Previous rotations match the new ones so the frame shows no turn from an older
			// angle.
			player.yRotO = yaw;
			player.xRotO = pitch;
			player.yHeadRotO = yaw;
			player.yHeadRot = yaw;
			player.yBodyRotO = yaw;
			player.yBodyRot = yaw;
		}
	}

	/// Crops the centre of the image and samples every factor-th pixel of it.
	private static NativeImage shrink(NativeImage image, int factor, double crop) {
		// E.g. 1920x1080 with crop 0.6 and factor 2: a 1152x648 centre at offset (384, 216)
		// becomes 576x324, taking the pixel at the centre of each 2x2 block instead of averaging.
		int cw = (int) (image.getWidth() * crop);
		int ch = (int) (image.getHeight() * crop);
		int ox = (image.getWidth() - cw) / 2;
		int oy = (image.getHeight() - ch) / 2;
		NativeImage small = new NativeImage(cw / factor, ch / factor, false);
		for (int y = 0; y < small.getHeight(); y++) {
			for (int x = 0; x < small.getWidth(); x++) {
				small.setPixel(x, y, image.getPixel(ox + x * factor + factor / 2, oy + y * factor + factor / 2));
			}
		}
		return small;
	}

	/// Whether the HUD should be drawn.
	boolean showHud() {
		return hud;
	}

	private void writeSheet(Frames f) {
		// Works on a copy; the thumbnails are closed in finally whether or not the sheet is saved.
		List<NativeImage> thumbs = new ArrayList<>(f.thumbs);
		if (thumbs.isEmpty()) {
			return;
		}
		// Every cell is sized from the first thumbnail.
		int w = thumbs.getFirst().getWidth();
		int h = thumbs.getFirst().getHeight();
		// E.g. 12 thumbnails in 6 columns give 2 rows, 8 give (8 + 5) / 6 = 2; each cell has a
		// 2-pixel gap to its right and below.
		int cols = Math.min(f.sheetCols, thumbs.size());
		int rows = (thumbs.size() + cols - 1) / cols;
		try (NativeImage sheet = new NativeImage(cols * (w + 2), rows * (h + 2), true)) {
			for (int i = 0; i < thumbs.size(); i++) {
				NativeImage t = thumbs.get(i);
				int ox = (i % cols) * (w + 2);
				int oy = (i / cols) * (h + 2);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						sheet.setPixel(ox + x, oy + y, t.getPixel(x, y));
					}
				}
			}
			Path file = out.resolve(f.name + "_sheet.png");
			sheet.writeToFile(file);
			written.add(file.getFileName().toString());
		} catch (IOException e) {
			error("could not save the " + f.name + " sheet: " + e.getMessage());
		} finally {
			thumbs.forEach(NativeImage::close);
		}
	}

	// HELPERS ----------------------------------------------------------------------------------

	/// Runs an action on the server thread and reports completion.
	private BooleanSupplier onServer(Minecraft mc, String what, ServerAction action) {
		// Throws on the calling thread when no world is running, which runSteps reports as a step
		// error.
		IntegratedServer server = mc.getSingleplayerServer();
		if (server == null) {
			throw new IllegalStateException("no world is running");
		}
		// Failures are caught inside the task and logged, so the future completes normally and the
		// waiter turns true even when the action failed.
		CompletableFuture<Void> future = server.submit(() -> {
			try {
				action.run(server);
			} catch (Exception e) {
				error(what + ": " + e);
			}
		});
		return future::isDone;
	}

	private interface ServerAction {
		void run(MinecraftServer server) throws Exception;
	}

	private BooleanSupplier onEntity(Minecraft mc, JsonObject step, EntityAction action) {
		// Defaults to the player; the name is resolved on the server thread when the task runs, so
		// an entity spawned by an earlier step is found.
		String ref = strOr(step, "entity", "player");
		return onServer(mc, strOr(step, "do", "?") + " " + ref, server -> {
			action.run(server, serverEntity(server, ref));
		});
	}

	private interface EntityAction {
		void run(MinecraftServer server, Entity entity) throws Exception;
	}

	private Entity serverEntity(MinecraftServer server, String ref) {
		if ("player".equals(ref)) {
			return player(server);
		}
		// The UUID is looked up in every level; an unknown name or an entity no longer present
		// throws.
		UUID uuid = named.get(ref);
		if (uuid != null) {
			for (ServerLevel level : server.getAllLevels()) {
				Entity e = level.getEntity(uuid);
				if (e != null) {
					return e;
				}
			}
		}
		throw new IllegalArgumentException("no entity named " + ref);
	}

	private @Nullable Entity clientEntityOrNull(Minecraft mc, String ref) {
		if ("player".equals(ref)) {
			return mc.player;
		}
		// Null when the name is unknown or the entity has not reached the client yet.
		Integer id = netIds.get(ref);
		return id == null || mc.level == null ? null : mc.level.getEntity(id);
	}

	private Entity clientEntity(Minecraft mc, String ref) {
		Entity e = clientEntityOrNull(mc, ref);
		if (e == null) {
			throw new IllegalArgumentException("no client entity named " + ref);
		}
		return e;
	}

	private static ServerPlayer player(MinecraftServer server) {
		// The first player in the list stands for the single local player.
		return server.getPlayerList().getPlayers().getFirst();
	}

	/// A position from the script, relative to the captured origin.
	private Vec3 pos(JsonObject step, String key) {
		// E.g. origin (0.5, 64, 0.5) and [2, 1, -3] give (2.5, 65, -2.5); a missing key gives the
		// origin itself.
		return origin.add(vec(step, key, Vec3.ZERO));
	}

	private static Vec3 vec(JsonObject o, String key, Vec3 fallback) {
		if (!o.has(key)) {
			return fallback;
		}
		JsonArray a = o.getAsJsonArray(key);
		// Expects an array of three numbers.
		return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
	}

	private static CameraType cameraType(String view) {
		return switch (view) {
			case "first" -> CameraType.FIRST_PERSON;
			// "third" is shorthand for the back view.
			case "third_back", "third" -> CameraType.THIRD_PERSON_BACK;
			case "third_front" -> CameraType.THIRD_PERSON_FRONT;
			default -> throw new IllegalArgumentException("view must be first, third_back or third_front: " + view);
		};
	}

	private static GameType gameType(String mode) {
		GameType type = GameType.byName(mode, null);
		if (type == null) {
			throw new IllegalArgumentException("unknown gamemode " + mode);
		}
		return type;
	}

	private static String strOr(JsonObject o, String key, String fallback) {
		return o.has(key) ? o.get(key).getAsString() : fallback;
	}

	private static int intOr(JsonObject o, String key, int fallback) {
		return o.has(key) ? o.get(key).getAsInt() : fallback;
	}

	private static float floatOr(JsonObject o, String key, float fallback) {
		return o.has(key) ? o.get(key).getAsFloat() : fallback;
	}

	private static double doubleOr(JsonObject o, String key, double fallback) {
		return o.has(key) ? o.get(key).getAsDouble() : fallback;
	}

	private static boolean boolOr(JsonObject o, String key, boolean fallback) {
		return o.has(key) ? o.get(key).getAsBoolean() : fallback;
	}

	private void log(String line) {
		// Each line is stamped with the session tick, padded to five places, e.g. "[  120] stage
		// RUNNING".
		log.add(String.format(Locale.ROOT, "[%5d] %s", ticks, line));
		PrimitiveCraft.LOGGER.info("[capture] {}", line);
	}

	private void error(String line) {
		errors.add(line);
		log("ERROR " + line);
	}

	private void writeLog() {
		List<String> lines = new ArrayList<>();
		// The first line reads OK or the error count, followed by each error.
		lines.add(errors.isEmpty() ? "OK" : "ERRORS: " + errors.size());
		errors.forEach(message -> lines.add("error: " + message));
		lines.add("files:");
		// Names are deduplicated and sorted, since a reused shot name overwrites its file but is
		// recorded again.
		new HashSet<>(written).stream().sorted().forEach(f -> lines.add("  " + f));
		lines.add("log:");
		lines.addAll(log);
		try {
			Files.write(out.resolve("capture_log.txt"), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A failure here goes only to the game log, since the capture log is what could not be
			// written.
			PrimitiveCraft.LOGGER.error("[capture] could not write the log", e);
		}
	}
}
