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
    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>(Identifier.withDefaultNamespace("this_entity"));
    public static final ContextKey<Vec3> ORIGIN = new ContextKey<>(Identifier.withDefaultNamespace("origin"));
    public static final ContextKey<DamageSource> DAMAGE_SOURCE = new ContextKey<>(Identifier.withDefaultNamespace("damage_source"));
    public static final ContextKey<BlockState> BLOCK_STATE = new ContextKey<>(Identifier.withDefaultNamespace("block_state"));
    public static final ContextKey<ItemStack> TOOL = new ContextKey<>(Identifier.withDefaultNamespace("tool"));

    private LootContextParams() {
    }
}
