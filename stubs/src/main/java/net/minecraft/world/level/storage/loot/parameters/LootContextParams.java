// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The values a loot roll can be given. */
public final class LootContextParams {
    public static final ContextKey<Entity> THIS_ENTITY = null /* TODO(request): new ContextKey<>(Identifier.withDefaultNamespace("this_entity")) once foundations has the ctor */;
    public static final ContextKey<Vec3> ORIGIN = null /* TODO(request): new ContextKey<>(Identifier.withDefaultNamespace("origin")) once foundations has the ctor */;
    public static final ContextKey<DamageSource> DAMAGE_SOURCE = null /* TODO(request): new ContextKey<>(Identifier.withDefaultNamespace("damage_source")) once foundations has the ctor */;
    public static final ContextKey<BlockState> BLOCK_STATE = null /* TODO(request): new ContextKey<>(Identifier.withDefaultNamespace("block_state")) once foundations has the ctor */;
    public static final ContextKey<ItemStack> TOOL = null /* TODO(request): new ContextKey<>(Identifier.withDefaultNamespace("tool")) once foundations has the ctor */;

    private LootContextParams() {
    }
}
