// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A bee nest or hive: the bees inside (up to three), each with how long it has been in. */
public class BeehiveBlockEntity extends BlockEntity {
    public static final int MAX_OCCUPANTS = 3;
    private final List<Occupant> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEEHIVE, pos, state);
    }

    /**
     * Bees are only stored; unlike the game, none ever leaves.
     */
    public void storeBee(Occupant occupant) {
        if (stored.size() < MAX_OCCUPANTS) {
            stored.add(occupant);
            setChanged();
        }
    }

    public int getOccupantCount() {
        return stored.size();
    }

    public boolean isFull() {
        return stored.size() >= MAX_OCCUPANTS;
    }

    /** A bee in the hive: ticks spent inside and the minimum before it leaves. */
    public record Occupant(int ticksInHive, int minTicksInHive) {
        public static Occupant create(int ticksInHive) {
            return new Occupant(ticksInHive, 600);
        }
    }
}
