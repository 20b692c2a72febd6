package com.weltatix.primitivecraft.command;

import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /primitivecraft showcase teratorn} — the Great Teratorn.
 *
 * <p>Ahead stands the summoning sigil half-built: the soul-sand bar with two
 * wither skulls already placed and the centre place still empty. Beside the
 * player stand two tame ice-age dogs, and the player gets skulls and soul
 * sand, a bow and arrows, an ivory spear, a shield, water, cooked mammoth
 * meat and a spawn egg.
 */
public final class GreatTeratornShowcase {

    /** Chat guide lines this showcase prints. */
    public static final int GUIDE_LINES = 7;

    /** Where the sigil sits, straight ahead. */
    public static final double DISTANCE = 14.0D;

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("primitivecraft")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("showcase")
                .then(Commands.literal("teratorn")
                    .executes(ctx -> showcase(ctx.getSource())))));
    }

    /**
     * Throws when run from a non-player source such as the console, since placement needs the
     * player's position and facing.
     */
    private static int showcase(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // Level bearing only; pitch is ignored so the sigil sits 14 blocks out on the ground.
        Vec3 ahead = Vec3.directionFromRotation(0.0F, player.getYRot());
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            BlockPos.containing(player.position().add(ahead.scale(DISTANCE))));

        // the sigil stands ahead of the player
        buildSummon(level, ground, player.getYRot());

        // Perpendicular to ahead, used to put one dog 2.5 blocks on each side.
        Vec3 side = new Vec3(-ahead.z, 0.0D, ahead.x);
        for (int i = 0; i < 2; i++) {
            Vec3 at = player.position().add(side.scale(i == 0 ? 2.5D : -2.5D));
            IceAgeDog pup = ModHerds.ICE_AGE_DOG.get().spawn(level,
                BlockPos.containing(at), EntitySpawnReason.COMMAND);
            if (pup != null) {
                pup.setAge(0);
                pup.tame(player);
            }
        }

        // Three skulls although two are already placed: one fills the empty centre, one spare.
        ItemStack[] kit = {
            new ItemStack(Items.WITHER_SKELETON_SKULL, 3),
            new ItemStack(Items.SOUL_SAND, 4),
            new ItemStack(Items.BOW),
            new ItemStack(Items.ARROW, 64),
            new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.spear().get()),
            new ItemStack(Items.SHIELD),
            new ItemStack(Items.WATER_BUCKET),
            new ItemStack(ModItems.COOKED_MAMMOTH_MEAT.get(), 16),
            new ItemStack(ModBosses.GREAT_TERATORN_SPAWN_EGG.get())
        };
        for (ItemStack stack : kit) {
            player.getInventory().placeItemBackInInventory(stack);
        }

        // Keys teratorn.1 through teratorn.7 must exist to match GUIDE_LINES.
        for (int line = 1; line <= GUIDE_LINES; line++) {
            String key = "primitivecraft.showcase.teratorn." + line;
            source.sendSuccess(() -> Component.translatable(key), false);
        }

        return 1;
    }

    /**
     * Builds the summoning sigil: clears a 9×7×9 pocket above {@code base},
     * puts a soul-sand block at {@code base} and a 1×3 soul-sand bar on top of
     * it running across the facing direction, with wither skulls on the two
     * ends, turned by {@code facingYaw + 180°}. The centre skull is left out.
     */
    public static void buildSummon(ServerLevel level, BlockPos base, float facingYaw) {
        // bar axis runs across the player's line of sight
        boolean alongX = Math.abs(net.minecraft.util.Mth.sin(facingYaw * (float) (Math.PI / 180.0D))) < 0.7071F;

        // a clean pocket to build in
        var p = new BlockPos.MutableBlockPos();
        // Clears a 9×7×9 box from base up to base+6, so the bar and skulls never collide with
        // terrain or trees.
        for (int a = -4; a <= 4; a++) {
            for (int b = -4; b <= 4; b++) {
                for (int y = 0; y <= 6; y++) {
                    p.set(base.getX() + a, base.getY() + y, base.getZ() + b);
                    // Flag 2 sends the change to clients without neighbour updates, so clearing
                    // does not cascade block updates through the pocket.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        // the stem: a single soul-sand block under the bar's centre
        net.minecraft.world.level.block.state.BlockState sand = Blocks.SOUL_SAND.defaultBlockState();
        // Flag 3 also notifies neighbours, so the structure blocks update normally.
        level.setBlock(base, sand, 3);

        // the two stares — facing the player
        int rotation = RotationSegment.convertToSegment(facingYaw + 180.0F);
        net.minecraft.world.level.block.state.BlockState skull =
            Blocks.WITHER_SKELETON_SKULL.defaultBlockState()
                .setValue(SkullBlock.ROTATION, rotation);
        // k runs −1..1 across the bar; a skull goes only on the two ends, so the middle stays open
        // for the player's skull.
        for (int k = -1; k <= 1; k++) {
            // alongX is true when sin(yaw) is under about 0.707 in magnitude, that is when the
            // player faces mostly along Z, so the bar runs along X across the line of sight.
            BlockPos bar = alongX ? base.offset(k, 1, 0) : base.offset(0, 1, k);
            level.setBlock(bar, sand, 3);
            if (k != 0) level.setBlock(bar.above(), skull, 3);
        }
    }

    private GreatTeratornShowcase() {
    }
}
