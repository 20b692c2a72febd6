// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.monster.zombie;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    private VillagerData villagerData = VillagerData.createDefault();
    private int villagerConversionTime;
    private UUID conversionStarter;

    public VillagerData getVillagerData() {
        return this.villagerData;
    }

    public void setVillagerData(VillagerData data) {
        this.villagerData = data;
    }

    public boolean isConverting() {
        return this.villagerConversionTime > 0;
    }

    private void startConverting(UUID starter, int ticks) {
        this.conversionStarter = starter;
        this.villagerConversionTime = ticks;
        // Only weakness is removed here; vanilla also grants strength for the cure and tells
        // clients that conversion has begun.
        this.removeEffect(MobEffects.WEAKNESS);
    }

    /** A golden apple fed to a weakened zombie villager starts its cure. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.GOLDEN_APPLE)) {
            if (this.hasEffect(MobEffects.WEAKNESS)) {
                if (!player.hasInfiniteMaterials()) {
                    stack.shrink(1);
                }
                if (!this.level().isClientSide()) {
                    this.startConverting(player.getUUID(), this.random.nextInt(2401) + 3600);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        if (this.level() instanceof ServerLevel level && this.isAlive() && this.isConverting()) {
            // Counts down one per tick; vanilla's cure also speeds up near iron bars and beds.
            if (--this.villagerConversionTime <= 0) {
                this.finishConversion(level);
            }
        }
        super.tick();
    }

    private void finishConversion(ServerLevel level) {
        VillagerData data = this.villagerData;
        // Vanilla also copies gossip, trades and experience, and gives the curing player a
        // reputation bonus.
        this.convertTo(EntityType.VILLAGER, ConversionParams.single(this, false, false), villager -> {
            villager.setVillagerData(data);
            villager.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200, 0));
        });
    }
}
