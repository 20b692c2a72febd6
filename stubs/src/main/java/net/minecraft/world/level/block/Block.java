// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every state made so far, numbered in order (the stand-in's state ids). */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        StateDefinition<Block, BlockState>[] self = new StateDefinition[1];
        this.stateDefinition = builder.create((block, values) -> {
            BlockState s = new BlockState(block, values, self[0]);
            synchronized (STATE_IDS) {
                STATE_IDS.add(s);
            }
            return s;
        });
        self[0] = this.stateDefinition;
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final Holder.Reference<Block> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    @Override
    public Item asItem() {
        if (item == null) {
            // The item registered under the block's id, else the block item made for this block, if any.
            Identifier id = BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            if (found == null || found == Items.AIR) found = net.minecraft.world.item.BlockItem.BY_BLOCK.get(this);
            if (found == null || found == Items.AIR) return Items.AIR;
            item = found;
        }
        return item;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null && properties.id() != null) id = properties.id().identifier();
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float getFriction() {
        return friction;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getJumpFactor() {
        return jumpFactor;
    }

    public boolean hasDynamicShape() {
        return dynamicShape;
    }

    // ---- public callbacks ----

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** A landing here costs the plain fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Only the drops are spawned; vanilla also awards the block-mined statistic and adds food
        // exhaustion to the player.
        if (level instanceof ServerLevel server) dropResources(state, server, pos, blockEntity, player, tool);
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void wasExploded(ServerLevel level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
    }

    // NeoForge block extension methods the mod overrides or calls.

    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ((FireBlock) Blocks.FIRE).getBurnOdds(state);
    }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return ((FireBlock) Blocks.FIRE).getIgniteOdds(state);
    }

    /** NeoForge: experience dropped when the block is broken (none by default). */
    public int getExpDrop(BlockState state, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockEntity blockEntity,
                          Entity breaker, ItemStack tool) {
        return 0;
    }

    /** NeoForge: which way a bubble column above this block pushes (none by default). */
    public net.neoforged.neoforge.common.enums.BubbleColumnDirection getBubbleColumnDirection(BlockState state) {
        return net.neoforged.neoforge.common.enums.BubbleColumnDirection.NONE;
    }

    public float getEnchantPowerBonus(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return state.is(net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_PROVIDER) ? 1.0F : 0.0F;
    }

    /** The state a tool ability turns this block into, or null (vanilla: lighting campfires and candles). */
    public BlockState getToolModifiedState(BlockState state, net.minecraft.world.item.context.UseOnContext context,
                                           net.neoforged.neoforge.common.ItemAbility ability, boolean simulate) {
        // Only FIRESTARTER_LIGHT is answered, and the held item is not asked whether it can
        // perform the ability; NeoForge's default does ask, and it handles axe stripping, scraping
        // and unwaxing, shovel flattening and hoe tilling.
        if (ability == net.neoforged.neoforge.common.ItemAbilities.FIRESTARTER_LIGHT
                && (CampfireBlock.canLight(state) || CandleBlock.canLight(state) || CandleCakeBlock.canLight(state))) {
            return state.setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true);
        }
        return null;
    }

    public PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, Mob mob) {
        return null;
    }

    /**
     * NeoForge's default allows every entity except the ender dragon and the wither, which it
     * tests against their immunity rules. This version ignores the entity and refuses air and
     * unbreakable blocks for everyone.
     */
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0;
    }

    // ---- static helpers ----

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /** A box centred on the block's middle column, sizeXZ wide (in sixteenths), from minY to maxY. */
    public static VoxelShape column(double sizeXZ, double minY, double maxY) {
        return column(sizeXZ, sizeXZ, minY, maxY);
    }

    public static VoxelShape column(double sizeX, double sizeZ, double minY, double maxY) {
        double hx = sizeX / 2.0, hz = sizeZ / 2.0;
        return box(8.0 - hx, minY, 8.0 - hz, 8.0 + hx, maxY, 8.0 + hz);
    }

    public static VoxelShape[] boxes(int count, IntFunction<VoxelShape> factory) {
        VoxelShape[] shapes = new VoxelShape[count + 1];
        for (int i = 0; i <= count; i++) shapes[i] = factory.apply(i);
        return shapes;
    }

    /**
     * Ids here follow the order in which states were built across all blocks and are found by a
     * linear search; vanilla looks them up in its block-state id map. A null or unknown state
     * gives 0 in both.
     */
    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            int i = STATE_IDS.indexOf(state);
            return Math.max(i, 0);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    public static Block byItem(Item item) {
        return item instanceof net.minecraft.world.item.BlockItem b ? b.getBlock() : Blocks.AIR;
    }

    /** The state after asking every neighbour's shape (updateShape from each side). */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        // Sides are visited in Direction.values() order (down, up, north, south, west, east), not
        // vanilla's west, east, north, south, down, up.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            result = result.updateShape(level, level, pos, d, n, level.getBlockState(n), level.getRandom());
        }
        return result;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /**
     * What the block drops: its loot table (blocks/<id>) rolled with the state, position, tool and
     * breaker; a block with no loaded table drops its own item (none with noLootTable).
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity breaker, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Block block = state.getBlock();
        var key = block.getLootTable();
        if (key.isEmpty() || state.isAir()) return drops;
        var table = level.getServer() == null ? net.minecraft.world.level.storage.loot.LootTable.EMPTY
                : level.getServer().reloadableRegistries().getLootTable(key.get());
        // When the table is missing, the block drops one of its own item; vanilla drops nothing.
        // The block entity is never passed as a loot parameter either, unlike vanilla.
        if (table != net.minecraft.world.level.storage.loot.LootTable.EMPTY) {
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(pos))
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool == null ? ItemStack.EMPTY : tool)
                    .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, breaker)
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK);
            drops.addAll(table.getRandomItems(params));
            return drops;
        }
        Item item = block.asItem();
        if (item != null && item != Items.AIR) drops.add(new ItemStack(item));
        return drops;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            for (ItemStack s : getDrops(state, server, pos, null)) popResource(level, pos, s);
            state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof ServerLevel server) {
            for (ItemStack s : getDrops(state, server, pos, blockEntity)) popResource(server, pos, s);
            state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            for (ItemStack s : getDrops(state, server, pos, blockEntity, breaker, tool)) popResource(level, pos, s);
            state.spawnAfterBreak(server, pos, tool, true);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item appears at the exact block centre. Vanilla adds a random offset and a pickup
        // delay and checks the block-drop game rule; none of that happens here.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        level.addFreshEntity(item);
    }

    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item is only pushed 0.6 out along the face; vanilla also randomises its position
        // across the face and gives it an outward velocity.
        double x = pos.getX() + 0.5 + face.getStepX() * 0.6;
        double y = pos.getY() + 0.5 + face.getStepY() * 0.6;
        double z = pos.getZ() + 0.5 + face.getStepZ() * 0.6;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    /**
     * The face is ignored and only a full-cube shape counts. Vanilla tests that face's own
     * outline, so a slab's bottom face counts as full there.
     */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        return shape.isFullBlock();
    }

    /**
     * This and canSupportRigidBlock both test full-face sturdiness, not vanilla's centre and rigid
     * support types, so a fence post holds a torch in vanilla but not here.
     */
    public static boolean canSupportCenter(net.minecraft.world.level.LevelReader level, BlockPos pos, Direction face) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, face);
    }

    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id.toString()) + "}";
    }
}
