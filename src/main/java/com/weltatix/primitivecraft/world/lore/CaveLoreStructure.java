package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.config.CaveLoreConfig;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The cave-lore structures, one structure type and one codec behind three
 * kinds, each gated by its own config switch.
 *
 * <ul>
 *   <li>{@link Kind#ALCOVE}: a story alcove on a cave floor.
 *   <li>{@link Kind#HAND_CAVE}: a template on flat, open surface ground.
 *   <li>{@link Kind#TOMB}: a template on a cave floor, turned toward solid rock.
 * </ul>
 *
 * Terrain is read from the chunk generator. Without a `template`, hand caves
 * and tombs do not generate.
 */
public class CaveLoreStructure extends Structure {

  public enum Kind implements StringRepresentable {
    HAND_CAVE("hand_cave"), ALCOVE("alcove"), TOMB("tomb");

    public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
    private final String name;

    Kind(String name) {
      this.name = name;
    }

    @Override
    public String getSerializedName() {
      return name;
    }
  }

  public static final MapCodec<CaveLoreStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i
      .group(settingsCodec(i),
          Kind.CODEC.fieldOf("kind").forGetter(s -> s.kind),
          Codec.STRING.optionalFieldOf("layer", "").forGetter(s -> s.layer),
          Codec.INT.listOf().optionalFieldOf("verses", List.of(1)).forGetter(s -> s.verses),
          Codec.INT.optionalFieldOf("min_y", -58).forGetter(s -> s.minY),
          Codec.INT.optionalFieldOf("max_y", 256).forGetter(s -> s.maxY),
          Identifier.CODEC.optionalFieldOf("template").forGetter(s -> s.template))
      .apply(i, CaveLoreStructure::new));

  /** The hand cave's centreline within its footprint, and the tomb's mouth spot. */
  public static final BlockPos HAND_CAVE_CENTRE = new BlockPos(7, 0, 6);
  public static final BlockPos TOMB_MOUTH = new BlockPos(6, 1, 0);

  /** Largest surface height difference allowed around the hand cave's site. */
  public static final int MAX_RELIEF = 6;

  public final Kind kind;
  public final String layer;
  public final List<Integer> verses;
  public final int minY;
  public final int maxY;
  public final Optional<Identifier> template;

  public CaveLoreStructure(StructureSettings settings, Kind kind, String layer,
      List<Integer> verses, int minY, int maxY, Optional<Identifier> template) {
    super(settings);
    this.kind = kind;
    this.layer = layer;
    this.verses = verses;
    this.minY = minY;
    this.maxY = maxY;
    this.template = template;
  }

  @Override
  public Optional<GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
    return switch (kind) {
      case HAND_CAVE -> !CaveLoreConfig.on(CaveLoreConfig.HAND_CAVES) ? Optional.empty() : handCave(context);
      case ALCOVE -> !CaveLoreConfig.on(CaveLoreConfig.STORY_ALCOVES) ? Optional.empty() : alcove(context);
      case TOMB -> !CaveLoreConfig.on(CaveLoreConfig.ANCESTOR_TOMBS) ? Optional.empty() : tomb(context);
    };
  }

  /** Flat ground at the centreline, the corners within a few blocks, a template on hand. */
  private Optional<GenerationStub> handCave(Structure.GenerationContext context) {
    ChunkPos chunk = context.chunkPos();
    int cx = chunk.getMiddleBlockX();
    int cz = chunk.getMiddleBlockZ();
    // lo and hi start at the extreme int values so the first sampled surface sets both.
    int lo = Integer.MAX_VALUE;
    int hi = Integer.MIN_VALUE;
    // The centre and four corners lie 7 blocks out on each axis, which covers a 15×15 footprint
    // around the chunk's middle.
    for (int[] d : new int[][]{{0, 0}, {-7, -7}, {7, -7}, {-7, 7}, {7, 7}}) {
      int surface = context.chunkGenerator().getFirstOccupiedHeight(
          cx + d[0], cz + d[1], Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
      int floor = context.chunkGenerator().getFirstOccupiedHeight(
          cx + d[0], cz + d[1], Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
      // Unless surface and ocean floor are at most one block apart, something such as water or
      // leaves covers the ground there.
      if (surface - floor > 1) return Optional.empty(); // covered corner: not a clearing
      lo = Math.min(lo, surface);
      hi = Math.max(hi, surface);
    }
    // Relief is measured only at these five samples; for example, surfaces of 64 and 71 give a
    // relief of 7, so the site is rejected.
    if (hi - lo > MAX_RELIEF || template.isEmpty()) return Optional.empty();
    int y = context.chunkGenerator().getFirstOccupiedHeight(
        cx, cz, Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
    BlockPos centre = new BlockPos(cx, y, cz);
    Rotation rotation = Rotation.getRandom(context.random());
    // The rotated centre offset is subtracted so that the template's centreline lands on the
    // sampled centre whatever the rotation.
    BlockPos origin = centre.subtract(
        StructureTemplate.transform(HAND_CAVE_CENTRE, Mirror.NONE, rotation, BlockPos.ZERO));
    Identifier id = template.get();
    return Optional.of(new GenerationStub(centre, b -> b.addPiece(new CaveLoreTemplatePiece(
        context.structureTemplateManager(), id, origin, rotation))));
  }

  /** A story alcove on a cave floor, telling one of `verses`. */
  private Optional<GenerationStub> alcove(Structure.GenerationContext context) {
    WorldgenRandom random = context.random();
    ChunkPos chunk = context.chunkPos();
    for (int attempt = 0; attempt < 8; attempt++) {
      // Picks x and z 2 to 13 blocks into the chunk, so the alcove stays off the chunk edges.
      int x = chunk.getMinBlockX() + 2 + random.nextInt(12);
      int z = chunk.getMinBlockZ() + 2 + random.nextInt(12);
      int y = caveFloor(context, x, z);
      if (y == Integer.MIN_VALUE) continue;
      BlockPos at = new BlockPos(x, y, z);
      // If verses is empty, nextInt(0) throws, so a usable config needs at least one verse.
      int verse = verses.get(random.nextInt(verses.size()));
      return Optional.of(new GenerationStub(at, b -> b.addPiece(new StoryAlcovePiece(at, verse, layer))));
    }
    return Optional.empty();
  }

  /** A tomb on a cave floor, turned toward solid rock. */
  private Optional<GenerationStub> tomb(Structure.GenerationContext context) {
    WorldgenRandom random = context.random();
    ChunkPos chunk = context.chunkPos();
    if (template.isEmpty()) return Optional.empty();
    for (int attempt = 0; attempt < 4; attempt++) {
      // Picks x and z 3 to 12 blocks in, a tighter margin than the alcove uses.
      int x = chunk.getMinBlockX() + 3 + random.nextInt(10);
      int z = chunk.getMinBlockZ() + 3 + random.nextInt(10);
      int y = caveFloor(context, x, z);
      if (y == Integer.MIN_VALUE) continue;
      // The directions are tried starting from a random one, so no single facing is favoured when
      // several have solid rock.
      for (int k = 0, turn = random.nextInt(4); k < 4; k++) {
        Direction dir = Direction.from2DDataValue((turn + k) % 4);
        if (!solidAhead(context, x, y, z, dir)) continue;
        BlockPos mouth = new BlockPos(x, y, z);
        Rotation rotation = rotationFacing(dir);
        BlockPos origin = mouth.subtract(
            StructureTemplate.transform(TOMB_MOUTH, Mirror.NONE, rotation, BlockPos.ZERO));
        Identifier id = template.get();
        return Optional.of(new GenerationStub(mouth, b -> b.addPiece(new CaveLoreTemplatePiece(
            context.structureTemplateManager(), id, origin, rotation))));
      }
    }
    return Optional.empty();
  }

  /** The rotation that turns the template, which runs south (+Z) from its mouth, toward the given way. */
  public static Rotation rotationFacing(Direction dir) {
    // SOUTH falls to the default, because the template already runs toward +Z.
    return switch (dir) {
      case WEST -> Rotation.CLOCKWISE_90;
      case NORTH -> Rotation.CLOCKWISE_180;
      case EAST -> Rotation.COUNTERCLOCKWISE_90;
      default -> Rotation.NONE;
    };
  }

  /** Solid rock 8 and 13 blocks out in the mouth's direction, four blocks tall. */
  private static boolean solidAhead(Structure.GenerationContext context, int x, int y, int z, Direction dir) {
    // Only two distances are sampled, so rock between them or beyond 13 blocks is not checked.
    for (int dist : new int[]{8, 13}) {
      NoiseColumn column = context.chunkGenerator().getBaseColumn(
          x + dir.getStepX() * dist, z + dir.getStepZ() * dist, context.heightAccessor(), context.randomState());
      for (int dy = 0; dy < 4; dy++)
        if (!solid(column.getBlock(y + dy))) return false;
    }
    return true;
  }

  /**
   * A standing spot in an air pocket: three blocks of air, solid floor, at
   * least eight blocks below the surface, in a valid biome. Returns the
   * floor's Y, or a sentinel when the column offers none.
   */
  private int caveFloor(Structure.GenerationContext context, int x, int z) {
    NoiseColumn column = context.chunkGenerator().getBaseColumn(x, z, context.heightAccessor(), context.randomState());
    int surface = context.chunkGenerator().getFirstOccupiedHeight(
        x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
    // Searching starts at least 8 blocks below the ocean-floor height, which keeps the spot
    // underground; if maxY is lower, the search starts there instead.
    int top = Math.min(maxY, surface - 8);
    int bottom = Math.max(minY, context.heightAccessor().getMinY() + 2);
    // Scanning downward returns the highest qualifying floor; when top is at or below bottom, no Y
    // is tried and the sentinel is returned.
    for (int y = top; y > bottom; y--) {
      if (!column.getBlock(y).isAir() || !column.getBlock(y + 1).isAir() || !column.getBlock(y + 2).isAir()) continue;
      if (!solid(column.getBlock(y - 1))) continue;
      // The biome is sampled at the floor's own height in quart coordinates, so cave biomes under
      // a different surface biome still match.
      if (!context.validBiome().test(context.biomeSource()
          .getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), context.randomState().sampler())))
        continue; // wrong biome at this height
      return y;
    }
    return Integer.MIN_VALUE;
  }

  private static boolean solid(BlockState state) {
    // Fluids count as not solid, so water or lava floors are rejected.
    return !state.isAir() && state.getFluidState().isEmpty();
  }

  @Override
  public StructureType<?> type() {
    return ModCaveLore.CAVE_LORE_STRUCTURE.get();
  }
}
