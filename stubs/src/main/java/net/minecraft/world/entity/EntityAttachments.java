// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Attachment points (passenger seat, vehicle, name tag) of an entity's dimensions. */
public class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> points;

    private EntityAttachments(Map<EntityAttachment, List<Vec3>> points) {
        this.points = points;
    }

    public static EntityAttachments createDefault(float width, float height) {
        return builder().build(width, height);
    }

    public static Builder builder() {
        return new Builder();
    }

    private static Vec3 fallback(EntityAttachment attachment, float width, float height) {
        return switch (attachment) {
            case PASSENGER, NAME_TAG -> new Vec3(0.0, height, 0.0);
            case VEHICLE -> Vec3.ZERO;
            case WARDEN_CHEST -> new Vec3(0.0, height / 2.0, 0.0);
        };
    }

    /**
     * The stub clamps an index past the end to the last point, and gives Vec3.ZERO for an empty or
     * absent list; Minecraft's get throws an IllegalStateException when the index is out of range.
     */
    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> list = this.points.get(attachment);
        if (list == null || list.isEmpty()) {
            return Vec3.ZERO;
        }
        Vec3 p = list.get(Math.min(index, list.size() - 1));
        return p.yRot(-yRot * ((float) Math.PI / 180.0F));
    }

    EntityAttachments scale(float widthFactor, float heightFactor) {
        Map<EntityAttachment, List<Vec3>> scaled = new EnumMap<>(EntityAttachment.class);
        this.points.forEach((k, v) -> scaled.put(k, v.stream().map(p -> p.multiply(widthFactor, heightFactor, widthFactor)).toList()));
        return new EntityAttachments(scaled);
    }

    public static class Builder {
        private final Map<EntityAttachment, List<Vec3>> points = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) {
            return this.attach(attachment, new Vec3(x, y, z));
        }

        public Builder attach(EntityAttachment attachment, Vec3 point) {
            this.points.computeIfAbsent(attachment, k -> new ArrayList<>()).add(point);
            return this;
        }

        public EntityAttachments build(float width, float height) {
            Map<EntityAttachment, List<Vec3>> map = new EnumMap<>(EntityAttachment.class);
            for (EntityAttachment a : EntityAttachment.values()) {
                List<Vec3> list = this.points.get(a);
                map.put(a, list != null ? List.copyOf(list) : List.of(fallback(a, width, height)));
            }
            return new EntityAttachments(map);
        }
    }
}
