package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/** Shared helpers and assertions for the shell fauna game tests. */
final class ShellsTestKit {

    /**
     * A walled pool at local columns (x0..x1, z0..z1), water to {@code depth}
     * over a {@code bed} floor, one block of stone rim around it.
     */
    static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1,
                     int depth, Block bed) {
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                // Any column on the one-block border outside x0..x1 and z0..z1 becomes stone all
                // the way up, which walls the water in.
                boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
                helper.setBlock(x, 0, z, rim ? Blocks.STONE : bed);
                // Water fills layers 1 to depth; with depth 0 only the floor and rim at y 0 are
                // set.
                for (int y = 1; y <= depth; y++) {
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /** A persistent pig without AI, with the given maximum and current health. */
    static Pig pig(GameTestHelper helper, double x, double y, double z, double health) {
        Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
        p.setNoAi(true);
        p.setPersistenceRequired();
        // Max health is raised before the current health is set; otherwise setHealth would be
        // capped at the pig's default maximum.
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        p.setHealth((float) health);
        return p;
    }

    /** The mob's experience reward, read reflectively from {@code Mob.xpReward}. */
    static int xp(GameTestHelper helper, Mob mob) {
        try {
            // Reads the field declared on Mob, so a subclass that sets the reward differently is
            // still read through the same field.
            Field f = Mob.class.getDeclaredField("xpReward");
            f.setAccessible(true);
            return f.getInt(mob);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read Mob.xpReward: " + e);
        }
    }

    /**
     * The attack interval a melee goal uses, read reflectively off a probe
     * goal built for the mob.
     */
    static int meleeInterval(GameTestHelper helper, Mob mob) {
        try {
            Field f = MeleeAttackGoal.class.getDeclaredField("attackInterval");
            f.setAccessible(true);
            // A mob that is not a PathfinderMob passes null into the goal; the field is read
            // straight after construction, so no goal ever runs.
            var probe = new MeleeAttackGoal(mob instanceof PathfinderMob pm ? pm : null, 1.0, false);
            return f.getInt(probe);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read MeleeAttackGoal.attackInterval: " + e);
        }
    }

    /**
     * Solves every leg of every reference row through {@link InsectGait#legPose}
     * and checks each of the four angles against the row's expected values,
     * comparing angles modulo a full turn.
     */
    static void assertGait(GameTestHelper helper, InsectGait spec, float[][] reference) {
        float[] rot = new float[9];
        float[] out = new float[4];
        for (float[] row : reference) {
            // Column 6 is a flag; above 0.5 it turns columns 7 and 8 into a manual pose, otherwise
            // none is given.
            float[] manual = row[6] > 0.5f ? new float[]{row[7], row[8]} : null;
            // Column 3 and column 5 feed the body rotation; column 4 is added to each leg's parent
            // height.
            InsectGait.rotation(row[3], row[5], 0f, rot);
            for (int i = 0; i < spec.legs().length; i++) {
                InsectGait.Leg leg = spec.legs()[i];
                spec.legPose(leg, row[0], row[1], row[2], rot,
                        leg.parentX(), leg.parentY() + row[4],
                        leg.parentZ(), manual, out);
                for (int k = 0; k < 4; k++) {
                    // Expected angles start at column 9, four per leg in the order of spec.legs(),
                    // so leg 1 angle 2 is column 15.
                    float expected = row[9 + 4 * i + k];
                    // The difference is wrapped into -pi..pi by atan2, so 0.001 and 2pi + 0.001
                    // count as equal.
                    float diff = (float) Math.abs(
                            Math.atan2(Math.sin(out[k] - expected), Math.cos(out[k] - expected)));
                    helper.assertTrue(diff < 2.0e-3f,
                            "leg " + leg.name() + " angle " + k + ": Java " + out[k]
                                    + " vs tools " + expected);
                }
            }
        }
    }

    /**
     * The two loot tables must encode to equal JSON once every swapped
     * item's registry id in ours is replaced by the one it stands in for.
     */
    static void assertSameTable(
            GameTestHelper helper, ResourceKey<LootTable> ours,
            ResourceKey<LootTable> vanilla, Map<Item, Item> swap) {
        JsonElement a = json(helper, ours, swap);
        JsonElement b = json(helper, vanilla, Map.of());
        helper.assertTrue(a.equals(b),
                ours.identifier() + " should equal " + vanilla.identifier()
                        + ":\n  ours    " + a + "\n  vanilla " + b);
    }

    private static JsonElement json(GameTestHelper helper,
                                    ResourceKey<LootTable> key,
                                    Map<Item, Item> swap) {
        LootTable table = helper.getLevel().getServer()
                .reloadableRegistries()
                .getLootTable(key);
        JsonElement json = LootTable.DIRECT_CODEC.encodeStart(
                helper.getLevel().registryAccess().createSerializationContext(JsonOps.INSTANCE),
                table).getOrThrow();
        // The random sequence names the table itself, not its content.
        json.getAsJsonObject().remove("random_sequence");
        String text = json.toString();
        // Ids are swapped as whole quoted strings, so an id that is only part of a longer one is
        // left alone.
        for (Map.Entry<Item, Item> e : swap.entrySet()) {
            text = text.replace(
                    "\"" + BuiltInRegistries.ITEM.getKey(e.getKey()) + "\"",
                    "\"" + BuiltInRegistries.ITEM.getKey(e.getValue()) + "\"");
        }
        // The JSON is parsed again so the comparison is on structure and values, not on the text.
        return JsonParser.parseString(text);
    }

    private ShellsTestKit() {
    }
}
