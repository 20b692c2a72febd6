// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What every block does by default; blocks override the callbacks, the level and entities reach them through the state. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    protected final float speedFactor;
    protected final float jumpFactor;
    protected final boolean dynamicShape;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction;
        this.speedFactor = properties.speedFactor;
        this.jumpFactor = properties.jumpFactor;
        this.dynamicShape = properties.dynamicShape;
    }

    public Properties properties() {
        return properties;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    /** The block's loot table: blocks/<id>, none with noLootTable (the stand-in loads no loot tables). */
    public java.util.Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
        if (properties.noLootTable) return java.util.Optional.empty();
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey((Block) this);
        if (id == null && properties.id != null) id = properties.id.identifier();
        if (id == null) return java.util.Optional.empty();
        return java.util.Optional.of(ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/")));
    }

    protected abstract com.mojang.serialization.MapCodec<? extends Block> codec();

    protected static <B extends Block> com.mojang.serialization.MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // Stand-in: blocks are never read from data; decoding makes a block with default properties.
        return com.mojang.serialization.MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    /** The properties part of a block codec (decoded as default properties: block data is never read in the stand-in). */
    protected static <B extends Block> com.mojang.serialization.codecs.RecordCodecBuilder<B, Properties> propertiesCodec() {
        return com.mojang.serialization.codecs.RecordCodecBuilder.of(b -> b.properties(), com.mojang.serialization.MapCodec.unit(Properties::of));
    }

    // ---- callbacks (signatures as the mod overrides them) ----

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return isRandomlyTicking;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void attack(BlockState state, Level level, BlockPos pos, Player player) {
    }

    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    }

    protected void onExplosionHit(BlockState state, ServerLevel level, BlockPos pos, Explosion explosion,
                                  BiConsumer<ItemStack, BlockPos> dropConsumer) {
        // Drops are always gathered here. Vanilla first asks the block whether it drops from this
        // explosion, and feeds the explosion radius into the loot roll; the stub does neither.
        if (state.isAir() || explosion.getBlockInteraction() == Explosion.BlockInteraction.TRIGGER_BLOCK) return;
        Block block = state.getBlock();
        for (ItemStack stack : Block.getDrops(state, level, pos, level.getBlockEntity(pos), explosion.getDirectSourceEntity(), ItemStack.EMPTY)) {
            dropConsumer.accept(stack, pos);
        }
        level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        block.wasExploded(level, pos, explosion);
    }

    protected void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos) : Shapes.empty();
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, CollisionContext.empty());
    }

    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return state.isCollisionShapeFullBlock(level, pos) ? 0.2F : 1.0F;
    }

    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        return !state.canOcclude() && state.getFluidState().isEmpty();
    }

    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return switch (type) {
            case LAND -> !state.isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            case WATER -> state.getFluidState().is(net.minecraft.tags.FluidTags.WATER);
            case AIR -> !state.isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        };
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(((Block) this).asItem());
    }

    protected boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context) {
        // Vanilla also refuses the replacement when the stack in hand is this block's own item.
        // The stub ignores the context and uses only the replaceable flag.
        return state.canBeReplaced();
    }

    /** Progress per tick of mining: the held tool's speed over the hardness, slower without the right tool. */
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) return 0.0F;
        if (hardness == 0) return 1.0F;
        ItemStack tool = player.getMainHandItem();
        // The held item's raw speed, raised to at least 1, is the only factor here. The real game
        // uses the player's mining speed instead, which adds efficiency, haste, mining fatigue and
        // the slowdowns for being underwater or off the ground.
        float speed = Math.max(1.0F, tool.getDestroySpeed(state));
        boolean canHarvest = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        return speed / hardness / (canHarvest ? 30 : 100);
    }

    /** Rolls the loot table for an interaction with the block and hands each stack to the consumer. */
    protected void dropFromBlockInteractLootTable(ServerLevel level, ResourceKey<net.minecraft.world.level.storage.loot.LootTable> key,
                                                  BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                                  ItemStack tool, Entity entity, BiConsumer<ServerLevel, ItemStack> consumer) {
        net.minecraft.world.level.storage.loot.LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
        net.minecraft.world.level.storage.loot.LootParams params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool)
                .withOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, entity)
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK);
        for (ItemStack stack : table.getRandomItems(params)) consumer.accept(level, stack);
    }

    protected long getSeed(BlockState state, BlockPos pos) {
        // Vanilla hashes the position with Mth.getSeed, so seeds here differ from the game's. A
        // null position gives 0.
        return pos == null ? 0L : pos.asLong();
    }

    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state;
    }

    /** Options of a block, set by chained calls before the block is made. */
    public static class Properties {
        Function<BlockState, MapColor> mapColor = s -> MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean ignitedByLava;
        boolean liquid;
        boolean forceSolidOff;
        boolean forceSolidOn;
        PushReaction pushReaction = PushReaction.NORMAL;
        boolean spawnTerrainParticles = true;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        boolean replaceable;
        boolean dynamicShape;
        boolean noLootTable;
        OffsetType offsetType = OffsetType.NONE;
        ResourceKey<Block> id;
        /**
         * Defaults to always true in this stub. Vanilla's default needs a sturdy top face and a
         * light emission below 14.
         */
        StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.isCollisionShapeFullBlock(l, p);
        StatePredicate isSuffocating = (s, l, p) -> s.blocksMotion() && s.isCollisionShapeFullBlock(l, p);
        StatePredicate isViewBlocking = (s, l, p) -> s.blocksMotion() && s.isCollisionShapeFullBlock(l, p);
        StatePredicate emissiveRendering = (s, l, p) -> false;
        StatePredicate hasPostProcess = (s, l, p) -> false;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = ofLegacyCopy(block);
            Properties o = block.properties;
            p.jumpFactor = o.jumpFactor;
            p.isRedstoneConductor = o.isRedstoneConductor;
            p.isValidSpawn = o.isValidSpawn;
            p.isSuffocating = o.isSuffocating;
            p.isViewBlocking = o.isViewBlocking;
            p.emissiveRendering = o.emissiveRendering;
            p.offsetType = o.offsetType;
            p.spawnTerrainParticles = o.spawnTerrainParticles;
            p.forceSolidOff = o.forceSolidOff;
            p.forceSolidOn = o.forceSolidOn;
            p.pushReaction = o.pushReaction;
            p.instrument = o.instrument;
            p.replaceable = o.replaceable;
            return p;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) {
            Properties o = block.properties;
            Properties p = new Properties();
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.hasCollision = o.hasCollision;
            p.isRandomlyTicking = o.isRandomlyTicking;
            p.lightEmission = o.lightEmission;
            p.mapColor = o.mapColor;
            p.soundType = o.soundType;
            p.friction = o.friction;
            p.speedFactor = o.speedFactor;
            p.dynamicShape = o.dynamicShape;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.ignitedByLava = o.ignitedByLava;
            p.liquid = o.liquid;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            return p;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = s -> color;
            return this;
        }

        public Properties mapColor(Function<BlockState, MapColor> color) {
            this.mapColor = color;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties speedFactor(float speedFactor) {
            this.speedFactor = speedFactor;
            return this;
        }

        public Properties jumpFactor(float jumpFactor) {
            this.jumpFactor = jumpFactor;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties randomTicks() {
            this.isRandomlyTicking = true;
            return this;
        }

        public Properties dynamicShape() {
            this.dynamicShape = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties forceSolidOn() {
            this.forceSolidOn = true;
            return this;
        }

        public Properties forceSolidOff() {
            this.forceSolidOff = true;
            return this;
        }

        public Properties pushReaction(PushReaction pushReaction) {
            this.pushReaction = pushReaction;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        public Properties emissiveRendering(StatePredicate predicate) {
            this.emissiveRendering = predicate;
            return this;
        }

        /** Whether world generation should post-process this block after placing it (kept; the stand-in generates no chunks). */
        public Properties hasPostProcess(StatePredicate predicate) {
            this.hasPostProcess = predicate;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noTerrainParticles() {
            this.spawnTerrainParticles = false;
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties offsetType(OffsetType offsetType) {
            this.offsetType = offsetType;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    public enum OffsetType {
        NONE,
        XZ,
        XYZ
    }

    /** A block with one value for each of its properties; asks its block for everything. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private final StateDefinition<Block, BlockState> definition;
        private FluidState fluidState;
        private Boolean solid;

        @SuppressWarnings("unchecked")
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
            this.owner = owner;
            this.values = values;
            this.definition = definition;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public Collection<Property<?>> getProperties() {
            return values.keySet();
        }

        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            return (T) v;
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
            return Optional.ofNullable((T) values.get(property));
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            Comparable<?> old = values.get(property);
            if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
            if (!property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            }
            if (old.equals(value)) return asState();
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(property, value);
            return definition.state(next);
        }

        public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
            return hasProperty(property) ? setValue(property, value) : asState();
        }

        public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
            java.util.List<T> all = property.getPossibleValues();
            int i = all.indexOf(getValue(property));
            return setValue(property, all.get((i + 1) % all.size()));
        }

        // ---- identity ----

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return owner.builtInRegistryHolder().is(tag);
        }

        public boolean is(net.minecraft.core.HolderSet<Block> blocks) {
            return blocks.contains(owner.builtInRegistryHolder());
        }

        public boolean is(net.minecraft.core.Holder<Block> block) {
            return block.value() == owner;
        }

        public boolean isAir() {
            return owner.properties.isAir;
        }

        public FluidState getFluidState() {
            if (fluidState == null) fluidState = owner.getFluidState(asState());
            return fluidState;
        }

        public boolean hasBlockEntity() {
            return owner instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public SoundType getSoundType() {
            return owner.soundType;
        }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return owner.properties.mapColor.apply(asState());
        }

        public int getLightEmission() {
            return owner.properties.lightEmission.applyAsInt(asState());
        }

        public int getLightEmission(BlockGetter level, BlockPos pos) {
            return getLightEmission();
        }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }

        public boolean requiresCorrectToolForDrops() {
            return owner.properties.requiresCorrectToolForDrops;
        }

        public PushReaction getPistonPushReaction() {
            return owner.properties.pushReaction;
        }

        public NoteBlockInstrument instrument() {
            return owner.properties.instrument;
        }

        public boolean ignitedByLava() {
            return owner.properties.ignitedByLava;
        }

        public boolean liquid() {
            return owner.properties.liquid;
        }

        public boolean canBeReplaced() {
            return owner.properties.replaceable;
        }

        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
            return owner.canBeReplaced(asState(), context);
        }

        public boolean canOcclude() {
            return owner.properties.canOcclude;
        }

        /** Solid blocks stop movement (cobwebs never do). */
        public boolean blocksMotion() {
            // Vanilla also makes bamboo saplings never block motion. Here only cobwebs are
            // excluded.
            return owner != net.minecraft.world.level.block.Blocks.COBWEB && isSolid();
        }

        /** Solid: forced, or the collision shape's bounds are big (mean side at least 0.73) or a full block high. */
        public boolean isSolid() {
            if (solid == null) solid = computeSolid();
            return solid;
        }

        private boolean computeSolid() {
            if (owner.properties.forceSolidOn) return true;
            if (owner.properties.forceSolidOff) return false;
            if (!owner.hasCollision) return false;
            VoxelShape shape = getCollisionShape(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            if (shape.isEmpty()) return false;
            net.minecraft.world.phys.AABB b = shape.bounds();
            return b.getSize() >= 0.7291666666666666 || b.getYsize() >= 1.0;
        }

        public boolean isSolidRender() {
            return canOcclude() && isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            return owner.hasCollision && getCollisionShape(level, pos).isFullBlock();
        }

        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            // Stand-in: a face is sturdy when the support shape is a full cube.
            return owner.getBlockSupportShape(asState(), level, pos).isFullBlock();
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            return owner.properties.isRedstoneConductor.test(asState(), level, pos);
        }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            return owner.properties.isSuffocating.test(asState(), level, pos);
        }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
            return owner.properties.isViewBlocking.test(asState(), level, pos);
        }

        public boolean emissiveRendering(BlockGetter level, BlockPos pos) {
            return owner.properties.emissiveRendering.test(asState(), level, pos);
        }

        public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
            return owner.properties.isValidSpawn.test(asState(), level, pos, type);
        }

        public boolean propagatesSkylightDown() {
            return owner.propagatesSkylightDown(asState());
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(asState());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getVisualShape(asState(), level, pos, context);
        }

        public Vec3 getOffset(BlockPos pos) {
            OffsetType type = owner.properties.offsetType;
            if (type == OffsetType.NONE) return Vec3.ZERO;
            // The stub's hash takes in the Y coordinate, so offsets here do not match the game's,
            // whose hash uses only X and Z.
            long seed = pos.asLong() * 3129871L ^ (long) pos.getZ() * 116129781L ^ (long) pos.getY();
            seed = seed * seed * 42317861L + seed * 11L;
            double x = (((seed >> 16) & 15L) / 15.0F - 0.5) * 0.5;
            double z = (((seed >> 24) & 15L) / 15.0F - 0.5) * 0.5;
            double y = type == OffsetType.XYZ ? (((seed >> 20) & 15L) / 15.0F - 1.0) * 0.2 : 0.0;
            return new Vec3(x, y, z);
        }

        public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
            // Returns the block's sound field directly. NeoForge instead asks the block with this
            // state, level, position and entity, so a block that overrides its sound type is
            // ignored here.
            return owner.soundType;
        }

        public int getFlammability(BlockGetter level, BlockPos pos, Direction face) {
            return owner.getFlammability(asState(), level, pos, face);
        }

        public int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction face) {
            return owner.getFireSpreadSpeed(asState(), level, pos, face);
        }

        /** NeoForge: experience dropped when the block is broken. */
        public int getExpDrop(net.minecraft.world.level.LevelAccessor level, BlockPos pos,
                              net.minecraft.world.level.block.entity.BlockEntity blockEntity, Entity breaker, ItemStack tool) {
            return owner.getExpDrop(asState(), level, pos, blockEntity, breaker, tool);
        }

        public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
            return getFlammability(level, pos, face) > 0;
        }

        /** Enchanting power of a bookshelf-like block (1 for the vanilla power providers). */
        public float getEnchantPowerBonus(LevelReader level, BlockPos pos) {
            return owner.getEnchantPowerBonus(asState(), level, pos);
        }

        /** Whether an entity can stand on top of this block (a full collision top face). */
        public boolean entityCanStandOn(BlockGetter level, BlockPos pos, Entity entity) {
            return isFaceSturdy(level, pos, Direction.UP);
        }

        /** The state a tool action turns this into, or null (NeoForge's BlockToolModificationEvent may change it). */
        public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context,
                                               net.neoforged.neoforge.common.ItemAbility ability, boolean simulate) {
            BlockState own = owner.getToolModifiedState(asState(), context, ability, simulate);
            var event = new net.neoforged.neoforge.event.level.BlockEvent.BlockToolModificationEvent(asState(), context, ability, simulate);
            event.setFinalState(own);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event);
            return event.isCanceled() ? null : event.getFinalState();
        }

        public float getFriction(LevelReader level, BlockPos pos, Entity entity) {
            return owner.getFriction();
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public boolean isPathfindable(PathComputationType type) {
            return owner.isPathfindable(asState(), type);
        }

        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
            return owner.getCloneItemStack(level, pos, asState(), includeData);
        }

        public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
            return owner.canEntityDestroy(asState(), level, pos, entity);
        }

        /** NeoForge: which way a bubble column above this block pushes. */
        public net.neoforged.neoforge.common.enums.BubbleColumnDirection getBubbleColumnDirection() {
            return owner.getBubbleColumnDirection(asState());
        }

        // ---- callbacks reached by the level and entities ----

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction,
                                      BlockPos neighborPos, BlockState neighborState, RandomSource random) {
            return owner.updateShape(asState(), level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner.affectNeighborsAfterRemoval(asState(), level, pos, movedByPiston);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
            owner.entityInside(asState(), level, pos, entity, effectApplier, isPrecise);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public void attack(Level level, BlockPos pos, Player player) {
            owner.attack(asState(), level, pos, player);
        }

        public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
            owner.onProjectileHit(level, state, hit, projectile);
        }

        public void onExplosionHit(ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> drops) {
            owner.onExplosionHit(asState(), level, pos, explosion, drops);
        }

        public void spawnAfterBreak(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
            owner.spawnAfterBreak(asState(), level, pos, tool, dropExperience);
        }

        public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) {
            return owner.mirror(asState(), mirror);
        }

        public Item asItemOrAir() {
            return owner.asItem();
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(owner.toString());
            if (!values.isEmpty()) {
                b.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    b.append(e.getKey().getName()).append('=').append(e.getValue());
                }
                b.append(']');
            }
            return b.toString();
        }
    }
}
