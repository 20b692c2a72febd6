// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Spawns its entity type where it is used on a block. */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new LinkedHashMap<>();

    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = spawnEggType;
        if (type != null) {
            BY_ID.put(type, this);
        }
    }

    public EntityType<?> getType(ItemStack stack) {
        return type;
    }

    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        SpawnEggItem egg = BY_ID.get(type);
        return egg == null ? Optional.empty() : Optional.of(egg.builtInRegistryHolder());
    }

    public static boolean spawnsEntity(ItemStack stack, EntityType<?> type) {
        return stack.getItem() instanceof SpawnEggItem egg && egg.getType(stack) == type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel server) || type == null) {
            return InteractionResult.SUCCESS;
        }
        // The egg always spawns on the block next to the clicked face and ignores spawners.
        // Vanilla instead uses the clicked position itself when that block has no collision shape,
        // and a clicked spawner just has its entity type set, with nothing spawned.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity spawned = type.spawn(server, context.getItemInHand(), context.getPlayer(), pos, EntitySpawnReason.SPAWN_ITEM_USE, true, false);
        if (spawned != null) {
            context.getItemInHand().consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}
