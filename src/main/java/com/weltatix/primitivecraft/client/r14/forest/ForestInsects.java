/*
 * Spawns client-side ambient insect particles near the player, driven by species and habitat
 * tables read from data. Loader parses every r14_forest JSON resource into an immutable Table, and
 * its apply step installs it, clears the per-biome cache and resets the targets and live arrays.
 * onClientTick turns the cached biome counts, the time-of-day slot, rain and the density setting
 * into a target per species, then calls spawn for species whose live count is below target. spawn
 * places the particle according to the species' Where and passes an anchor through
 * ForestInsectParticle.nextAnchor. live is package-visible; this class only resets and reads it.
 */
package com.weltatix.primitivecraft.client.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r14.forest.ForestInsectOptions;
import com.weltatix.primitivecraft.world.r14.forest.R14ForestConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jspecify.annotations.Nullable;

/** Client-side ambient insects. Species and habitat rules come from the r14_forest data files:
 *  each species has a look, a way of moving, a place where it appears, a time of day and its
 *  sprites; each habitat rule gives day, dusk and night counts per species for matching biomes.
 *
 *  <p>Every twenty ticks the target count of every species is recounted for where the player
 *  stands; every tick the species below their target get a chance to spawn, round robin, at
 *  most PER_TICK particles. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ForestInsects {

    /** What a bug looks like when it is close enough to see. */
    public enum Look { WINGS, CARD, FLAT, SIDE, TRUNK }
    public enum Motion { FLUTTER, MOTH, HOVER, DRIFT, SWARM, CRAWL, RUN, TRUNK, WHIRL, FOLLOW, BITE, GLOW }
    /**
     * spawn switches on this value to choose the spawn position and whether an anchor is recorded.
     */
    public enum Where { AIR, CROWN, TRUNK, GROUND, WATER, HERD, PLAYER }
    public enum Active { DAY, DUSK, NIGHT, ANY }

    /** One species as loaded from the data files; index is its stable position in the table. */
    public record Kind(int index, String id, Look look, Motion motion, Where where,
                       float size, Active active, List<Identifier> sprites) {
        /** Motions that ride the air; these stay away entirely while it rains. */
        public boolean flies() {
            // The switch has no default branch, so adding a Motion constant without listing it
            // here is a compile error.
            return switch (motion) {
                case FLUTTER, MOTH, HOVER, DRIFT, SWARM, FOLLOW, BITE -> true;
                case CRAWL, RUN, TRUNK, WHIRL, GLOW -> false;
            };
        }
    }

    /**
     * Biome entries are plain biome ids, or tags written with a leading '#'; species missing from
     * a count map count as zero.
     */
    record Rule(List<String> biomes, List<String> notBiomes,
                Map<String, Integer> day, Map<String, Integer> dusk, Map<String, Integer> night) {}
    /**
     * Kinds are sorted by index, and indices are dense from zero, so kinds().get(i).index() equals
     * i and arrays sized to kinds().size() can be indexed by Kind.index.
     */
    record Table(List<Kind> kinds, Map<String, Kind> byId, List<Rule> rules) {}

    /**
     * Stays empty until the first reload, and while it is empty onClientTick returns immediately.
     */
    private static Table table = new Table(List.of(), Map.of(), List.of());
    /**
     * Keyed by biome; each value is indexed [kind index][slot], where slot 0 is day, 1 is dusk and
     * 2 is night.
     */
    private static final Map<ResourceKey<Biome>, int[][]> CACHE = new HashMap<>();
    /**
     * Both arrays are indexed by Kind.index and are reallocated whenever the species count
     * changes.
     */
    private static int[] targets = new int[0];
    static int[] live = new int[0];
    /**
     * Advances only on ticks that pass every guard in onClientTick; it drives the 20-tick recount,
     * the round-robin start and the report interval.
     */
    private static int tick;

    public static List<Kind> kinds() { return table.kinds(); }
    /**
     * Returns null for any index outside the current table instead of throwing.
     */
    public static @Nullable Kind kind(int index) {
        List<Kind> k = table.kinds();
        return index >= 0 && index < k.size() ? k.get(index) : null;
    }

    /**
     * Read once at class load from a JVM system property; when true, report logs a summary every
     * 100 ticks.
     */
    private static final boolean MEASURE = Boolean.getBoolean("primitivecraft.captureRun");

    public static final int PER_TICK = 3;
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * prepare builds a fresh Table without touching the static state, and apply is the only place
     * that swaps it in.
     */
    public static final class Loader extends SimplePreparableReloadListener<Table> {
        @Override
        protected Table prepare(ResourceManager manager, ProfilerFiller profiler) {
            // Keeps species in first-seen order; a later definition of an id replaces its fields
            // but keeps the index it got first.
            Map<String, Kind> byId = new java.util.LinkedHashMap<>();
            List<Rule> rules = new ArrayList<>();
            // Every copy of every matching file is read, so habitat rules from all copies
            // accumulate while species of the same id override one another.
            for (var file : manager.listResourceStacks("r14_forest", id -> id.getPath().endsWith(".json")).entrySet()) {
                for (Resource resource : file.getValue()) {
                    try (Reader reader = resource.openAsReader()) {
                        // A root that is not a JSON object throws and lands in the catch below,
                        // skipping only this resource.
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        if (root.has("species")) {
                            for (var s : root.getAsJsonObject("species").entrySet()) {
                                JsonObject o = s.getValue().getAsJsonObject();
                                List<Identifier> sprites = new ArrayList<>();
                                // A missing sprites array or a bad identifier throws; species
                                // already put from this resource stay, and the rest of it,
                                // habitats included, is skipped.
                                o.getAsJsonArray("sprites").forEach(e -> sprites.add(Identifier.parse(e.getAsString())));
                                Kind old = byId.get(s.getKey());
                                // New ids get the current map size as index, so species a then b
                                // get 0 and 1, and redefining a later keeps index 0.
                                byId.put(s.getKey(), new Kind(old == null ? byId.size() : old.index(),
                                        s.getKey(),
                                        Look.valueOf(o.get("look").getAsString().toUpperCase(Locale.ROOT)),
                                        Motion.valueOf(o.get("motion").getAsString().toUpperCase(Locale.ROOT)),
                                        Where.valueOf(o.get("where").getAsString().toUpperCase(Locale.ROOT)),
                                        o.get("size").getAsFloat(),
                                        Active.valueOf(o.get("active").getAsString().toUpperCase(Locale.ROOT)),
                                        List.copyOf(sprites)));
                            }
                        }
                        // Habitats are a JSON array of rule objects, so the same file may carry
                        // species, habitats or both.
                        if (root.has("habitats")) {
                            for (JsonElement h : root.getAsJsonArray("habitats")) {
                                JsonObject o = h.getAsJsonObject();
                                rules.add(new Rule(strings(o, "biomes"), strings(o, "not_biomes"),
                                        counts(o, "day"), counts(o, "dusk"), counts(o, "night")));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in one resource is logged with its file id and loading
                        // continues with the next resource.
                        PrimitiveCraft.LOGGER.warn("r14_forest insects: skipped {}: {}", file.getKey(), e.toString());
                    }
                }
            }
            List<Kind> kinds = new ArrayList<>(byId.values());
            // Sorting by index makes list position equal to index, which kind(int) and the round
            // robin rely on.
            kinds.sort((a, b) -> Integer.compare(a.index(), b.index()));
            return new Table(List.copyOf(kinds), Map.copyOf(byId), List.copyOf(rules));
        }

        @Override
        protected void apply(Table loaded, ResourceManager manager, ProfilerFiller profiler) {
            table = loaded;
            CACHE.clear();
            // live is reset to zero here along with targets, so counts from before a reload are
            // discarded.
            targets = new int[loaded.kinds().size()];
            live = new int[loaded.kinds().size()];
            PrimitiveCraft.LOGGER.info("r14_forest insects: {} species, {} habitat rules",
                    loaded.kinds().size(), loaded.rules().size());
        }
    }

    /**
     * Accepts either a single string or an array of strings; an absent key gives an empty list,
     * and a rule with no biomes then never matches.
     */
    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            JsonElement e = o.get(key);
            if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
            else out.add(e.getAsString());
        }
        return out;
    }

    /**
     * An absent time slot yields an empty map, so every species counts zero for that slot.
     */
    private static Map<String, Integer> counts(JsonObject o, String key) {
        Map<String, Integer> out = new HashMap<>();
        if (o.has(key)) o.getAsJsonObject(key).entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsInt()));
        return out;
    }

    /**
     * Returns true on the first spec that matches, either by tag membership ("#" prefix) or by
     * exact biome key; an empty list matches nothing.
     */
    private static boolean matches(Holder<Biome> biome, List<String> specs) {
        for (String s : specs) {
            if (s.startsWith("#")) {
                if (biome.is(TagKey.create(net.minecraft.core.registries.Registries.BIOME, Identifier.parse(s.substring(1)))))
                    return true;
            } else if (biome.is(ResourceKey.create(net.minecraft.core.registries.Registries.BIOME, Identifier.parse(s)))) return true;
        }
        return false;
    }

    /** The day/dusk/night counts of every kind for a biome, summed from the matching rules -
     *  cached per biome, the cache is cleared on reload. */
    private static int[][] countsFor(Holder<Biome> biome) {
        // A biome without a registry key is never cached and is summed again on every call.
        ResourceKey<Biome> key = biome.unwrapKey().orElse(null);
        int[][] cached = key == null ? null : CACHE.get(key);
        if (cached != null) return cached;
        // Reads the table once so the counts and the rule list come from the same snapshot.
        Table t = table;
        int[][] out = new int[t.kinds().size()][3];
        for (Rule r : t.rules()) {
            // Exclusion wins: a biome listed in both lists is skipped for this rule.
            if (!matches(biome, r.biomes()) || matches(biome, r.notBiomes())) continue;
            for (Kind k : t.kinds()) {
                int d = r.day().getOrDefault(k.id(), 0);
                int n = r.night().getOrDefault(k.id(), 0);
                int u = r.dusk().containsKey(k.id()) ? r.dusk().get(k.id()) : 0;
                // Matching rules add up; two rules giving a species day counts of 2 and 3 in the
                // same biome give 5.
                out[k.index()][0] += d; out[k.index()][1] += u; out[k.index()][2] += n;
            }
        }
        if (key != null) CACHE.put(key, out);
        return out;
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Player player = mc.player;
        // Nothing happens with no world or player, while paused, or before any species have
        // loaded.
        if (level == null || player == null || mc.isPaused() || table.kinds().isEmpty()) return;
        if (!R14ForestConfig.on(R14ForestConfig.AMBIENT_INSECTS)) return;
        tick++;

        BlockPos at = player.blockPosition();
        // A size mismatch forces an immediate recount, so the arrays are never indexed with a
        // stale length.
        if (tick % 20 == 0 || targets.length != table.kinds().size()) {
            if (targets.length != table.kinds().size()) {
                targets = new int[table.kinds().size()];
                live = new int[table.kinds().size()];
            }
            // Only where sky light reaches and the player is near the surface; elsewhere nothing spawns.
            boolean surface = level.getBrightness(net.minecraft.world.level.LightLayer.SKY, at.above()) >= 4
                    && at.getY() >= level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()) - 12;
            // Away from the surface counts stays null, which drives every target to zero while
            // live counts remain as they are.
            int[][] counts = surface ? countsFor(level.getBiome(at)) : null;
            long time = level.getDefaultClockTime() % 24000L;
            // Dusk is checked first, so it claims 11800–13600 and 22400–23600; time 12000 gives
            // dusk (slot 1), 14000 gives night (slot 2) and 5000 gives day (slot 0).
            boolean dusk = time >= 11800 && time < 13600 || time >= 22400 && time < 23600;
            boolean day = !dusk && (time < 12500 || time >= 23600);
            int slot = dusk ? 1 : day ? 0 : 2;
            // Rain: flyers stay away, crawlers thin out.
            boolean rain = level.isRaining();

            double density = R14ForestConfig.number(R14ForestConfig.INSECT_DENSITY);
            for (Kind k : table.kinds()) {
                int n = counts == null ? 0 : counts[k.index()][slot];
                // Integer arithmetic truncates: a count of 5 becomes 3 in rain, and a count of 1
                // becomes 0.
                if (rain) n = k.flies() ? 0 : n * 3 / 5;
                // Math.round rounds halves up, so a count of 3 at density 1.5 becomes 5.
                targets[k.index()] = (int) Math.round(n * density);
            }
        }

        if (MEASURE && tick % 100 == 0) report(mc, level, at);

        // Round robin over the species, starting at a different one each tick: up to PER_TICK
        // spawns, only for species still below their target.
        int made = 0;
        List<Kind> all = table.kinds();
        // With 5 species at tick 7, the order is 2, 3, 4, 0, 1, so no species is always served
        // last.
        int start = tick % Math.max(1, all.size());
        net.minecraft.client.Camera camera = mc.gameRenderer.getMainCamera();
        for (int i = 0; i < all.size() && made < PER_TICK; i++) {
            Kind k = all.get((start + i) % all.size());
            if (live[k.index()] >= targets[k.index()]) continue;
            // A spawn that fails all of its attempts does not use up one of the PER_TICK slots, so
            // the next species gets its turn.
            if (spawn(level, player, camera, k)) made++;
        }
    }

    private static boolean spawn(ClientLevel level, Player player, net.minecraft.client.Camera camera, Kind k) {
        // Converts camera yaw from degrees to radians for the cos/sin placement below.
        float yaw = camera.yRot() * (float) (Math.PI / 180D);
        // Up to four random candidates per call; any case that rejects a candidate moves on to the
        // next attempt.
        for (int attempt = 0; attempt < 4; attempt++) {
            // Most candidates in front of the camera, the rest anywhere around the player.
            boolean inView = RANDOM.nextInt(5) > 0;
            // Adding π/2 aligns yaw with the cos-for-x, sin-for-z placement: at yaw 0 the angle is
            // π/2, so the offset points along +Z.
            double ang = inView
                    ? yaw + (float) (Math.PI / 2) + (RANDOM.nextDouble() - 0.5) * 1.7   // MC yaw 0 = +Z
                    : RANDOM.nextDouble() * (float) (Math.PI * 2);
            // Distances run from 2.5 to 12.5 blocks from the player.
            double dist = 2.5 + RANDOM.nextDouble() * 10.0;
            double x = player.getX() + Math.cos(ang) * dist, z = player.getZ() + Math.sin(ang) * dist;
            int gx = net.minecraft.util.Mth.floor(x), gz = net.minecraft.util.Mth.floor(z);
            // The first free height of the column ignoring leaves, so below, one block lower, is
            // the top solid or fluid block.
            int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            if (Math.abs(ground - player.getY()) > 8) continue;     // ground too far above or below the player
            BlockPos below = new BlockPos(gx, ground - 1, gz);
            boolean water = level.getFluidState(below).is(net.minecraft.tags.FluidTags.WATER);
            Vec3 pos = null;
            int anchor = -1;
            switch (k.where()) {
                case AIR -> {
                    if (water) continue;
                    double y = ground + 0.4 + RANDOM.nextDouble() * 2.4;
                    // Candidates whose sampled height falls inside a block are rejected.
                    if (!level.getBlockState(BlockPos.containing(x, y, z)).isAir()) continue;
                    pos = new Vec3(x, y, z);
                }
                case CROWN -> {
                    // Searches 3 to 10 blocks above the ground for the first leaf block with air
                    // beneath it, and places the bug 0.6 to 1.8 blocks below that leaf's base.
                    for (int dy = 3; dy <= 10; dy++) {
                        BlockPos p = new BlockPos(gx, ground + dy, gz);
                        if (level.getBlockState(p).is(net.minecraft.tags.BlockTags.LEAVES)
                                && level.getBlockState(p.below()).isAir()) {
                            pos = new Vec3(x, ground + dy - 0.6 - RANDOM.nextDouble() * 1.2, z);
                            break;
                        }
                    }
                }
                case TRUNK -> {
                    // A log from the player's feet up to three blocks above: the bug sits on a free
                    // face of it, and the anchor tells which face.
                    int feet = net.minecraft.util.Mth.floor(player.getY());
                    for (int dy = 0; dy <= 3; dy++) {
                        BlockPos p = new BlockPos(gx, feet + dy, gz);
                        if (!level.getBlockState(p).is(net.minecraft.tags.BlockTags.LOGS)) continue;
                        Direction face = Direction.Plane.HORIZONTAL.getRandomDirection(RANDOM);
                        // Tries all four horizontal faces clockwise, starting from a random one,
                        // and takes the first face with air beside it.
                        for (int f = 0; f < 4; f++, face = face.getClockWise()) {
                            if (!level.getBlockState(p.relative(face)).isAir()) continue;
                            // The 0.51 step puts the bug just outside the log face; along the face
                            // it is jittered by up to 0.35 and vertically placed 0.2 to 0.8 into
                            // the block.
                            pos = new Vec3(p.getX() + 0.5 + face.getStepX() * 0.51
                                    + (face.getStepX() == 0 ? (RANDOM.nextDouble() - 0.5) * 0.7 : 0),
                                    p.getY() + 0.2 + RANDOM.nextDouble() * 0.6,
                                    p.getZ() + 0.5 + face.getStepZ() * 0.51
                                    + (face.getStepZ() == 0 ? (RANDOM.nextDouble() - 0.5) * 0.7 : 0));
                            // For a trunk bug the anchor is the face's 3D data value, not an
                            // entity id.
                            anchor = face.get3DDataValue();
                            break;
                        }
                        if (pos != null) break;
                    }
                    if (pos == null) continue;
                }
                case GROUND -> {
                    // Needs dry ground and a column space without collision, so air or
                    // non-colliding plants pass and solid blocks do not.
                    if (water || !level.getBlockState(new BlockPos(gx, ground, gz))
                            .getCollisionShape(level, new BlockPos(gx, ground, gz)).isEmpty()) continue;
                    pos = new Vec3(x, ground + 0.02, z);
                }
                case WATER -> {
                    // Needs water as the top block with air right above it, placing the bug just
                    // over the surface.
                    if (!water || !level.getBlockState(new BlockPos(gx, ground, gz)).isAir()) continue;
                    pos = new Vec3(x, ground + 0.02, z);
                }
                case HERD -> {
                    // Above a random large animal within twenty blocks, anchored to it.
                    List<net.minecraft.world.entity.animal.Animal> big = level.getEntitiesOfClass(
                            net.minecraft.world.entity.animal.Animal.class,
                            player.getBoundingBox().inflate(20),
                            a -> a.getBbWidth() >= 1.1F);
                    // With no animal at least 1.1 blocks wide within range, the attempt is used up
                    // and the next one is tried.
                    if (big.isEmpty()) continue;
                    net.minecraft.world.entity.Entity host = big.get(RANDOM.nextInt(big.size()));
                    // Within one block horizontally of the host and 0.2 to 1.2 blocks above its
                    // top.
                    pos = new Vec3(host.getX() + (RANDOM.nextDouble() - 0.5) * 2.0,
                            host.getY() + host.getBbHeight() + 0.2 + RANDOM.nextDouble(),
                            host.getZ() + (RANDOM.nextDouble() - 0.5) * 2.0);
                    anchor = host.getId();
                }
                case PLAYER -> {
                    // On a ring around the player's head, anchored to the player; refused inside blocks.
                    double a = RANDOM.nextDouble() * (float) (Math.PI * 2);
                    // Radius 2.5 to 5.5 blocks; height spans from 0.45 below to 1.05 above eye
                    // level.
                    double r = 2.5 + RANDOM.nextDouble() * 3.0;
                    pos = new Vec3(player.getX() + Math.cos(a) * r,
                            player.getEyeY() + (RANDOM.nextDouble() - 0.3) * 1.5,
                            player.getZ() + Math.sin(a) * r);
                    anchor = player.getId();
                    if (!level.getBlockState(BlockPos.containing(pos)).isAir()) pos = null;
                }
            }
            if (pos == null) continue;
            // Set immediately before each addParticle call; species without an anchor pass -1.
            ForestInsectParticle.nextAnchor = anchor;
            // The particle options carry only the species index.
            level.addParticle(new ForestInsectOptions(k.index()), pos.x, pos.y, pos.z, 0, 0, 0);
            return true;
        }
        return false;
    }

    private static void report(Minecraft mc, ClientLevel level, BlockPos at) {
        int alive = 0, wanted = 0;
        StringBuilder kinds = new StringBuilder();
        for (Kind k : table.kinds()) {
            // Bounds checks guard against arrays shorter than the table, for example right after a
            // reload.
            int n = k.index() < live.length ? live[k.index()] : 0;
            alive += n; wanted += k.index() < targets.length ? targets[k.index()] : 0;
            if (n > 0) kinds.append(' ').append(k.id()).append(' ').append(n);
        }
        // Logs "?" when the biome has no registry key.
        PrimitiveCraft.LOGGER.info("[r14 forest insects] {} alive of {} wanted in {}:{}", alive, wanted,
                level.getBiome(at).unwrapKey().map(net.minecraft.resources.ResourceKey::identifier).map(Object::toString).orElse("?"),
                kinds.toString());
    }

    private ForestInsects() {}
}
