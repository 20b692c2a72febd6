package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared tags and helpers for the den things: the entity, item and block
 * tags, the release of a resident mob, and the small gates every thing reads.
 */
public final class Traps2Things {
    // entity tags
    public static final TagKey<EntityType<?>> GUANO_SWARM = entity("traps2/guano_swarm");
    public static final TagKey<EntityType<?>> BONE_PILE_LURKERS = entity("traps2/bone_pile_lurkers");
    public static final TagKey<EntityType<?>> BURROW_RESIDENTS = entity("traps2/burrow_residents");
    public static final TagKey<EntityType<?>> FUNGUS_GRAZERS = entity("traps2/fungus_grazers");
    public static final TagKey<EntityType<?>> ROOST_BATS = entity("traps2/roost_bats");

    // item/block tags
    public static final TagKey<Item> BURROW_BAIT =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("traps2/burrow_bait"));
    public static final TagKey<Block> INK_CAP_GROUND =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("traps2/ink_cap_ground"));
    public static final TagKey<Block> BURROW_EARTH =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("traps2/burrow_earth"));

    private static TagKey<EntityType<?>> entity(String path) {
        return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(path));
    }

    /** True when the block light at pos is 7 or less. */
    public static boolean dark(ServerLevel level, BlockPos pos) {
        // Only block light counts, so sky light is ignored. A sunlit cell with no torches is still
        // dark.
        return level.getBrightness(LightLayer.BLOCK, pos) <= 7;
    }

    /** A living, non-spectator entity that is not a sneaking player. */
    public static boolean careless(@Nullable Entity entity) {
        // A null entity fails the instanceof and yields false. Sneaking players count as careful,
        // while non-player mobs are always careless.
        return entity instanceof LivingEntity living
                && !living.isSpectator()
                && !(living instanceof Player player && player.isShiftKeyDown());
    }

    /**
     * The result is empty when the tag is absent from the registry, so callers can treat an
     * unknown tag like an empty one.
     */
    public static List<EntityType<?>> types(TagKey<EntityType<?>> tag) {
        List<EntityType<?>> out = new ArrayList<>();
        BuiltInRegistries.ENTITY_TYPE.get(tag).ifPresent(set -> set.forEach(h -> out.add(h.value())));
        return out;
    }

    /** Spawns a random type from the tag at the given position; null when the
     *  tag is empty or the picked type is no mob. */
    public static @Nullable Mob release(ServerLevel level, TagKey<EntityType<?>> tag, Vec3 at, RandomSource random) {
        List<EntityType<?>> types = types(tag);
        if (types.isEmpty()) return null;
        // Every type in the tag is equally likely, however the tag lists them.
        return release(level, types.get(random.nextInt(types.size())), at, random);
    }

    public static @Nullable Mob release(ServerLevel level, EntityType<?> type, Vec3 at, RandomSource random) {
        // non-mob types spawn nothing
        Entity entity = type.create(level, EntitySpawnReason.TRIGGERED);
        if (entity instanceof Mob mob) {
            // The mob is positioned with a random yaw of 0..360 degrees and a level pitch before
            // finalizeSpawn. That way the difficulty and any spawn setup read the final position.
            mob.snapTo(at.x, at.y, at.z, random.nextFloat() * 360f, 0f);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(at)),
                    EntitySpawnReason.TRIGGERED, null);
            // The entity joins the world only after finalizeSpawn, so it is never added
            // half-initialised.
            level.addFreshEntity(mob);
            return mob;
        }
        return null;
    }

    private Traps2Things() {
    }
}
