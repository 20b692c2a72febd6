// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A node of the mesh: its boxes, its pose and its named children. */
public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) {
            child.children.putAll(old.children);
        }
        return child;
    }

    public PartDefinition getChild(String name) {
        PartDefinition child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("No part definition named " + name);
        }
        return child;
    }

    public PartPose getPose() {
        return pose;
    }

    /** A copy of this subtree whose own pose is replaced. */
    PartDefinition withPose(PartPose newPose) {
        PartDefinition copy = new PartDefinition(cubes, newPose);
        copy.children.putAll(children);
        return copy;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeListBuilder.CubeDefinition c : cubes) {
            baked.add(new ModelPart.Cube(c, texWidth, texHeight));
        }
        Map<String, ModelPart> kids = new LinkedHashMap<>();
        children.forEach((name, def) -> kids.put(name, def.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked, kids);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
