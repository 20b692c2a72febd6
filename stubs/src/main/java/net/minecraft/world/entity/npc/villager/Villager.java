// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // The offspring keeps default data here; vanilla sets its type from the biome or a parent.
        return (Villager) this.getType().create(level, EntitySpawnReason.BREEDING);
    }

    private VillagerData villagerData = VillagerData.createDefault();

    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    public void setVillagerData(VillagerData data) {
        if (!data.profession().equals(this.villagerData.profession())) {
            this.resetOffers();
        }
        this.villagerData = data;
    }

    /** Employed villagers buy a stack of wheat for an emerald (one plain trade per level). */
    @Override
    protected void updateTrades(java.util.List<MerchantOffer> offers) {
        if (this.villagerData.profession().is(VillagerProfession.NONE) || this.villagerData.profession().is(VillagerProfession.NITWIT)) {
            return;
        }
        for (int i = 0; i < this.villagerData.level(); i++) {
            // A fixed wheat-for-emerald offer per level; vanilla draws trades from per-profession
            // tables, two per level.
            offers.add(new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the parent's handling runs; vanilla opens the trading screen here.
        return super.mobInteract(player, hand);
    }

    /**
     * An unemployed grown villager walks to the nearest job site block within 16 blocks and takes the
     * profession whose job site it is once within 2 blocks of it.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Vanilla villagers find and claim job sites through their brain and the point-of-interest
        // manager; this block scan claims nothing.
        if (this.isBaby() || !this.villagerData.profession().is(VillagerProfession.NONE) || this.tickCount % 10 != 0) return;
        net.minecraft.core.BlockPos site = null;
        net.minecraft.core.Holder<VillagerProfession> job = null;
        double best = Double.MAX_VALUE;
        var professions = net.minecraft.core.MappedRegistry.<VillagerProfession>forKey(net.minecraft.core.registries.Registries.VILLAGER_PROFESSION)
                .listElements().filter(profession -> profession.value().jobSite() != null).toList();
        for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(this.blockPosition().offset(-16, -4, -16),
                this.blockPosition().offset(16, 4, 16))) {
            var poi = net.minecraft.world.entity.ai.village.poi.PoiTypes.forState(level.getBlockState(p));
            if (poi.isEmpty()) continue;
            double d = p.distToCenterSqr(this.position());
            if (d >= best) continue;
            for (var profession : professions) {
                if (poi.get().is(profession.value().jobSite())) {
                    site = p.immutable();
                    job = profession;
                    best = d;
                    break;
                }
            }
        }
        if (site == null) return;
        if (best <= 4.0) {
            this.setVillagerData(this.villagerData.withProfession(job));
        } else {
            this.getNavigation().moveTo(site.getX() + 0.5, site.getY(), site.getZ() + 0.5, 0.5);
        }
    }
}
