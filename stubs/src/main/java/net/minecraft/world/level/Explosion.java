// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** One explosion: where, how big, who caused it and whether it breaks blocks. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.blockInteraction = switch (interaction) {
            case NONE -> BlockInteraction.KEEP;
            case TRIGGER -> BlockInteraction.TRIGGER_BLOCK;
            // Always DESTROY in this stub; Minecraft applies the decay game rules and the mob
            // griefing rule.
            default -> BlockInteraction.DESTROY;
        };
    }

    public Level level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /** The living entity behind the explosion: the source itself, or whoever owns it. */
    public LivingEntity getIndirectSourceEntity() {
        // Primed TNT gives null in this stub; Minecraft returns its owner.
        if (source instanceof LivingEntity living) return living;
        if (source instanceof net.minecraft.world.entity.projectile.Projectile p && p.getOwner() instanceof LivingEntity owner) return owner;
        return null;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
