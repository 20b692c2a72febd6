package com.weltatix.primitivecraft.world.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

import org.jspecify.annotations.Nullable;

/**
 * Places configured entities on the surface, under water, on ceilings or on
 * cave floors of the configured ground, anchoring {@link RootedPlant}s to their
 * spot and making every placed mob persistent.
 */
public class RootedPlantFeature extends Feature<RootedPlantConfiguration> {

    public static final int SCAN = 12;

    public RootedPlantFeature(Codec<RootedPlantConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RootedPlantConfiguration> context) {
        RootedPlantConfiguration config = context.config();
        if (!switchedOn(config.entity())) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int count = config.count().sample(random);
        int placed = 0;
        for (int i = 0; i < config.tries() && placed < count; i++) {
            BlockPos pos = origin.offset(spread(random, config.spreadXz()), spread(random, config.spreadY()), spread(random, config.spreadXz()));
            BlockPos spot = find(level, config, pos);
            if (spot != null && spawn(level, config.entity(), spot, random)) placed++;
        }
        return placed > 0;
    }

    private static int spread(RandomSource random, int s) {
        return s == 0 ? 0 : random.nextIntBetweenInclusive(-s, s);
    }

    /// Per-type switch: only our own plants and animals listed in the wilds config can be turned off; other types always pass.
    static boolean switchedOn(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Types outside the primitivecraft namespace, and ours not listed in PLANTS or ANIMALS,
        // always pass; only listed types consult enabled().
        return !id.getNamespace().equals("primitivecraft") || !(WildsConfig.PLANTS.contains(id.getPath())
                || WildsConfig.ANIMALS.contains(id.getPath())) || WildsConfig.enabled(id.getPath());
    }

    /// Finds a spot for the configured mode near `pos`, or null.
    private @Nullable BlockPos find(WorldGenLevel level, RootedPlantConfiguration config, BlockPos pos) {
        switch (config.mode()) {
            case SURFACE -> {
                // MOTION_BLOCKING_NO_LEAVES puts surface plants on the ground under trees instead
                // of on top of the canopy.
                BlockPos spot = new BlockPos(pos.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()), pos.getZ());
                return open(level.getBlockState(spot)) && level.getBlockState(spot.below()).is(config.ground()) ? spot : null;
            }
            case UNDERWATER -> {
                BlockPos spot = new BlockPos(pos.getX(), level.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ()), pos.getZ());
                BlockState state = level.getBlockState(spot);
                // Needs a water block holding a water source, so waterlogged blocks and flowing
                // water are both rejected.
                return state.is(Blocks.WATER) && state.getFluidState().isSource() && state.getFluidState().is(FluidTags.WATER)
                        && level.getBlockState(spot.below()).is(config.ground()) ? spot : null;
            }
            case CEILING -> {
                // Walks up through air to a ceiling of the ground tag.
                for (int i = 0; i <= SCAN; i++) {
                    BlockPos p = pos.above(i);
                    // Unlike NooseRootFeature this accepts any ground-tag ceiling, sturdy or not,
                    // and ignores fluid in air-like cells.
                    if (!level.getBlockState(p).isAir()) return null;
                    if (level.getBlockState(p.above()).is(config.ground())) return p;
                }
                return null;
            }
            case CAVE_FLOOR -> {
                // Walks down through open, dry cells to a floor of the ground tag.
                for (int i = 0; i <= SCAN; i++) {
                    BlockPos p = pos.below(i);
                    if (!open(level.getBlockState(p))) return null;
                    if (level.getBlockState(p.below()).is(config.ground())) return p;
                }
                return null;
            }
        }
        // Only reached if mode is null, which the codec does not produce.
        return null;
    }

    private static boolean open(BlockState state) {
        // Air, or a replaceable dry block such as tall grass, counts as open; replaceable fluids
        // like water do not.
        return state.isAir() || (state.canBeReplaced() && state.getFluidState().isEmpty());
    }

    /// Spawns a persistent `type` at `pos`, anchoring rooted plants there; false when it is not a mob or does not fit.
    public static boolean spawn(WorldGenLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
        Entity entity = type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (!(entity instanceof Mob mob)) return false;
        // The mob is centred on the block and given a random yaw.
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        // The anchor is set before the fit check; if the mob does not fit it is discarded and
        // never added.
        if (mob instanceof RootedPlant rooted) rooted.setAnchor(pos);
        if (!level.noCollision(mob)) return false;
        // Persistence keeps placed mobs from despawning once players leave the area.
        mob.setPersistenceRequired();
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
        level.addFreshEntityWithPassengers(mob);
        return true;
    }
}
