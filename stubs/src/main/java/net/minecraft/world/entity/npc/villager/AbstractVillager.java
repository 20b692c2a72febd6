// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Npc {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    private java.util.List<MerchantOffer> offers;
    private int unhappyCounter;

    /** The trades, made on first use from what the villager is. */
    public java.util.List<MerchantOffer> getOffers() {
        if (this.offers == null) {
            this.offers = new java.util.ArrayList<>();
            this.updateTrades(this.offers);
        }
        return this.offers;
    }

    protected void resetOffers() {
        this.offers = null;
    }

    protected void updateTrades(java.util.List<MerchantOffer> offers) {
    }

    public int getUnhappyCounter() {
        return this.unhappyCounter;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.unhappyCounter > 0) {
            this.unhappyCounter--;
        }
    }
}
