// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fire: it burns whoever stands in it. */
public abstract class BaseFireBlock extends Block {
    private final float fireDamage;

    protected BaseFireBlock(float fireDamage, BlockBehaviour.Properties properties) {
        super(properties);
        this.fireDamage = fireDamage;
    }

    @Override
    protected abstract MapCodec<? extends BaseFireBlock> codec();

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /** The fire for a position: soul fire over soul soil or soul sand, else plain fire. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Vanilla picks soul fire by the soul-fire base tag and otherwise shapes plain fire to its
        // neighbours; this stub returns plain fire's default state.
        BlockState below = level.getBlockState(pos.below());
        if (below.is(Blocks.SOUL_SAND) || below.is(Blocks.SOUL_SOIL)) return Blocks.SOUL_FIRE.defaultBlockState();
        return Blocks.FIRE.defaultBlockState();
    }

    /** Fire may go here when the spot is air and the block below can hold it. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction direction) {
        if (!level.getBlockState(pos).isAir()) return false;
        return getState(level, pos).canSurvive(level, pos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity,
                                net.minecraft.world.entity.InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (level instanceof ServerLevel server) {
            entity.igniteForSeconds(8.0F);
            entity.hurtServer(server, level.damageSources().inFire(), fireDamage);
        }
    }
}
