// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** /summon. The stand-in does not load the entity's NBT (it makes a fresh entity of the type). */
public final class SummonCommand {
    private SummonCommand() {
    }

    public static Entity createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag tag,
                                      boolean randomizeProperties) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        // This stub rejects any position outside the level's build height, unlike Minecraft, whose
        // summon checks only the far wider spawnable bounds and so allows positions above the
        // build limit.
        if (level.isOutsideBuildHeight(BlockPos.containing(pos))) throw new CommandSyntaxException("Invalid position for summon");
        Entity entity = type.value().create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.snapTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (randomizeProperties && entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        if (!level.addFreshEntity(entity)) throw new CommandSyntaxException("Unable to summon entity: duplicate UUID");
        return entity;
    }
}
