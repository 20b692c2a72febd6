/*
 * Defines a fixed catalogue of flying flock kinds. Each constant is built by a chain of setters on
 * a mutable Spec whose fields start from defaults, and the enum constructor copies that Spec into
 * final public fields. The constructor also resolves the drift default from the behaviour. At run
 * time, of maps an EntityType back to its constant through ModR12Sky.TYPES and caches each hit in
 * a static map. byId finds a constant by its string id, and companion() uses it to turn one
 * entry's companion id into another constant; configure pushes the hitbox and tracking range onto
 * an entity type builder.
 */
package com.weltatix.primitivecraft.entity.r12.sky;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/**
 * Flying species catalogue. Each entry sets the formation, flock-size range,
 * speed, cruising altitude band, hitbox, wing rhythm, calls and perching
 * rhythm of its flock entity.
 */
public enum SkySpecies {

    // Field and water birds.
    GREYLAG_GEESE(spec("greylag_geese", 5, 14, Formation.V, Behaviour.MIGRATE)
        .speed(0.55).alt(30, 50).box(3.0F, 1.2F).spook(14).draw(14, 224, 16)
        .xp(2).spacing(1.9).wings(0.94F, 0.6F, 0.00F)
        .call(SoundEvents.PARROT_AMBIENT, 0.55F, 3, 300).day()
        .rest(0.30).perch(Perch.WATER_OR_GROUND, 0.25F, 4.5, 400, 900, 600, 1600)),

    /**
     * Never calls drift(), so Spec.drift stays -1 and the constructor gives this MIGRATE flock a
     * drift of 0.0.
     */
    WHOOPER_SWANS(spec("whooper_swans", 3, 7, Formation.V, Behaviour.MIGRATE)
        .speed(0.50).alt(25, 42).box(3.5F, 1.4F).spook(14).draw(14, 224, 16)
        .xp(3).spacing(2.5).wings(0.80F, 0.55F, 0.00F)
        .call(SoundEvents.PARROT_AMBIENT, 0.45F, 3, 360).day()
        .rest(0.35).perch(Perch.WATER_OR_GROUND, 0.30F, 5.0, 400, 900, 600, 1600)),

    /**
     * Only V entry with a nonzero glide share (0.15) and its own glide period of 240; the others
     * keep the 480 default.
     */
    COMMON_CRANES(spec("common_cranes", 4, 10, Formation.V, Behaviour.MIGRATE)
        .speed(0.50).alt(35, 55).box(3.5F, 1.4F).spook(18).draw(16, 224, 16)
        .xp(3).spacing(2.5).wings(0.63F, 0.50F, 0.15F).glidePeriod(240)
        .call(SoundEvents.PARROT_AMBIENT, 0.62F, 3.5F, 280).day()
        .rest(0.25).perch(Perch.GROUND, 0.9F, 5.0, 400, 900, 600, 1400)),

    /**
     * No rest() call, so restChance stays 0 and the flock never starts out perched. Drift falls
     * back to the ROAM default of 0.04.
     */
    COMMON_RAVENS(spec("common_ravens", 2, 6, Formation.TUMBLE, Behaviour.ROAM)
        .speed(0.25).alt(15, 35).roam(40).box(3.0F, 2.0F).spook(10).draw(12, 160, 12)
        .xp(1).orbit(7, 0.035, 4.0, 1.5).wings(1.10F, 0.65F, 0.45F).glidePeriod(160)
        .call(SoundEvents.PARROT_AMBIENT, 0.40F, 2, 260).day()
        .perch(Perch.LEAVES_OR_GROUND, 0.35F, 4.0, 600, 1400, 300, 900)),

    /**
     * The companion id "starlings" matches STARLINGS.id, so companion() on this entry returns
     * STARLINGS through byId.
     */
    WESTERN_JACKDAWS(spec("western_jackdaws", 6, 16, Formation.TUMBLE, Behaviour.ROAM)
        .speed(0.30).alt(12, 25).roam(32).box(3.0F, 2.0F).spook(10).draw(12, 160, 12)
        .xp(1).orbit(6, 0.050, 4.0, 1.2).wings(1.40F, 0.70F, 0.30F).glidePeriod(70)
        .call(SoundEvents.PARROT_AMBIENT, 1.15F, 1.6F, 200).day()
        .perch(Perch.LEAVES_OR_GROUND, 0.30F, 4.0, 500, 1200, 300, 800)
        // may come along with starlings.
        .companion("starlings", 0.25F)),

    /**
     * No perch() call, so perch stays Perch.NONE and perches() returns false; the Spec fly and
     * perch timings are copied unchanged.
     */
    PACIFIC_SWIFTS(spec("pacific_swifts", 5, 14, Formation.SWIRL, Behaviour.ROAM)
        .speed(0.35).alt(10, 28).roam(24).box(3.0F, 2.5F).spook(6).draw(16, 160, 12)
        .xp(1).orbit(10, 0.09, 8.0, 3.0).wings(2.20F, 0.45F, 0.40F).glidePeriod(40)
        .call(SoundEvents.BAT_AMBIENT, 1.7F, 1.2F, 240).day()),

    /**
     * The explicit drift(0.010) is not negative, so it replaces the 0.04 that ROAM would otherwise
     * get.
     */
    SAND_MARTINS(spec("sand_martins", 6, 14, Formation.SWIRL, Behaviour.ROAM)
        .speed(0.25).alt(2, 7).roam(16).box(2.5F, 2.0F).spook(6).draw(10, 128, 10)
        .xp(1).orbit(6, 0.08, 3.0, 1.0).wings(1.90F, 0.60F, 0.25F).glidePeriod(45)
        .call(SoundEvents.BAT_AMBIENT, 1.9F, 0.8F, 300).day().drift(0.010)),

    /**
     * GLIDE entry with a long glide period (200) and glide share 0.70, next to a low flap rate of
     * 0.80.
     */
    GLAUCOUS_GULLS(spec("glaucous_gulls", 3, 9, Formation.GLIDE, Behaviour.ROAM)
        .speed(0.20).alt(8, 25).roam(40).box(3.5F, 2.5F).spook(8).draw(14, 192, 12)
        .xp(1).orbit(9, 0.025, 6.0, 2.0).wings(0.80F, 0.50F, 0.70F).glidePeriod(200)
        .call(SoundEvents.PARROT_AMBIENT, 1.3F, 2.0F, 220).day()
        .perch(Perch.WATER_OR_GROUND, 0.30F, 4.5, 600, 1500, 400, 1000)),

    /**
     * No call() here, so call stays null and the species is silent; callPitch, callVolume and
     * callInterval keep their 1.0, 1.0 and 240 defaults. LINE is an aligned formation, and spacing
     * 1.5 equals the Spec default.
     */
    RAZORBILLS(spec("razorbills", 4, 10, Formation.LINE, Behaviour.ROAM)
        .speed(0.45).alt(1.5, 4).roam(48).box(2.5F, 1.0F).spook(10).draw(10, 160, 12)
        .xp(1).spacing(1.5).wings(2.80F, 0.55F, 0.00F).day()
        .perch(Perch.WATER, 0.15F, 4.0, 400, 900, 300, 700)),

    /**
     * day().dusk() ORs the flags into times = DAY | DUSK = 3. activeAt(NIGHT) then tests 3 & 4 = 0
     * and returns false. The orbit call zeroes orbit speed, vertical spread and bob, leaving only
     * a 3.5 radius.
     */
    STARLINGS(spec("starlings", 8, 20, Formation.BUNCH, Behaviour.ROAM)
        .speed(0.28).alt(10, 24).roam(32).box(3.0F, 2.0F).spook(10).draw(10, 192, 12)
        .xp(1).orbit(3.5, 0, 0, 0).wings(1.60F, 0.60F, 0.35F).glidePeriod(50)
        .call(SoundEvents.PARROT_AMBIENT, 1.8F, 1.5F, 160).day().dusk()
        .murmurs()
        .perch(Perch.LEAVES_OR_GROUND, 0.30F, 3.5, 400, 900, 300, 700)),

    /**
     * Companion "common_ravens" resolves to COMMON_RAVENS with a 0.30 chance. clearOnly restricts
     * this slow soarer to clear weather.
     */
    GRIFFON_VULTURES(spec("griffon_vultures", 2, 6, Formation.KETTLE, Behaviour.ROAM)
        .speed(0.12).alt(35, 60).roam(24).box(4.0F, 3.0F).spook(16).draw(16, 256, 16)
        .xp(3).orbit(8, 0.020, 0.0, 0.5).wings(0.47F, 0.40F, 0.95F).glidePeriod(400)
        .day().clearOnly().perch(Perch.GROUND, 0.50F, 5.0, 1200, 2400, 400, 900)
        .companion("common_ravens", 0.30F)),

    // Insects and bats.
    CHASER_DRAGONFLIES(spec("chaser_dragonflies", 3, 8, Formation.DART, Behaviour.HOVER)
        .speed(0.06).alt(1, 2).roam(5).box(1.5F, 1.2F).spook(3).draw(6, 48, 4)
        .insect().wings(3.00F, 0.35F, 0.00F).day().clearOnly().drift(0.0)
        .perch(Perch.LEAVES_OR_GROUND, 0.05F, 3.0, 120, 300, 60, 200)),

    /**
     * Dusk only, so times = 2. As with every insect() entry, xp() is never called and xpPerBird
     * stays 0.
     */
    GREEN_DRAKE_MAYFLIES(spec("green_drake_mayflies", 10, 24, Formation.DANCE,
            Behaviour.HOVER)
        .speed(0.03).alt(1, 2).roam(4).box(1.2F, 1.5F).spook(2.5).draw(5, 40, 4)
        .insect().wings(2.0F, 0.50F, 0.00F).dusk().clearOnly().drift(0.0)),

    /**
     * Largest hover swarm apart from the fleas, at 20 to 40. Without clearOnly it is not limited
     * to clear weather.
     */
    CHIRONOMID_MIDGES(spec("chironomid_midges", 20, 40, Formation.COLUMN, Behaviour.HOVER)
        .speed(0.02).alt(1.2, 2).roam(4).box(1.0F, 1.8F).spook(2).draw(4, 40, 4)
        .insect().wings(3.0F, 0.45F, 0.00F).dusk().drift(0.0)),

    /**
     * Same settings as CLOUDED_YELLOWS except the id and the flap rate (0.9 here, 1.0 there).
     */
    APOLLO_BUTTERFLIES(spec("apollo_butterflies", 2, 5, Formation.FLUTTER, Behaviour.HOVER)
        .speed(0.05).alt(0.8, 1.6).roam(6).box(1.5F, 1.0F).spook(3).draw(5, 48, 4)
        .insect().wings(0.9F, 0.85F, 0.00F).day().clearOnly().drift(0.0)
        .perch(Perch.LEAVES_OR_GROUND, 0.04F, 3.0, 100, 300, 80, 240)),

    CLOUDED_YELLOWS(spec("clouded_yellows", 2, 5, Formation.FLUTTER, Behaviour.HOVER)
        .speed(0.05).alt(0.8, 1.6).roam(6).box(1.5F, 1.0F).spook(3).draw(5, 48, 4)
        .insect().wings(1.0F, 0.85F, 0.00F).day().clearOnly().drift(0.0)
        .perch(Perch.LEAVES_OR_GROUND, 0.04F, 3.0, 100, 300, 80, 240)),

    /**
     * Not an insect, yet no xp() call, so xpPerBird is 0. dusk().night() gives times = 6, so
     * activeAt(DAY) tests 6 & 1 = 0 and returns false.
     */
    NOCTULE_BATS(spec("noctule_bats", 3, 8, Formation.BATS, Behaviour.ROAM)
        .speed(0.15).alt(5, 14).roam(20).box(2.5F, 2.0F).spook(5).draw(8, 96, 8)
        .orbit(5, 0.070, 3.0, 1.0).wings(1.60F, 0.90F, 0.0F)
        .call(SoundEvents.BAT_AMBIENT, 0.90F, 0.6F, 200).dusk().night()),

    // Forest birds.
    FIELDFARES(spec("fieldfares", 4, 14, Formation.TUMBLE, Behaviour.ROAM)
        .speed(0.18).alt(1.5, 4).roam(14).box(2.5F, 1.6F).spook(8).draw(8, 128, 10)
        .xp(1).orbit(4.0, 0.060, 2.0, 0.8).wings(1.50F, 0.65F, 0.35F).glidePeriod(60)
        .call(SoundEvents.PARROT_AMBIENT, 1.45F, 1.2F, 180).day().understory()
        .perch(Perch.LEAVES_OR_GROUND, 0.30F, 4.0, 120, 400, 200, 500)
        // may come along with waxwings.
        .companion("waxwings", 0.15F)),

    /**
     * Target of FIELDFARES' companion id "waxwings".
     */
    WAXWINGS(spec("waxwings", 5, 16, Formation.BUNCH, Behaviour.ROAM)
        .speed(0.22).alt(4, 10).roam(18).box(2.5F, 1.6F).spook(8).draw(8, 128, 10)
        .xp(1).orbit(3.0, 0, 0, 0).wings(1.70F, 0.60F, 0.30F).glidePeriod(50)
        .call(SoundEvents.PARROT_AMBIENT, 2.0F, 0.9F, 160).day()
        .perch(Perch.LEAVES_OR_GROUND, 0.30F, 3.5, 200, 500, 300, 800)),

    /**
     * Differs from WAXWINGS only in id, minimum size (4 vs 5), glide period (55 vs 50) and call
     * pitch and interval.
     */
    CROSSBILLS(spec("crossbills", 4, 14, Formation.BUNCH, Behaviour.ROAM)
        .speed(0.22).alt(4, 10).roam(18).box(2.5F, 1.6F).spook(8).draw(8, 128, 10)
        .xp(1).orbit(3.0, 0, 0, 0).wings(1.70F, 0.60F, 0.30F).glidePeriod(55)
        .call(SoundEvents.PARROT_AMBIENT, 1.7F, 0.9F, 170).day()
        .perch(Perch.LEAVES_OR_GROUND, 0.30F, 3.5, 200, 500, 300, 800)),

    /**
     * Widest aligned spacing in the catalogue, 3.2, for a two-to-five bird LINE. understory() is
     * set, as for FIELDFARES.
     */
    GREAT_HORNBILLS(spec("great_hornbills", 2, 5, Formation.LINE, Behaviour.ROAM)
        .speed(0.22).alt(8, 18).roam(28).box(3.0F, 2.0F).spook(14).draw(10, 160, 12)
        .xp(3).spacing(3.2).wings(0.90F, 0.55F, 0.35F).glidePeriod(90)
        .call(SoundEvents.PARROT_AMBIENT, 0.50F, 2.5F, 260).day().understory()
        .perch(Perch.LEAVES_OR_GROUND, 0.45F, 5.0, 300, 700, 300, 900)),

    // Cold, open ground.
    SNOW_BUNTINGS(spec("snow_buntings", 6, 20, Formation.BUNCH, Behaviour.ROAM)
        .speed(0.22).alt(1.5, 5).roam(20).box(2.5F, 1.4F).spook(8).draw(9, 128, 10)
        .xp(1).orbit(3.5, 0, 0, 0).wings(1.80F, 0.65F, 0.25F).glidePeriod(40)
        .call(SoundEvents.PARROT_AMBIENT, 1.9F, 0.9F, 140).day()
        .perch(Perch.GROUND, 0.20F, 4.5, 120, 360, 200, 600)),

    /**
     * BUNCH flock with a flat orbit: radius 3.0, with orbit speed, vertical spread and bob all
     * zero.
     */
    REDPOLLS(spec("redpolls", 4, 14, Formation.BUNCH, Behaviour.ROAM)
        .speed(0.20).alt(3, 8).roam(16).box(2.5F, 1.4F).spook(7).draw(8, 128, 10)
        .xp(1).orbit(3.0, 0, 0, 0).wings(1.90F, 0.60F, 0.30F).glidePeriod(45)
        .call(SoundEvents.PARROT_AMBIENT, 2.0F, 0.8F, 150).day()
        .perch(Perch.LEAVES_OR_GROUND, 0.25F, 3.5, 160, 420, 300, 800)),

    /**
     * Ground-perching GLIDE entry; the call, perch and orbit values differ from GLAUCOUS_GULLS.
     */
    IVORY_GULLS(spec("ivory_gulls", 2, 6, Formation.GLIDE, Behaviour.ROAM)
        .speed(0.18).alt(5, 18).roam(30).box(3.0F, 2.0F).spook(8).draw(12, 192, 12)
        .xp(1).orbit(7, 0.030, 4.0, 1.5).wings(0.90F, 0.50F, 0.60F).glidePeriod(160)
        .call(SoundEvents.PARROT_AMBIENT, 1.5F, 1.6F, 240).day()
        .perch(Perch.GROUND, 0.30F, 4.0, 500, 1200, 400, 1000)),

    /**
     * Same shape as RAZORBILLS: a silent, low LINE flock that perches only on water.
     */
    COMMON_EIDERS(spec("common_eiders", 4, 12, Formation.LINE, Behaviour.ROAM)
        .speed(0.45).alt(1.2, 3.5).roam(48).box(2.5F, 1.0F).spook(10).draw(10, 160, 12)
        .xp(1).spacing(1.6).wings(2.40F, 0.55F, 0.00F).day()
        .perch(Perch.WATER, 0.20F, 4.5, 300, 800, 400, 1000)),

    /**
     * TUMBLE flock that perches only on ground, with a default-like flight band of 3 to 12.
     */
    SNOW_FINCHES(spec("snow_finches", 4, 12, Formation.TUMBLE, Behaviour.ROAM)
        .speed(0.26).alt(3, 12).roam(24).box(2.5F, 1.6F).spook(8).draw(10, 128, 10)
        .xp(1).orbit(5.0, 0.050, 3.0, 1.0).wings(1.70F, 0.70F, 0.30F).glidePeriod(60)
        .call(SoundEvents.PARROT_AMBIENT, 1.7F, 0.9F, 200).day()
        .perch(Perch.GROUND, 0.20F, 4.0, 200, 500, 200, 600)),

    // Lone birds and small groups with a special trait.
    SNOWY_OWL(spec("snowy_owl", 1, 1, Formation.GLIDE, Behaviour.ROAM)
        .speed(0.16).alt(2, 6).roam(18).box(1.2F, 1.2F).spook(1.5).draw(4, 160, 10)
        .xp(3).orbit(0.5, 0.01, 0, 0.3).wings(0.70F, 0.60F, 0.50F).glidePeriod(120)
        .call(SoundEvents.PARROT_AMBIENT, 0.5F, 1.0F, 500).day().dusk().night()
        .perch(Perch.GROUND, 0.0F, 2.0, 160, 400, 900, 2400).drift(0.0)
        .trait(Trait.NEST_DIVE)),

    /**
     * One or two birds, silent, never perches, and carries the BONE_DROP trait.
     */
    LAMMERGEIER(spec("lammergeier", 1, 2, Formation.KETTLE, Behaviour.ROAM)
        .speed(0.14).alt(22, 40).roam(28).box(2.5F, 1.5F).spook(12).draw(10, 256, 16)
        .xp(3).orbit(9, 0.022, 0, 0.6).wings(0.50F, 0.40F, 0.95F).glidePeriod(400)
        .day().clearOnly().trait(Trait.BONE_DROP)),

    /**
     * perchLift 0.0 and an explicit drift(0.0), which overrides the ROAM default of 0.04, as for
     * SNOWY_OWL.
     */
    ARCTIC_SKUAS(spec("arctic_skuas", 1, 3, Formation.TUMBLE, Behaviour.ROAM)
        .speed(0.30).alt(5, 14).roam(20).box(2.0F, 1.5F).spook(1.5).draw(8, 160, 12)
        .xp(2).orbit(4.0, 0.060, 2.0, 1.0).wings(1.50F, 0.60F, 0.40F).glidePeriod(70)
        .call(SoundEvents.PARROT_AMBIENT, 1.2F, 1.4F, 220).day()
        .perch(Perch.GROUND, 0.0F, 3.0, 300, 700, 300, 900).drift(0.0)
        .trait(Trait.NEST_DIVE)),

    /**
     * All three wing values are zero and the altitude band is only 0.05 wide (0.7 to 0.75).
     * orbit() is called after drift(); setter order does not matter because each setter writes
     * separate fields.
     */
    SNOW_FLEAS(spec("snow_fleas", 30, 60, Formation.HOP, Behaviour.HOVER)
        .speed(0.01).alt(0.7, 0.75).roam(3).box(1.0F, 0.3F).spook(1.5).draw(4, 32, 4)
        .insect().wings(0.00F, 0.00F, 0.00F).day().clearOnly().drift(0.0).orbit(2.6, 0, 0, 0)),

    /**
     * Identical to SNOW_FLEAS except the id and the missing clearOnly.
     */
    GLACIER_FLEAS(spec("glacier_fleas", 30, 60, Formation.HOP, Behaviour.HOVER)
        .speed(0.01).alt(0.7, 0.75).roam(3).box(1.0F, 0.3F).spook(1.5).draw(4, 32, 4)
        .insect().wings(0.00F, 0.00F, 0.00F).day().drift(0.0).orbit(2.6, 0, 0, 0)),

    /**
     * Tight roam radius of 3 for a darting swarm.
     */
    REINDEER_BOTFLIES(spec("reindeer_botflies", 6, 14, Formation.DART, Behaviour.HOVER)
        .speed(0.12).alt(1.6, 2.4).roam(3).box(1.5F, 1.2F).spook(2).draw(5, 48, 6)
        .insect().wings(3.20F, 0.40F, 0.00F).day().clearOnly().drift(0.0)
        // pests follow the herd.
        .trait(Trait.FOLLOW_HERD));

    // Time-of-day bitmask flags, combined in times and tested by activeAt.
    public static final int DAY = 1, DUSK = 1 << 1, NIGHT = 1 << 2;

    // Cruise style of a flock.
    public enum Behaviour {MIGRATE, ROAM, HOVER}

    // Stable id, used by byId and companion lookups.
    public final String id;
    /**
     * Every catalogue entry keeps minBirds no greater than maxBirds, from 1..1 for SNOWY_OWL up to
     * 30..60 for the fleas.
     */
    public final int minBirds;
    public final int maxBirds;
    public final Formation formation;
    public final Behaviour behaviour;
    public final double speed;
    /**
     * Altitude band; each entry sets altMin below altMax, and entries that never call alt() would
     * get 10 to 20.
     */
    public final double altMin;
    public final double altMax;
    public final double roamRadius;
    /**
     * configure passes these to sized() and places the eye at half of boxHeight.
     */
    public final float boxWidth;
    public final float boxHeight;
    // Distance at which the flock gets spooked.
    public final double spookRange;
    /**
     * First argument of draw(); defaults to 10 when draw() is not called.
     */
    public final float drawRadius;
    // Render range, and client tracking range in chunks.
    public final int renderRange;
    public final int trackingChunks;
    // XP per bird.
    public final int xpPerBird;
    /**
     * Set only through Spec.insect(); every entry that calls it skips xp(), so its xpPerBird is 0.
     */
    public final boolean insect;
    // Formation tuning.
    public final double spacing;
    /**
     * Entries that never call orbit() keep radius 6, speed 0.05, vertical spread 3.0 and bob 1.0.
     */
    public final double orbitRadius;
    public final double orbitSpeed;
    public final double vertSpread;
    public final double bob;
    // Wing rhythm: flap rate and amplitude.
    public final float flapRate;
    public final float flapAmp;
    // Share of time spent gliding instead of flapping.
    public final float glideShare;
    // Glide-phase length, ticks.
    public final int glidePeriod;
    // Flock call: sound, pitch and volume; null for silent species.
    public final @Nullable SoundEvent call;
    public final float callPitch;
    public final float callVolume;
    // Interval between calls.
    public final int callInterval;
    // Bitmask of DAY, DUSK and NIGHT when the species is active.
    public final int times;
    // Only in clear weather.
    public final boolean clearOnly;
    // Cruise drift. A negative spec value picks the default: roamers drift 0.04,
    // others not at all.
    public final double drift;
    // Rest cycles: where the flock may perch, descent lift, search radius and
    // how long it flies and perches between stops.
    public final Perch perch;
    /**
     * Each entry that calls perch() passes flyMin below flyMax and perchMin below perchMax; the
     * others keep 600..1200 and 300..800 with perch NONE.
     */
    public final float perchLift;
    public final double perchRadius;
    public final int flyMin;
    public final int flyMax;
    public final int perchMin;
    public final int perchMax;
    // Chance the flock starts out perched.
    public final float restChance;
    // Flies in the forest understory.
    public final boolean understory;
    // Murmuration behaviour.
    public final boolean murmurs;
    // Companion species id and the chance it comes along.
    public final @Nullable String companionId;
    /**
     * 0 whenever companionId is null.
     */
    public final float companionChance;
    // Behavioural quirk beyond shape.
    public final Trait trait;

    /**
     * Values accepted by Spec.trait(); NONE is the Spec default.
     */
    public enum Trait {
        NONE,
        NEST_DIVE,
        BONE_DROP,
        FOLLOW_HERD
    }

    /**
     * Each constant carries three flags for the surfaces a flock may land on. NONE has all three
     * false and is the value perches() compares against.
     */
    public enum Perch {
        NONE(false, false, false),
        WATER(true, false, false),
        GROUND(false, false, true),
        WATER_OR_GROUND(true, false, true),
        LEAVES_OR_GROUND(false, true, true);

        public final boolean water;
        public final boolean leaves;
        public final boolean ground;

        Perch(boolean water, boolean leaves, boolean ground) {
            this.water = water;
            this.leaves = leaves;
            this.ground = ground;
        }
    }

    // Flock shapes; aligned marks the ordered ones.
    public enum Formation {
        /**
         * V and LINE are the only constants with aligned set to true.
         */
        V(true),
        LINE(true),
        TUMBLE(false),
        SWIRL(false),
        GLIDE(false),
        KETTLE(false),
        MURMUR(false),
        BUNCH(false),
        COLUMN(false),
        DANCE(false),
        DART(false),
        FLUTTER(false),
        BATS(false),
        HOP(false);

        public final boolean aligned;

        Formation(boolean aligned) {
            this.aligned = aligned;
        }
    }

    /**
     * Copies each Spec field once. Only drift is transformed; every other field passes through
     * unchanged.
     */
    SkySpecies(Spec s) {
        this.id = s.id;
        this.minBirds = s.min;
        this.maxBirds = s.max;
        this.formation = s.formation;
        this.behaviour = s.behaviour;
        this.speed = s.speed;
        this.altMin = s.altMin;
        this.altMax = s.altMax;
        this.roamRadius = s.roam;
        this.boxWidth = s.boxW;
        this.boxHeight = s.boxH;
        this.spookRange = s.spook;
        this.drawRadius = s.drawRadius;
        this.renderRange = s.renderRange;
        this.trackingChunks = s.tracking;
        this.xpPerBird = s.xp;
        this.insect = s.insect;
        this.spacing = s.spacing;
        this.orbitRadius = s.orbitRadius;
        this.orbitSpeed = s.orbitSpeed;
        this.vertSpread = s.vert;
        this.bob = s.bob;
        this.flapRate = s.flapRate;
        this.flapAmp = s.flapAmp;
        this.glideShare = s.glide;
        this.glidePeriod = s.glidePeriod;
        this.call = s.call;
        this.callPitch = s.callPitch;
        this.callVolume = s.callVolume;
        this.callInterval = s.callInterval;
        this.times = s.times;
        this.clearOnly = s.clearOnly;
        // A negative spec drift means none was given. For example, RAZORBILLS keeps -1 and ROAM
        // yields 0.04, GREYLAG_GEESE keeps -1 and MIGRATE yields 0.0, SAND_MARTINS keeps its
        // 0.010, and drift(0.0) is not negative so it stays 0.
        this.drift = s.drift < 0 ? (s.behaviour == Behaviour.ROAM ? 0.04 : 0.0) : s.drift;
        this.perch = s.perch;
        this.perchLift = s.perchLift;
        this.perchRadius = s.perchRadius;
        this.flyMin = s.flyMin;
        this.flyMax = s.flyMax;
        this.perchMin = s.perchMin;
        this.perchMax = s.perchMax;
        this.restChance = s.restChance;
        this.understory = s.understory;
        this.murmurs = s.murmurs;
        this.companionId = s.companionId;
        this.companionChance = s.companionChance;
        this.trait = s.trait;
    }

    /**
     * ANDs the masks, so a combined argument matches if any flag overlaps. STARLINGS (3) with DUSK
     * | NIGHT (6) gives 2 and returns true; an argument of 0 always returns false.
     */
    public boolean activeAt(int timeOfDay) {
        return (this.times & timeOfDay) != 0;
    }

    /**
     * True for every perch value except NONE, so WATER alone is enough.
     */
    public boolean perches() {
        return this.perch != Perch.NONE;
    }

    /**
     * Returns null both when no companion is set and when the stored id matches no constant's id.
     */
    public @Nullable SkySpecies companion() {
        return this.companionId == null ? null : byId(this.companionId);
    }

    // Applies hitbox, eye height and tracking range to the entity type builder.
    public <T extends SkyFlock> EntityType.Builder<T> configure(EntityType.Builder<T> builder) {
        // For GREYLAG_GEESE this gives a 3.0 by 1.2 box with the eye at 0.6 and tracking of 16
        // chunks, taken from draw()'s third argument. The update interval is fixed at 2 for every
        // species.
        return builder.sized(this.boxWidth, this.boxHeight)
            .eyeHeight(this.boxHeight * 0.5F)
            .clientTrackingRange(this.trackingChunks)
            .updateInterval(2)
            .fireImmune();
    }

    // --- Lookups ----------------------------------------------------------

    private static final Map<EntityType<?>, SkySpecies> BY_TYPE = new HashMap<>();

    // Type -> species, cached once found. Unknown types fall back to GREYLAG_GEESE.
    public static SkySpecies of(EntityType<?> type) {
        // A cache miss scans every constant in declaration order.
        SkySpecies resolved = BY_TYPE.get(type);
        if (resolved == null) {
            for (SkySpecies s : values()) {
                // Each ModR12Sky.TYPES entry is first checked with containsKey and isBound before
                // get() is called and compared by identity with the requested type.
                if (ModR12Sky.TYPES.containsKey(s) && ModR12Sky.TYPES.get(s).isBound()
                    && ModR12Sky.TYPES.get(s).get() == type) {
                    // Only a successful match is cached, so later calls for that type skip the
                    // scan.
                    BY_TYPE.put(type, s);
                    return s;
                }
            }
            // The fallback is not cached, so each call with an unmatched type repeats the full
            // scan before returning GREYLAG_GEESE.
            return GREYLAG_GEESE;
        }
        return resolved;
    }

    /**
     * Linear scan using case-sensitive equals. The first constant with that id wins, and a null or
     * unknown id returns null.
     */
    public static @Nullable SkySpecies byId(String id) {
        for (SkySpecies s : values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Shorthand that lets each constant's chain begin from a fresh Spec.
     */
    private static Spec spec(String id, int min, int max, Formation formation, Behaviour behaviour) {
        return new Spec(id, min, max, formation, behaviour);
    }

    /**
     * Mutable builder, one instance per constant. Its fields start from the defaults below, and
     * each setter overwrites them and returns the same Spec, so a repeated call keeps the last
     * value.
     */
    private static final class Spec {

        final String id;
        final int min;
        final int max;
        final Formation formation;
        final Behaviour behaviour;
        double speed = 0.3;
        double altMin = 10;
        double altMax = 20;
        double roam = 24;
        float boxW = 2.0F;
        float boxH = 1.5F;
        double spook = 8;
        float drawRadius = 10;
        int renderRange = 128;
        int tracking = 10;
        /**
         * xp, insect, glide, times, clearOnly, restChance, understory, murmurs and companionChance
         * start at the Java default of zero or false.
         */
        int xp;
        boolean insect;
        double spacing = 1.5;
        double orbitRadius = 6;
        double orbitSpeed = 0.05;
        double vert = 3.0;
        double bob = 1.0;
        float flapRate = 1.0F;
        float flapAmp = 0.6F;
        float glide;
        int glidePeriod = 480;
        @Nullable SoundEvent call;
        float callPitch = 1.0F;
        float callVolume = 1.0F;
        int callInterval = 240;
        int times;
        boolean clearOnly;
        // < 0 = derive from behaviour.
        double drift = -1;
        Perch perch = Perch.NONE;
        float perchLift = 0.3F;
        double perchRadius = 4.0;
        int flyMin = 600;
        int flyMax = 1200;
        int perchMin = 300;
        int perchMax = 800;
        float restChance;
        boolean understory;
        boolean murmurs;
        @Nullable String companionId;
        float companionChance;
        Trait trait = Trait.NONE;

        Spec(String id, int min, int max, Formation formation, Behaviour behaviour) {
            this.id = id;
            this.min = min;
            this.max = max;
            this.formation = formation;
            this.behaviour = behaviour;
        }

        Spec speed(double v) {
            this.speed = v;
            return this;
        }

        Spec alt(double lo, double hi) {
            this.altMin = lo;
            this.altMax = hi;
            return this;
        }

        Spec roam(double r) {
            this.roam = r;
            return this;
        }

        Spec box(float w, float h) {
            this.boxW = w;
            this.boxH = h;
            return this;
        }

        Spec spook(double r) {
            this.spook = r;
            return this;
        }

        /**
         * Sets three values at once: drawRadius, renderRange and the tracking range in chunks that
         * configure later passes to clientTrackingRange.
         */
        Spec draw(float radius, int range, int tracking) {
            this.drawRadius = radius;
            this.renderRange = range;
            this.tracking = tracking;
            return this;
        }

        Spec xp(int v) {
            this.xp = v;
            return this;
        }

        Spec insect() {
            this.insect = true;
            return this;
        }

        Spec spacing(double v) {
            this.spacing = v;
            return this;
        }

        /**
         * Sets all four orbit values together, so passing 0 for speed, vertical spread and bob
         * flattens the orbit to a fixed radius.
         */
        Spec orbit(double radius, double speed, double vert, double bob) {
            this.orbitRadius = radius;
            this.orbitSpeed = speed;
            this.vert = vert;
            this.bob = bob;
            return this;
        }

        Spec wings(float rate, float amp, float glide) {
            this.flapRate = rate;
            this.flapAmp = amp;
            this.glide = glide;
            return this;
        }

        Spec glidePeriod(int ticks) {
            this.glidePeriod = ticks;
            return this;
        }

        Spec call(SoundEvent sound, float pitch, float volume, int interval) {
            this.call = sound;
            this.callPitch = pitch;
            this.callVolume = volume;
            this.callInterval = interval;
            return this;
        }

        /**
         * ORs in the flag rather than assigning it, so day().dusk() accumulates both flags and a
         * repeated call changes nothing.
         */
        Spec day() {
            this.times |= DAY;
            return this;
        }

        Spec dusk() {
            this.times |= DUSK;
            return this;
        }

        Spec night() {
            this.times |= NIGHT;
            return this;
        }

        Spec clearOnly() {
            this.clearOnly = true;
            return this;
        }

        Spec drift(double v) {
            this.drift = v;
            return this;
        }

        /**
         * Sets the surface, descent lift, search radius and both fly and perch ranges in one call;
         * lift and radius keep 0.3 and 4.0 only when perch() is never called.
         */
        Spec perch(Perch where, float lift, double radius, int flyMin, int flyMax, int perchMin, int perchMax) {
            this.perch = where;
            this.perchLift = lift;
            this.perchRadius = radius;
            this.flyMin = flyMin;
            this.flyMax = flyMax;
            this.perchMin = perchMin;
            this.perchMax = perchMax;
            return this;
        }

        // Chance the flock starts out perched.
        Spec rest(double chance) {
            // Narrows the double argument to float before storing it.
            this.restChance = (float) chance;
            return this;
        }

        Spec understory() {
            this.understory = true;
            return this;
        }

        Spec murmurs() {
            this.murmurs = true;
            return this;
        }

        /**
         * Stores a single companion, and a later call replaces it. The id is checked against the
         * catalogue only when companion() calls byId.
         */
        Spec companion(String id, float chance) {
            this.companionId = id;
            this.companionChance = chance;
            return this;
        }

        Spec trait(Trait t) {
            this.trait = t;
            return this;
        }
    }
}
