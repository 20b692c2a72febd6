package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Hot Spring Eye — a vent that wakes when its ear hears a vibration nearby, then heals
 * (or, while boiling, scalds) living things soaking in its pool.
 *
 * <p>A boiling vent also cooks smokeable items that float in its pool, using their
 * vanilla smoking recipe.
 *
 * <p>Every behaviour lives behind the {@link #active()} gate.
 */
public class HotSpringEyeBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {

    public static final MapCodec<HotSpringEyeBlock> CODEC = simpleCodec(HotSpringEyeBlock::new);

    /** Whether the vent is boiling. */
    public static final BooleanProperty BOILING = BooleanProperty.create("boiling");

    /** Ticks between soak scans. */
    public static final int SOAK_TICKS = 20;
    /** A non-boiling vent heals its soaked victim every Nth scan. */
    public static final int HEAL_EVERY = 3;
    /** Damage per scan while boiling. */
    public static final float SCALD = 1.0F;
    /** Soaked items accumulate this many scans before the vent converts them once. */
    public static final int COOK_SOAKS = 5;
    static final String COOK_KEY = "primitivecraft_traps3_cook";

    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 4, 15);

    public HotSpringEyeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to waterlogged; placement overrides this from the actual fluid at the spot.
        this.registerDefaultState(
                this.stateDefinition.any().setValue(BOILING, false).setValue(BlockStateProperties.WATERLOGGED, true));
    }

    @Override
    protected MapCodec<? extends HotSpringEyeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BOILING, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HotSpringEyeBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** Master gate. */
    public static boolean active() {
        return Traps3Config.enabled("hotSprings");
    }

    // -- placement --------------------------------------------------------------------

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only plain water counts; any other fluid leaves the vent placed dry, despite the default
        // state being waterlogged.
        boolean inWater = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        return this.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, inWater);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // Standard waterlogged handling: schedule a water tick so surrounding water reacts to
            // the shape change.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        // Only a change below can remove support, so other directions skip the survival check.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    // -- soaking ----------------------------------------------------------------------

    /**
     * The volume around the vent that it soaks — a 7×7 area reaching five blocks up.
     * Both living entities and items are looked up in it.
     */
    public static AABB pool(BlockPos pos) {
        // Offsets -3 and +4 make a 7-block span centred on the vent column, since the AABB max
        // corner is exclusive of the block it names: x from pos-3 up to pos+4 covers blocks pos-3
        // through pos+3. Height runs from the vent's own Y to five blocks above.
        return new AABB(pos.getX() - 3, pos.getY(), pos.getZ() - 3,
                pos.getX() + 4, pos.getY() + 5, pos.getZ() + 4);
    }

    /** Arm the vent: from now on it scans at a fixed cadence and keeps scanning only while it finds work. */
    public void wake(ServerLevel level, BlockPos pos) {
        // The soaking flag keeps a second vibration from queueing a parallel tick chain while one
        // is already running; the flag is cleared only when a scan finds no work.
        if (!active() || !(level.getBlockEntity(pos) instanceof HotSpringEyeBlockEntity eye) || eye.soaking) {
            return;
        }
        eye.soaking = true;
        level.scheduleTick(pos, this, SOAK_TICKS);
    }

    /**
     * The vent's whole job, driven by its ticks. Living entities in water inside
     * the pool are healed or scalded; smokeable items inside a boiling pool age toward one
     * vanilla smoking conversion. If nothing was found to work on, returns {@code false} so
     * the caller lets the chain lapse until the ear hears something again.
     *
     * @param state the vent's block state, read for {@link #BOILING}
     * @param scans the scan count — paces the heal beat
     */
    public static boolean soak(ServerLevel level, BlockPos pos, BlockState state, int scans) {
        boolean boiling = state.getValue(BOILING);
        AABB pool = pool(pos);
        boolean found = false;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, pool,
                e -> e.isAlive() && !e.isSpectator() && e.isInWater())) {
            // Any wet living entity keeps the chain going, even one that is neither healed nor
            // scalded this scan, so a full-health soaker on a non-boiling vent still holds the
            // vent awake.
            found = true;
            if (boiling) {
                // The first argument to isVictim is passed as false here; fire-immune mobs are
                // skipped before the rule check.
                if (!living.fireImmune() && Traps3Rules.isVictim(false, living)) {
                    Traps3Rules.hurt(level, living, Traps3Rules.SCALD, SCALD);
                    Traps3CaptureCommand.strike("hot_spring_scald", living);
                }
            } else if (scans % HEAL_EVERY == 0 && living.getHealth() < living.getMaxHealth()) {
                living.heal(1.0F);
                level.sendParticles(ParticleTypes.HEART, living.getX(), living.getY() + living.getBbHeight() + 0.3,
                        living.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
                Traps3CaptureCommand.strike("hot_spring_heal", living);
            }
        }
        // Items are only looked up while boiling, so a calm vent never cooks and floating items
        // never keep it awake.
        if (boiling) {
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, pool,
                    e -> e.isAlive() && e.isInWater())) {
                if (cook(level, item)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * One soaked item: count cycles, and on its {@link #COOK_SOAKS}th apply the vanilla
     * smoking conversion to the whole stack. Items without a smoking recipe are ignored.
     * Returns {@code true} only while the item is still cooking.
     */
    static boolean cook(ServerLevel level, ItemEntity item) {
        ItemStack stack = item.getItem();
        SingleRecipeInput input = new SingleRecipeInput(stack);
        Optional<RecipeHolder<SmokingRecipe>> recipe =
                level.recipeAccess().getRecipeFor(RecipeType.SMOKING, input, level);
        if (recipe.isEmpty()) {
            return false;
        }
        CompoundTag persistent = item.getPersistentData();
        // The cycle count lives on the item entity, not the vent, so an item that drifts between
        // vents keeps its progress. With COOK_SOAKS 5 the conversion happens on the fifth scan
        // that finds it, about 100 ticks at 20 ticks per scan.
        int cycles = persistent.getIntOr(COOK_KEY, 0) + 1;
        if (cycles < COOK_SOAKS) {
            persistent.putInt(COOK_KEY, cycles);
            return true;
        }
        ItemStack result = recipe.get().value().assemble(input);
        // The recipe yields output for one input item, so the whole stack is multiplied: 4 raw
        // items with a one-item result become 4 cooked items; with a two-item result they become
        // 8. Math.max guards a zero-count result so the stack keeps its size.
        result.setCount(stack.getCount() * Math.max(1, result.getCount()));
        item.setItem(result);
        // The counter is dropped after conversion so the cooked stack, if it has its own smoking
        // recipe, starts again from zero instead of converting on the next scan.
        persistent.remove(COOK_KEY);
        level.sendParticles(ParticleTypes.CLOUD, item.getX(), item.getY() + 0.3, item.getZ(),
                6, 0.2, 0.1, 0.2, 0.02);
        level.playSound(null, item.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4F, 1.6F);
        Traps3CaptureCommand.strike("hot_spring_cook", null);
        // Returning false after conversion means a freshly cooked item does not by itself keep the
        // chain alive; only items still counting up do.
        return false;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!(level.getBlockEntity(pos) instanceof HotSpringEyeBlockEntity eye)) {
            return;
        }
        // Pre-increment means the first scan after construction sees soaks == 1, so with
        // HEAL_EVERY 3 the first heal comes on the third scan, then the sixth, and so on. The
        // counter is never reset, so the beat carries across lulls.
        if (active() && soak(level, pos, state, ++eye.soaks)) {
            level.scheduleTick(pos, this, SOAK_TICKS);
        } else {
            // Clearing the flag here is what lets wake() arm the chain again; it also runs when
            // the config gate is off, so a disabled vent stops after one tick.
            eye.soaking = false; // lull — the ear re-starts the chain when someone arrives
        }
    }

    /** Ambient only — everything else is woken by the ear or a scheduled scan. */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return false;
    }

    // -- effects ----------------------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        boolean boiling = state.getValue(BOILING);
        double centreX = pos.getX() + 0.5;
        double centreZ = pos.getZ() + 0.5;
        // A dry vent never bubbles; a calm one bubbles on roughly one frame in three.
        if (state.getValue(BlockStateProperties.WATERLOGGED) && (boiling || random.nextInt(3) == 0)) {
            level.addParticle(boiling ? ParticleTypes.BUBBLE_COLUMN_UP : ParticleTypes.BUBBLE,
                    centreX + (random.nextDouble() - 0.5) * 0.5, pos.getY() + 0.3,
                    centreZ + (random.nextDouble() - 0.5) * 0.5, 0.0, 0.1, 0.0);
        }
        if (boiling || random.nextInt(6) == 0) {
            BlockPos.MutableBlockPos surface = pos.mutable().move(0, 1, 0);
            // Climbs at most six blocks through water looking for the surface; if the column is
            // deeper, the check below usually fails and no steam is drawn.
            for (int i = 0; i < 6 && level.getFluidState(surface).is(FluidTags.WATER); i++) {
                surface.move(0, 1, 0);
            }
            // Steam is only drawn where the surface block is air, so a capped pool shows no plume.
            if (level.getBlockState(surface).isAir()) {
                level.addParticle(boiling ? ParticleTypes.CLOUD : ParticleTypes.WHITE_SMOKE,
                        centreX + (random.nextDouble() - 0.5) * 2.0, surface.getY() + 0.05,
                        centreZ + (random.nextDouble() - 0.5) * 2.0, 0.0, boiling ? 0.08 : 0.02, 0.0);
            }
        }
        if (boiling && random.nextInt(40) == 0) {
            level.playLocalSound(pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS, 0.6F, 0.8F, false);
        }
    }
}
