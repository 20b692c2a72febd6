// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A list of nodes to walk, the index of the next one, its target and whether it reaches it. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean notStarted() {
        return nextNodeIndex <= 0;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public void setNextNodeIndex(int index) {
        this.nextNodeIndex = index;
    }

    public Node getNextNode() {
        return nodes.get(nextNodeIndex);
    }

    public BlockPos getNextNodePos() {
        return getNextNode().asBlockPos();
    }

    public BlockPos getNodePos(int index) {
        return nodes.get(index).asBlockPos();
    }

    /** Where the entity stands at the node: the centre of the node's block at the entity's width. */
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node n = nodes.get(index);
        double half = (int) (entity.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(n.x + half, n.y, n.z + half);
    }

    public Vec3 getNextEntityPos(Entity entity) {
        return getEntityPosAtNode(entity, nextNodeIndex);
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean canReach() {
        return reached;
    }

    public float getDistToTarget() {
        Node end = getEndNode();
        // Straight-line distance here; the game uses the end node's Manhattan distance, fixed when
        // the path is made.
        return end == null ? Float.MAX_VALUE : end.distanceTo(target);
    }

    public boolean sameAs(Path other) {
        return other != null && other.nodes.equals(nodes);
    }

    @Override
    public String toString() {
        return "Path(length=" + nodes.size() + ")";
    }
}
