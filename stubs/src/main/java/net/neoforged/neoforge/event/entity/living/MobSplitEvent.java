// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.entity.living;

import java.util.List;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Posted when a mob splits into children (slimes...); cancelling keeps the children out. */
public class MobSplitEvent extends EntityEvent implements ICancellableEvent {
    private final List<Mob> children;

    public MobSplitEvent(Mob parent, List<Mob> children) {
        super(parent);
        this.children = children;
    }

    public List<Mob> getChildren() {
        return children;
    }
}
