// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.player;

import java.util.Collection;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The player on this client. In the stand-in it stands for the server's player in the same process: {@link #sync()}
 * puts it where that player stands and looks (each client tick), and its inventory, equipment and effects are that
 * player's.
 */
public class LocalPlayer extends Player {
    private final Player server;

    /** The local player of the server's player, with its network id. */
    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getGameProfile());
        this.server = server;
        setId(server.getId());
        sync();
    }

    /** Moves and turns the player to where the server's player stands and looks. */
    public void sync() {
        setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setYHeadRot(server.getYHeadRot());
        setYBodyRot(server.yBodyRot);
        setDeltaMovement(server.getDeltaMovement());
        setOnGround(server.onGround());
        tickCount = server.tickCount;
    }

    /**
     * The level of the entities this client sees. They are the server's own here, in the server's level, so the
     * player answers with that level too: the mod's same-level checks (a boss's fight range) hold as on a real
     * client, where the player and what it sees share the client level.
     */
    @Override
    public Level level() {
        return server.level();
    }

    @Override
    public Inventory getInventory() {
        // This returns the server player's own inventory object, so changes to it show on both
        // players at once. In the game the local player keeps a separate inventory that packets
        // fill.
        return server.getInventory();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return server.getItemBySlot(slot);
    }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) {
        return server.hasEffect(effect);
    }

    @Override
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return server.getEffect(effect);
    }

    @Override
    public Collection<MobEffectInstance> getActiveEffects() {
        return server.getActiveEffects();
    }
}
