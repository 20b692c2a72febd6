// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The sounds of a block: break, step, place, hit and fall. */
public class SoundType {
    public static final SoundType STONE = named("stone");
    public static final SoundType WOOD = named("wood");
    public static final SoundType GRAVEL = named("gravel");
    public static final SoundType GRASS = named("grass");
    public static final SoundType WOOL = named("wool");
    public static final SoundType GLASS = named("glass");
    public static final SoundType SAND = named("sand");
    public static final SoundType SNOW = named("snow");
    public static final SoundType HONEY_BLOCK = named("honey_block");
    public static final SoundType COBWEB = named("cobweb");
    public static final SoundType MOSS = named("moss");
    public static final SoundType MOSS_CARPET = named("moss_carpet");
    public static final SoundType FUNGUS = named("fungus");
    public static final SoundType MUD = named("mud");
    public static final SoundType PACKED_MUD = named("packed_mud");
    public static final SoundType ROOTED_DIRT = named("rooted_dirt");
    public static final SoundType CALCITE = named("calcite");
    public static final SoundType BONE_BLOCK = named("bone_block");
    public static final SoundType SWEET_BERRY_BUSH = named("sweet_berry_bush");
    public static final SoundType DRIPSTONE_BLOCK = named("dripstone_block");
    public static final SoundType VINE = named("vine");
    public static final SoundType BIG_DRIPLEAF = named("big_dripleaf");
    public static final SoundType AZALEA = named("azalea");
    public static final SoundType AZALEA_LEAVES = named("azalea_leaves");
    public static final SoundType STEM = named("stem");
    public static final SoundType CAVE_VINES = named("cave_vines");
    public static final SoundType ROOTS = named("roots");
    public static final SoundType BAMBOO_SAPLING = named("bamboo_sapling");
    public static final SoundType DEEPSLATE = named("deepslate");
    public static final SoundType HANGING_ROOTS = named("hanging_roots");
    public static final SoundType GLOW_LICHEN = named("glow_lichen");
    public static final SoundType TUFF = named("tuff");
    public static final SoundType SUSPICIOUS_GRAVEL = named("suspicious_gravel");
    public static final SoundType LEAF_LITTER = named("leaf_litter");
    public static final SoundType WEEPING_VINES = named("weeping_vines");
    public static final SoundType CROP = named("crop");
    public static final SoundType METAL = named("metal");
    public static final SoundType LANTERN = named("lantern");
    public static final SoundType CANDLE = named("candle");
    public static final SoundType LADDER = named("ladder");
    public static final SoundType MANGROVE_ROOTS = named("mangrove_roots");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /** A sound type whose events are block.NAME.break/step/place/hit/fall. */
    private static SoundType named(String name) {
        // Each constant here gets volume and pitch 1.0 and five fresh events named
        // block.NAME.ACTION. Minecraft's constants use registered sound events instead, and some
        // borrow another block's events: crop, for example, steps, hits and falls with grass
        // sounds.
        return new SoundType(1.0F, 1.0F, event(name, "break"), event(name, "step"), event(name, "place"),
                event(name, "hit"), event(name, "fall"));
    }

    private static SoundEvent event(String name, String what) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("block." + name + "." + what));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
