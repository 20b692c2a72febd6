/*
 * Applies the cave-layer rules on the server through three game-bus listeners that register hooks
 * up. layer maps a biome tag to a depth from 0 to 3, and the other checks build on it. onJoin
 * hardens newly spawned hunters in layers 2 and 3. onPlayerTick runs foul air every tick and guano
 * dust every tenth tick, and onPlace cancels flame blocks placed in foul air. Per-player dust
 * counts and last-warning times live in two static UUID maps, and each rule is gated by its own
 * R15CavesConfig switch.
 */
package com.weltatix.primitivecraft.world.r15.caves;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12u.traps2.ModR12uTraps2;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Every layer deeper is harder than the one above, and each has a danger of
 * its own. Hunters in the Den Warrens and the Ancestral Depths are toughened; guano in
 * the Den Warrens and foul air in the Ancestral Depths are the layers' signatures.
 */
public final class ModR15Caves {

    /**
     * Fixed modifier ids let add detect a modifier that is already present, so toughening the same
     * mob twice adds nothing more.
     */
    private static final Identifier HEALTH = PrimitiveCraft.id("r15_depth_health");
    private static final Identifier BITE = PrimitiveCraft.id("r15_depth_bite");
    private static final Identifier ARMOR = PrimitiveCraft.id("r15_depth_armor");
    private static final Identifier TOUGH = PrimitiveCraft.id("r15_depth_toughness");
    private static final Identifier FOLLOW = PrimitiveCraft.id("r15_depth_follow");

    /** How many blocks above the world floor foul air reaches in layer 3. */
    public static final int FOUL_DEPTH = 24;
    /** Guano dust needed to come down with cave fever. */
    private static final int FEVER_AT = 12;

    /**
     * Guano dust per player, raised and lowered by guanoDust; a missing entry counts as zero.
     */
    private static final Map<UUID, Integer> DUST = new HashMap<>();
    /**
     * Game time of the last overlay warning per player, with one entry shared by every warning
     * key, so any warning restarts the cooldown of the others.
     */
    private static final Map<UUID, Long> WARNED = new HashMap<>();

    /**
     * The mod event bus is not used here. The config is registered first, then the three listeners
     * go on the NeoForge game bus.
     */
    public static void register(IEventBus modEventBus) {
        R15CavesConfig.register();
        NeoForge.EVENT_BUS.addListener(ModR15Caves::onJoin);
        NeoForge.EVENT_BUS.addListener(ModR15Caves::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ModR15Caves::onPlace);
    }

    /** Layer 0 is not in a cave at all. */
    public static int layer(Level level, BlockPos pos) {
        // The deepest tag is tested first, so a biome carrying several layer tags counts as the
        // deepest of them.
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(ModWorld.IS_ANCESTRAL_DEPTHS)) {
            return 3;
        }
        if (biome.is(ModWorld.IS_DEN_WARRENS)) {
            return 2;
        }
        return biome.is(ModWorld.IS_ROOT_HOLLOWS) ? 1 : 0;
    }

    // =====================================================================
    // Layered hunters
    // =====================================================================

    /** Only hunters harden. */
    private static void onJoin(EntityJoinLevelEvent event) {
        // Mobs reloaded from a save already carry their permanent modifiers and are skipped, so
        // only server-side mobs that newly join are considered.
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)
          || !(event.getEntity() instanceof Mob mob) || !R15CavesConfig.on(R15CavesConfig.TIERS)) {
            return;
        }
        int layer = layer(level, mob.blockPosition());
        if (layer >= 2 && hunter(mob)) {
            toughen(mob, layer);
        }
    }

    /**
     * What counts as a hunter, by behaviour not namelist: it can attack, and has no master.
     * Bosses are excluded, both by tag and by package.
     */
    public static boolean hunter(Mob mob) {
        // A mob with no attack-damage attribute cannot bite, so it is no hunter. Bosses are caught
        // either by the tag or by a class name inside an entity.boss package.
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) == null || mob.is(Tags.EntityTypes.BOSSES)
          || mob.getClass().getName().contains(".entity.boss.")) {
            return false;
        }
        // A tamable animal counts only while untamed, and every other attacking mob qualifies.
        return !(mob instanceof TamableAnimal tame && tame.isTame());
    }

    /**
     * Multiplied-total modifiers scale the final value by one plus the amount: a 20-health hunter
     * gets 28 in layer 2 and 40 in layer 3, and its bite rises 30% or 60%. Armour gets a flat +2
     * or +4, and toughness gets +2 only in layer 3.
     */
    public static void toughen(Mob mob, int layer) {
        boolean deepest = layer >= 3;
        add(mob, Attributes.MAX_HEALTH, HEALTH, deepest ? 1.00 : 0.40, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(mob, Attributes.ATTACK_DAMAGE, BITE, deepest ? 0.60 : 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(mob, Attributes.ARMOR, ARMOR, deepest ? 4.0 : 2.0, AttributeModifier.Operation.ADD_VALUE);
        add(mob, Attributes.FOLLOW_RANGE, FOLLOW, deepest ? 0.50 : 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        if (deepest) {
            add(mob, Attributes.ARMOR_TOUGHNESS, TOUGH, 2.0, AttributeModifier.Operation.ADD_VALUE);
        }
        // Raising max health leaves current health where it was, so the mob is refilled to its new
        // maximum.
        mob.setHealth(mob.getMaxHealth());
    }

    private static void add(Mob mob, Holder<Attribute> attribute,
        Identifier id, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // Mobs lacking the attribute are left alone, and an id already present is not added again,
        // which keeps repeated calls from stacking.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addPermanentModifier(new AttributeModifier(id, amount, op));
        }
    }

    // =====================================================================
    // Foul air & guano spores
    // =====================================================================

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Client-side ticks and creative and spectator players are exempt from both hazards.
        if (!(player.level() instanceof ServerLevel level) || player.isCreative() || player.isSpectator()) {
            return;
        }
        if (R15CavesConfig.on(R15CavesConfig.FOUL_AIR)) {
            foulAir(level, player);
        }
        // Guano is checked every tenth tick, so its counts below move in half-second steps at 20
        // ticks per second.
        if (player.tickCount % 10 == 0 && R15CavesConfig.on(R15CavesConfig.SPORES)) {
            guanoDust(level, player);
        }
    }

    public static boolean foul(Level level, BlockPos pos) {
        // True below the world floor plus 24 inside a layer-3 biome; with a floor of -64, y -41 is
        // foul and y -40 is not.
        return pos.getY() < level.getMinY() + FOUL_DEPTH && layer(level, pos) == 3;
    }

    private static void foulAir(ServerLevel level, Player player) {
        // The eye block decides, so a player whose head rises above the line breathes freely even
        // with feet inside it.
        BlockPos head = BlockPos.containing(player.getEyePosition());
        if (foul(level, head)) {
            if (!player.hasEffect(MobEffects.WATER_BREATHING)) {
                // Each tick takes 5 air. Starting from 0 the supply goes -5, -10, -15, and then
                // -20 triggers 2 drowning damage and a reset to 0. Empty lungs therefore hurt
                // every fourth tick unless something else adds air.
                int air = player.getAirSupply() - 5;
                if (air <= -20) {
                    air = 0;
                    player.hurtServer(level, player.damageSources().drown(), 2.0f);
                }
                player.setAirSupply(air);
            }
            if (player.tickCount % 8 == 0) {
                level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), player.getY() + 0.3,
                    player.getZ(), 3, 1.2, 0.2, 1.2, 0.0);
            }
            // The overlay repeats at most once every 200 game ticks while the head stays in foul
            // air.
            warn(player, "primitivecraft.r15caves.foul_air", 200);
        } else if (player.tickCount % 20 == 0 && foul(level, head.below(6))) {
            // The heavy gas sinks: a wisp below hints at foul air further down.
            level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), player.getY() - 2.0,
                player.getZ(), 4, 2.0, 0.3, 2.0, 0.0);
            // This near-miss warning waits 1200 ticks between messages.
            warn(player, "primitivecraft.r15caves.foul_air_near", 1200);
        }
    }

    private static void guanoDust(ServerLevel level, Player player) {
        UUID id = player.getUUID();
        int dust = DUST.getOrDefault(id, 0);
        // Dust rises only while the player is in layer 2, next to guano and actually moving; a
        // squared horizontal speed of 1.0E-4 or less counts as standing still.
        boolean onGuano = layer(level, player.blockPosition()) == 2 && onGuano(level, player.blockPosition())
            && player.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
        if (!onGuano) {
            // Off guano the count drains by one per check and never goes below zero.
            if (dust > 0) {
                DUST.put(id, dust - 1);
            }
            return;
        }
        level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), player.getY() + 0.2,
            player.getZ(), 6, 0.4, 0.15, 0.4, 0.01);
        // Any helmet keeps the dust out.
        if (!player.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            // A helmeted player returns before the count is stored, so dust neither rises nor
            // drains while the helmet is on, though the particles still show.
            return;
        }
        // FEVER_AT / 3 is 4 in integer division. The first warning comes on the fourth dusty
        // check, about 40 ticks in, and fever on the twelfth, about 120 ticks of bare-headed
        // walking.
        if (++dust == FEVER_AT / 3) {
            warn(player, "primitivecraft.r15caves.guano_dust", 0);
        }
        if (dust >= FEVER_AT) {
            // The count resets on fever, so another twelve dusty checks are needed for the next
            // bout. The effects last 200, 600 and 400 ticks.
            dust = 0;
            player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 400));
            player.sendOverlayMessage(Component.translatable("primitivecraft.r15caves.cave_fever"));
        }
        DUST.put(id, dust);
    }

    /** A probe box rather than the block under the toes — on the rim of a heap is still on it. */
    private static boolean onGuano(Level level, BlockPos feet) {
        // The box spans the feet level and the level below, one block out on each side, giving 3 ×
        // 2 × 3 = 18 positions. The search stops at the first guano block or heap.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-1, -1, -1), feet.offset(1, 0, 1))) {
            BlockState s = level.getBlockState(p);
            if (s.is(ModCaveWorld.GUANO_BLOCK.get()) || s.is(ModR12uTraps2.GUANO_HEAP.get())) {
                return true;
            }
        }
        return false;
    }

    private static void warn(Player player, String key, long every) {
        long now = player.level().getGameTime();
        Long last = WARNED.get(player.getUUID());
        // An interval of 0 or less always sends. Otherwise the message goes out only once that
        // many ticks have passed since the player's last warning of any key.
        if (every <= 0 || last == null || now - last >= every) {
            WARNED.put(player.getUUID(), now);
            player.sendOverlayMessage(Component.translatable(key));
        }
    }

    /** Open flame will not burn in foul air. */
    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !R15CavesConfig.on(R15CavesConfig.FOUL_AIR)
          || !foul(level, event.getPos())) {
            return;
        }
        BlockState s = event.getPlacedBlock();
        // Torches and lanterns count as flame whether lit or not. Campfires and candles count only
        // when their LIT property is present and true, so unlit ones may still be placed.
        boolean flame = s.getBlock() instanceof BaseTorchBlock || s.getBlock() instanceof LanternBlock
            || ((s.is(BlockTags.CAMPFIRES) || s.is(BlockTags.CANDLES))
                && s.hasProperty(BlockStateProperties.LIT) && s.getValue(BlockStateProperties.LIT));
        if (flame) {
            // Cancelling the place event keeps the block from being set, and only a placing player
            // is told why.
            event.setCanceled(true);
            if (event.getEntity() instanceof Player player) {
                player.sendOverlayMessage(Component.translatable("primitivecraft.r15caves.no_flame"));
            }
        }
    }

    private ModR15Caves() {
    }
}
