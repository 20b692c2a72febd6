// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

/** Plain entity: position, rotation, motion, box, synched data; moves through full-cube blocks' faces, not into them. */
public abstract class Entity {
    protected static final AtomicInteger ENTITY_COUNTER = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    public boolean needsSync;
    protected UUID uuid;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public boolean hurtMarked;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public float moveDist;
    public double fallDistance;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    protected boolean firstTick = true;
    private boolean noGravity, invulnerable, silent, glowing, shiftKeyDown, sprinting, swimming;
    private Component customName;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private int portalCooldown;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    /** NeoForge: while non-null, spawnAtLocation collects the drops here instead of adding them (LivingDropsEvent). */
    protected java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.random = RandomSource.create();
        this.uuid = Mth.createInsecureUUID(this.random);
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    // ---- identity
    public EntityType<?> getType() {
        return this.type;
    }

    public Holder<EntityType<?>> typeHolder() {
        return this.type.builtInRegistryHolder();
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return this.type.is(tag);
    }

    public boolean is(EntityType<?> type) {
        return this.type == type;
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    public Set<String> entityTags() {
        return this.tags;
    }

    public boolean addTag(String tag) {
        // Adds any number of tags, while Minecraft refuses a new tag once an entity already holds
        // 1024.
        return this.tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return this.tags.remove(tag);
    }

    // ---- position
    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getX(double scale) {
        return this.position.x + this.getBbWidth() * scale;
    }

    public double getY(double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return this.position.z + this.getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return this.getX((2.0 * this.random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return this.getY(this.random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return this.getZ((2.0 * this.random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return this.blockPosition.getX();
    }

    public int getBlockY() {
        return this.blockPosition.getY();
    }

    public int getBlockZ() {
        return this.blockPosition.getZ();
    }

    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(this.blockPosition);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(this.getX(), this.getY() - 0.2, this.getZ());
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(this.getX(), this.getBoundingBox().minY - 0.5000001, this.getZ());
    }

    public BlockState getBlockStateOn() {
        return this.level.getBlockState(this.getOnPos());
    }

    public final void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
        this.bb = this.makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        this.xo = this.xOld = this.getX();
        this.yo = this.yOld = this.getY();
        this.zo = this.zOld = this.getZ();
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        this.setPos(x, y, z);
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.setOldPosAndRot();
    }

    public void snapTo(double x, double y, double z) {
        this.snapTo(x, y, z, this.yRot, this.xRot);
    }

    public void snapTo(Vec3 pos) {
        this.snapTo(pos.x, pos.y, pos.z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        this.snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        this.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.snapTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        // Moves the entity on either side and leaves its passengers where they are, while
        // Minecraft's teleportTo acts only on a server level and carries the passengers along.
        this.snapTo(x, y, z);
    }

    /** Teleports within the level (other levels are not rebuilt: the entity stays in its own). */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera) {
        double nx = relatives.contains(Relative.X) ? this.getX() + x : x;
        double ny = relatives.contains(Relative.Y) ? this.getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? this.getZ() + z : z;
        float ny2 = relatives.contains(Relative.Y_ROT) ? this.getYRot() + yRot : yRot;
        float nx2 = relatives.contains(Relative.X_ROT) ? this.getXRot() + xRot : xRot;
        this.snapTo(nx, ny, nz, ny2, nx2);
        this.setYHeadRot(ny2);
        return true;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(this.distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return this.distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x, dy = this.getY() - y, dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Entity other, double distance) {
        return this.distanceToSqr(other) < distance * distance;
    }

    public boolean closerThan(Entity other, double horizontal, double vertical) {
        double dx = other.getX() - this.getX(), dy = other.getY() - this.getY(), dz = other.getZ() - this.getZ();
        return dx * dx + dz * dz < horizontal * horizontal && dy * dy < vertical * vertical;
    }

    // ---- rotation
    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return this.xRot;
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? this.xRot : Mth.lerp(partialTick, this.xRotO, this.xRot);
    }

    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? this.yRot : Mth.rotLerp(partialTick, this.yRotO, this.yRot);
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            // wrapped first, so a pitch a turn helper left at 352 is -8, not straight down
            this.xRot = Mth.clamp(Mth.wrapDegrees(xRot), -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getVisualRotationYInDegrees() {
        return this.getYRot();
    }

    public Direction getDirection() {
        return Direction.fromYRot(this.getYRot());
    }

    public Vec3 getLookAngle() {
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current pitch and yaw are used, while Minecraft
        // interpolates them from the previous tick's values.
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float xr = xRot * Mth.DEG_TO_RAD, yr = -yRot * Mth.DEG_TO_RAD;
        double cy = Math.cos(yr), sy = Math.sin(yr), cx = Math.cos(xr), sx = Math.sin(xr);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        // The anchor is ignored and the aim always starts at the eyes, while Minecraft starts it
        // at the feet or the eyes as the anchor says.
        Vec3 from = this.getEyePosition();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        this.setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, h) * Mth.RAD_TO_DEG))));
        this.setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F));
        this.setYHeadRot(this.getYRot());
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    // ---- motion
    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
    }

    public void push(Vec3 v) {
        this.push(v.x, v.y, v.z);
    }

    public void push(Entity other) {
        if (this.isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) {
            return;
        }
        double dx = other.getX() - this.getX(), dz = other.getZ() - this.getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx /= d;
            dz /= d;
            double f = Math.min(1.0, 1.0 / d) * 0.05;
            dx *= f;
            dz *= f;
            if (!this.isVehicle() && this.isPushable()) {
                this.push(-dx, 0.0, -dz);
            }
            if (!other.isVehicle() && other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false in this stub, while Minecraft compares scoreboard teams, so two entities on
        // one team count as allied there.
        return false;
    }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) {
            return;
        }
        Vec3 in = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(this.getYRot() * Mth.DEG_TO_RAD), c = Mth.cos(this.getYRot() * Mth.DEG_TO_RAD);
        this.setDeltaMovement(this.getDeltaMovement().add(in.x * c - in.z * s, in.y, in.z * c + in.x * s));
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double g = this.getGravity();
        if (g != 0.0) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -g, 0.0));
        }
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // The landing tick's drop counts too.
        if (!this.isInWater() && y < 0.0) {
            this.fallDistance -= y;
        }
        if (onGround) {
            if (this.fallDistance > 0.0) {
                // the block landed on decides what the fall costs
                state.getBlock().fallOn(this.level, state, pos, this, this.fallDistance);
            }
            this.resetFallDistance();
        }
    }

    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        this.resetFallDistance();
        this.stuckSpeedMultiplier = speedMultiplier;
    }

    /** Moves by the given offset; full-cube blocks stop the box on each axis. */
    public void move(MoverType type, Vec3 movement) {
        if (this.noPhysics) {
            this.setPos(this.getX() + movement.x, this.getY() + movement.y, this.getZ() + movement.z);
            return;
        }
        if (this.stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(this.stuckSpeedMultiplier);
            this.stuckSpeedMultiplier = Vec3.ZERO;
            this.setDeltaMovement(Vec3.ZERO);
        }
        // Only block collision shapes are tested, while Minecraft also stops at the world border
        // and at entities with hard hulls. Minecraft moves on Y first, then X before Z only when
        // the X move is at least as long; this stub always goes Y, X, Z.
        AABB box = this.getBoundingBox();
        double dy = this.collideAxis(box, 1, movement.y);
        box = box.move(0.0, dy, 0.0);
        double dx = this.collideAxis(box, 0, movement.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = this.collideAxis(box, 2, movement.z);
        box = box.move(0.0, 0.0, dz);
        boolean blockedH = dx != movement.x || dz != movement.z;
        boolean landed = movement.y < 0.0 && dy != movement.y;
        if (blockedH && (this.onGround || landed) && this.maxUpStep() > 0.0F) {
            // step up: retry the horizontal move from a raised box
            AABB up = this.getBoundingBox();
            double sy = this.collideAxis(up, 1, this.maxUpStep());
            up = up.move(0.0, sy, 0.0);
            double sx = this.collideAxis(up, 0, movement.x);
            up = up.move(sx, 0.0, 0.0);
            double sz = this.collideAxis(up, 2, movement.z);
            up = up.move(0.0, 0.0, sz);
            double down = this.collideAxis(up, 1, -sy + Math.min(0.0, movement.y));
            up = up.move(0.0, down, 0.0);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                box = up;
                dx = sx;
                dz = sz;
                dy = sy + down;
                blockedH = dx != movement.x || dz != movement.z;
            }
        }
        double oldX = this.getX(), oldZ = this.getZ();
        this.setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        this.moveDist += (float) (Math.sqrt((this.getX() - oldX) * (this.getX() - oldX) + (this.getZ() - oldZ) * (this.getZ() - oldZ)) * 0.6);
        this.horizontalCollision = blockedH;
        this.verticalCollision = dy != movement.y;
        this.onGround = movement.y < 0.0 && dy != movement.y;
        this.checkFallDamage(dy, this.onGround, this.getBlockStateOn(), this.getOnPos());
        this.checkInsideBlocks();
        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(dx != movement.x ? 0.0 : v.x, this.verticalCollision ? 0.0 : v.y, dz != movement.z ? 0.0 : v.z);
    }

    private double collideAxis(AABB box, int axis, double d) {
        if (d == 0.0 || this.level == null) {
            return d;
        }
        Direction.Axis along = Direction.Axis.values()[axis];
        AABB swept = box.expandTowards(along.choose(d, 0.0, 0.0), along.choose(0.0, d, 0.0), along.choose(0.0, 0.0, d));
        int x0 = Mth.floor(swept.minX + 1.0E-7), x1 = Mth.floor(swept.maxX - 1.0E-7);
        // one block lower too: a fence or wall stands half a block into the cell above it
        int y0 = Mth.floor(swept.minY + 1.0E-7) - 1, y1 = Mth.floor(swept.maxY - 1.0E-7);
        int z0 = Mth.floor(swept.minZ + 1.0E-7), z1 = Mth.floor(swept.maxZ - 1.0E-7);
        double boxMin = box.min(along), boxMax = box.max(along);
        double result = d;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        net.minecraft.world.phys.shapes.CollisionContext context = net.minecraft.world.phys.shapes.CollisionContext.of(this);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = this.level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    // The block's collision boxes: those that overlap the box across the move stop it at their face.
                    for (AABB part : state.getCollisionShape(this.level, pos, context).toAabbs()) {
                        if (axis != 0 && (part.maxX + x <= box.minX + 1.0E-7 || part.minX + x >= box.maxX - 1.0E-7)
                                || axis != 1 && (part.maxY + y <= box.minY + 1.0E-7 || part.minY + y >= box.maxY - 1.0E-7)
                                || axis != 2 && (part.maxZ + z <= box.minZ + 1.0E-7 || part.minZ + z >= box.maxZ - 1.0E-7)) {
                            continue;
                        }
                        int offset = along.choose(x, y, z);
                        double partMin = part.min(along) + offset, partMax = part.max(along) + offset;
                        if (d > 0 && partMin >= boxMax - 1.0E-7) {
                            result = Math.min(result, partMin - boxMax);
                        } else if (d < 0 && partMax <= boxMin + 1.0E-7) {
                            result = Math.max(result, partMax - boxMin);
                        }
                    }
                }
            }
        }
        return d > 0 ? Math.max(0.0, result) : Math.min(0.0, result);
    }

    private boolean isSolidCube(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        return !state.isAir() && state.isCollisionShapeFullBlock(this.level, pos);
    }

    // ---- box and size
    public AABB getBoundingBox() {
        if (this.bb == null) {
            this.bb = this.makeBoundingBox();
        }
        return this.bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return this.dimensions.makeBoundingBox(this.position);
    }

    public AABB getBoundingBoxForCulling() {
        return this.getBoundingBox();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = this.getDimensions(this.getPose());
        this.eyeHeight = this.dimensions.eyeHeight();
        this.bb = this.makeBoundingBox();
    }

    public float getBbWidth() {
        return this.dimensions.width();
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    public final float getEyeHeight() {
        return this.eyeHeight;
    }

    public float getEyeHeight(Pose pose) {
        return this.getDimensions(pose).eyeHeight();
    }

    public double getEyeY() {
        return this.getY() + this.eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored, while Minecraft lerps from the previous tick's position.
        return this.getEyePosition();
    }

    /** Where a passenger sits: this entity's position plus its passenger attachment point (turned with it). */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return this.position().add(this.getPassengerAttachmentPoint(passenger, this.getDimensions(this.getPose()), 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        int index = Math.max(0, this.passengers.indexOf(passenger));
        return dimensions.attachments().get(EntityAttachment.PASSENGER, index, this.getYRot());
    }

    public Pose getPose() {
        // Always STANDING, and setPose below drops its argument, while Minecraft keeps the pose in
        // synched data and can switch it to crouching, sleeping and the rest.
        return Pose.STANDING;
    }

    public void setPose(Pose pose) {
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double size = this.getBoundingBox().getSize() * 64.0;
        return distance < size * size;
    }

    // ---- ticking
    public void tick() {
        this.baseTick();
    }

    public void baseTick() {
        // Only the old position, the water state and two countdowns are handled here. Minecraft's
        // baseTick also hurts a burning entity once a second, handles lava, the void below the
        // world and portal travel, and burns out fire four ticks at a time for fire-immune types.
        this.setOldPosAndRot();
        this.updateInWaterState();
        if (this.remainingFireTicks > 0) {
            this.remainingFireTicks--;
        }
        if (this.portalCooldown > 0) {
            this.portalCooldown--;
        }
        this.firstTick = false;
    }

    /** Touching water: a water block whose surface reaches the (slightly shrunk) box's feet. */
    protected void updateInWaterState() {
        // No water current pushes the entity and no lava height is tracked, while Minecraft pushes
        // the entity along flowing water at this step.
        this.wasTouchingWater = this.fluidDepth(FluidTags.WATER) >= 0.0;
        if (this.wasTouchingWater) {
            this.resetFallDistance();
            this.clearFire();
        }
    }

    public void rideTick() {
        this.setDeltaMovement(Vec3.ZERO);
        this.tick();
        if (this.vehicle != null) {
            this.vehicle.positionRider(this);
        }
    }

    protected void positionRider(Entity passenger) {
        Vec3 p = this.getPassengerRidingPosition(passenger);
        passenger.setPos(p.x, p.y, p.z);
    }

    // ---- water and fire
    public boolean isInWater() {
        return this.wasTouchingWater;
    }

    /** In water with the eyes (a ninth of a block below the eye line) under its surface. */
    public boolean isUnderWater() {
        if (!this.isInWater()) {
            return false;
        }
        double eye = this.getEyeY() - 0.11111111F;
        BlockPos pos = BlockPos.containing(this.getX(), eye, this.getZ());
        FluidState fluid = this.level.getFluidState(pos);
        return fluid.is(FluidTags.WATER) && pos.getY() + fluid.getHeight(this.level, pos) > eye;
    }

    public boolean isInWaterOrRain() {
        return this.isInWater() || this.level.isRainingAt(this.blockPosition);
    }

    public boolean isInLava() {
        // Looks only at the block at the entity's position, while Minecraft counts lava anywhere
        // in the bounding box.
        return this.level.getFluidState(this.blockPosition).is(FluidTags.LAVA);
    }

    public boolean isInLiquid() {
        return this.isInWater() || this.isInLava();
    }

    public boolean isEyeInFluid(TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        // Tests only the fluid type in the eye's block, while Minecraft also requires the fluid
        // surface to reach above the eye.
        return this.level.getFluidState(BlockPos.containing(this.getX(), this.getEyeY(), this.getZ())).is(fluid);
    }

    /** How deep the (slightly shrunk) box's feet are below the surface of that fluid, 0 when out of it. */
    public double getFluidHeight(TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        return Math.max(0.0, this.fluidDepth(fluid));
    }

    /**
     * The largest depth of the (slightly shrunk) box's feet below the surface of that fluid, over the cells of the
     * box whose fluid surface reaches the feet (0 when level with them), or -1 when there is none.
     */
    private double fluidDepth(TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        AABB box = this.getBoundingBox().deflate(0.001);
        double depth = -1.0;
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.ceil(box.maxX) - 1, Mth.ceil(box.maxY) - 1, Mth.ceil(box.maxZ) - 1)) {
            FluidState state = this.level.getFluidState(pos);
            if (state.is(fluid)) {
                double top = pos.getY() + state.getHeight(this.level, pos);
                if (top >= box.minY) {
                    depth = Math.max(depth, top - box.minY);
                }
            }
        }
        return depth;
    }

    public boolean isInWall() {
        // Checks the single block at the eyes for a full collision cube, while Minecraft tests a
        // small box around the eyes against blocks that suffocate.
        return !this.noPhysics && this.isSolidCube(BlockPos.containing(this.getX(), this.getEyeY(), this.getZ()));
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0 && !this.fireImmune();
    }

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        this.igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (this.remainingFireTicks < ticks) {
            this.remainingFireTicks = ticks;
        }
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public int getTicksFrozen() {
        return this.ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFreezing() {
        return this.ticksFrozen > 0;
    }

    public boolean canFreeze() {
        // Always true in this stub, while Minecraft returns false for types in the freeze-immune
        // entity type tag.
        return true;
    }

    public int getAirSupply() {
        return this.airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // ---- flags
    public boolean isSilent() {
        return this.silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Only removal and the invulnerable flag (waived for creative players) count here.
        // Minecraft also lets damage tagged as bypassing invulnerability through, makes
        // fire-immune types immune to fire damage and makes types in the fall-immune tag immune to
        // falls.
        return this.isRemoved() || this.invulnerable && !(source.getEntity() instanceof Player p && p.isCreative());
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        boolean base = this.isInvulnerableToBase(source);
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, base)).isInvulnerable();
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSteppingCarefully() {
        return this.isShiftKeyDown();
    }

    public boolean isDiscrete() {
        return this.isShiftKeyDown();
    }

    public boolean isCrouching() {
        // Follows the shift key here, while Minecraft checks for the crouching pose.
        return this.isShiftKeyDown();
    }

    public boolean isSprinting() {
        return this.sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return this.swimming;
    }

    public boolean isCurrentlyGlowing() {
        return this.glowing;
    }

    public boolean isInvisible() {
        // Always false in this stub, while Minecraft reads the invisibility shared flag.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean canBeHitByProjectile() {
        return this.isAlive() && this.isPickable();
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean canSpawnSprintParticle() {
        return this.isSprinting() && !this.isInWater();
    }

    public boolean isEffectiveAi() {
        return this.level != null && !this.level.isClientSide();
    }

    public boolean isLocalInstanceAuthoritative() {
        return !this.level.isClientSide();
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public boolean shouldBeSaved() {
        return !this.isRemoved() && !this.isPassenger();
    }

    public float getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
            FluidState fluid, float resistance) {
        return resistance;
    }

    public float getLightLevelDependentMagicValue() {
        // Gives the raw sky light over 15, a straight line that ignores block light. Minecraft
        // takes the brighter of sky and block light at that spot and maps it through the
        // dimension's ambient light curve.
        return this.level.getBrightness(net.minecraft.world.level.LightLayer.SKY, this.blockPosition) / 15.0F;
    }

    // ---- names
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public Component getName() {
        return this.customName != null ? this.customName : this.getTypeName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        // Returns the bare name, while Minecraft adds team formatting and a hover event showing
        // the entity.
        return this.getName();
    }

    // ---- interaction and damage
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return this.interact(player, hand);
    }

    public void handleEntityEvent(byte event) {
    }

    public boolean hurtOrSimulate(DamageSource source, float amount) {
        return this.level instanceof ServerLevel server && this.hurtServer(server, source, amount);
    }

    public void kill(ServerLevel level) {
        // No die game event is sent, while Minecraft's kill also emits one.
        this.remove(RemovalReason.KILLED);
    }

    public boolean killedEntity(ServerLevel level, LivingEntity killed, DamageSource source) {
        return true;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return this.spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        if (this.capturedDrops != null) {
            this.capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return this.spawnAtLocation(level, new ItemStack(item));
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (sound != null && !this.isSilent()) {
            this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
        }
    }

    public void playSound(SoundEvent sound) {
        this.playSound(sound, 1.0F, 1.0F);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /**
     * Plays nothing in this stub, while Minecraft plays the step sound of the block walked on.
     */
    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    protected SoundEvent getSwimSound() {
        // Null in this stub, so playSound skips it. Minecraft returns the generic swim sound here,
        // and the generic splash sound from getSwimSplashSound.
        return null;
    }

    protected SoundEvent getSwimSplashSound() {
        return null;
    }

    /**
     * Both overloads drop the event, while Minecraft passes game events to nearby listeners such
     * as sculk sensors.
     */
    public void gameEvent(Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
    }

    public void gameEvent(Holder<net.minecraft.world.level.gameevent.GameEvent> event, Entity cause) {
    }

    // ---- riding
    public Entity getVehicle() {
        return this.vehicle;
    }

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    public List<Entity> getPassengers() {
        return List.copyOf(this.passengers);
    }

    public Entity getFirstPassenger() {
        return this.passengers.isEmpty() ? null : this.passengers.get(0);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasControllingPassenger() {
        return this.getControllingPassenger() != null;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return this.vehicle != null && this.vehicle == other.vehicle;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return this.passengers.isEmpty();
    }

    protected boolean canRide(Entity vehicle) {
        return !this.isShiftKeyDown();
    }

    public boolean startRiding(Entity vehicle) {
        return this.startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // sendEvent is ignored and no mount event is posted, while NeoForge posts a cancellable
        // one before the ride starts.
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (!force && (!this.canRide(vehicle) || !vehicle.canAddPassenger(this))) {
            return false;
        }
        if (this.isPassenger()) {
            this.stopRiding();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            Entity old = this.vehicle;
            this.vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(this.passengers)) {
            p.stopRiding();
        }
    }

    public Vec3 getLeashOffset() {
        return new Vec3(0.0, this.getEyeHeight(), this.getBbWidth() * 0.4F);
    }

    // ---- NeoForge multipart
    public boolean isMultipartEntity() {
        return false;
    }

    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    public ItemStack getPickResult() {
        return ItemStack.EMPTY;
    }

    // ---- removal
    public boolean isRemoved() {
        return this.removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return this.removalReason;
    }

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        // Every reason ejects the passengers and leaves the vehicle, while Minecraft leaves its
        // own vehicle only for reasons that destroy the entity.
        this.ejectPassengers();
        this.stopRiding();
        this.onRemoval(reason);
    }

    public void onRemoval(RemovalReason reason) {
    }

    public void onAddedToLevel() {
    }

    // ---- saving
    public void saveWithoutId(ValueOutput output) {
        // The keys and layout belong to this stub. Minecraft stores position, motion and rotation
        // as lists under Pos, Motion and Rotation and the UUID as an int array, so the data saved
        // here does not match its format.
        output.putDouble("X", this.getX());
        output.putDouble("Y", this.getY());
        output.putDouble("Z", this.getZ());
        output.putDouble("MotionX", this.deltaMovement.x);
        output.putDouble("MotionY", this.deltaMovement.y);
        output.putDouble("MotionZ", this.deltaMovement.z);
        output.putFloat("Yaw", this.yRot);
        output.putFloat("Pitch", this.xRot);
        output.putDouble("fall_distance", this.fallDistance);
        output.putInt("Fire", this.remainingFireTicks);
        output.putInt("Air", this.airSupply);
        output.putBoolean("OnGround", this.onGround);
        output.putBoolean("Invulnerable", this.invulnerable);
        output.putBoolean("Silent", this.silent);
        output.putBoolean("NoGravity", this.noGravity);
        output.putString("UUID", this.uuid.toString());
        if (!this.tags.isEmpty()) {
            output.putString("Tags", String.join(",", this.tags));
        }
        if (this.persistentData != null) {
            output.store("NeoForgeData", CompoundTag.CODEC, this.persistentData);
        }
        this.saveAttachments(output);
        this.addAdditionalSaveData(output);
    }

    public boolean save(ValueOutput output) {
        // Refuses every removed entity, while Minecraft still saves one removed as
        // UNLOADED_TO_CHUNK, the only reason whose save flag is true.
        if (this.isRemoved()) {
            return false;
        }
        output.putString("id", EntityType.getKey(this.type).toString());
        this.saveWithoutId(output);
        return true;
    }

    public boolean saveAsPassenger(ValueOutput output) {
        return this.save(output);
    }

    public void load(ValueInput input) {
        this.setPos(input.getDoubleOr("X", this.getX()), input.getDoubleOr("Y", this.getY()), input.getDoubleOr("Z", this.getZ()));
        this.setOldPosAndRot();
        this.setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        this.setYRot(input.getFloatOr("Yaw", 0.0F));
        this.setXRot(input.getFloatOr("Pitch", 0.0F));
        this.fallDistance = input.getDoubleOr("fall_distance", 0.0);
        this.remainingFireTicks = input.getIntOr("Fire", 0);
        this.airSupply = input.getIntOr("Air", this.getMaxAirSupply());
        this.onGround = input.getBooleanOr("OnGround", false);
        this.invulnerable = input.getBooleanOr("Invulnerable", false);
        this.silent = input.getBooleanOr("Silent", false);
        this.noGravity = input.getBooleanOr("NoGravity", false);
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) {
            this.uuid = UUID.fromString(id);
        }
        String savedTags = input.getStringOr("Tags", "");
        if (!savedTags.isEmpty()) {
            this.tags.addAll(java.util.List.of(savedTags.split(",")));
        }
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> this.persistentData = tag);
        this.loadAttachments(input);
        this.readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.getName().getString() + "'/" + this.id + ", x=" + this.getX()
                + ", y=" + this.getY() + ", z=" + this.getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        /**
         * Stored but given no getter, while Minecraft exposes it as shouldSave.
         */
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return this.destroy;
        }

    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL;
    }

    // ---- NeoForge data attachments (kept in a map; created from the type's default on first get)
    private final java.util.Map<AttachmentType<?>, Object> attachments = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) this.attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return this.getData(type.get());
    }

    public boolean hasData(AttachmentType<?> type) {
        return this.attachments.containsKey(type);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return this.hasData(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(AttachmentType<T> type) {
        return (T) this.attachments.get(type);
    }

    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return this.getExistingDataOrNull(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) this.attachments.put(type, data);
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return this.setData(type.get(), data);
    }

    // ---- NeoForge and client helpers
    public MobCategory getClassification(boolean forSpawnCount) {
        return this.type.getCategory();
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, this.xo, this.getX()), Mth.lerp(partialTick, this.yo, this.getY()),
                Mth.lerp(partialTick, this.zo, this.getZ()));
    }

    public Vec3 oldPosition() {
        return new Vec3(this.xOld, this.yOld, this.zOld);
    }

    public Vec3 getKnownMovement() {
        return this.getDeltaMovement();
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    /** The client's entity view distance scale (no options screen: 1). */
    public static double getViewScale() {
        return 1.0;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        // allowPassengers is ignored, while Minecraft lets a passenger use a portal when it is
        // true.
        return !this.isPassenger() && this.isAlive();
    }

    public boolean isFlapping() {
        return false;
    }

    /**
     * Does nothing in this stub, so swimming changes only through setSwimming. Minecraft sets the
     * swimming flag here from sprinting in water.
     */
    public void updateSwimming() {
    }

    protected void applyEffectsFromBlocks() {
    }

    /** Where the next step sound plays (distance walked); the stand-in keeps no walk distance. */
    protected float nextStep() {
        return 1.0F;
    }

    /** Called as a player comes within this entity's tracking range (and as it leaves); there is no client to send this to. */
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    /** NeoForge: the attachments that have a serializer are saved under their registry id. */
    @SuppressWarnings("unchecked")
    private void saveAttachments(ValueOutput output) {
        ValueOutput out = null;
        for (java.util.Map.Entry<AttachmentType<?>, Object> e : this.attachments.entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            net.minecraft.resources.Identifier id = net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializer() != null && id != null) {
                if (out == null) {
                    out = output.child("neoforge:attachments");
                }
                out.store(id.toString(), type.serializer().codec(), e.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadAttachments(ValueInput input) {
        input.child("neoforge:attachments").ifPresent(in -> {
            for (AttachmentType<?> type : net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES) {
                net.minecraft.resources.Identifier id = net.neoforged.neoforge.registries.NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
                if (type.serializer() != null && id != null) {
                    in.read(id.toString(), ((AttachmentType<Object>) type).serializer().codec())
                            .ifPresent(value -> this.attachments.put(type, value));
                }
            }
        });
    }

    /** Copies the data attachments to another entity (NeoForge does this when a mob converts). */
    void copyAttachmentsTo(Entity other) {
        other.attachments.putAll(this.attachments);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, Vec3 offset) {
        ItemEntity item = this.spawnAtLocation(level, stack, (float) offset.y);
        if (item != null) {
            item.setPos(this.getX() + offset.x, item.getY(), this.getZ() + offset.z);
        }
        return item;
    }

    /** Runs the block callbacks of the blocks the box is inside (entityInside), under the feet (stepOn). */
    protected void checkInsideBlocks() {
        if (!(this.level instanceof ServerLevel) || this.isRemoved()) {
            return;
        }
        AABB box = this.getBoundingBox().deflate(1.0E-5);
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.level.getBlockState(pos);
                    if (!state.isAir()) {
                        // NOOP drops whatever effects a block hands to the applier, such as
                        // setting the entity on fire or putting it out, while Minecraft collects
                        // those effects and applies them.
                        state.entityInside(this.level, pos, this, InsideBlockEffectApplier.NOOP, true);
                        if (this.isRemoved()) {
                            return;
                        }
                    }
                }
            }
        }
        if (this.onGround && !this.isSteppingCarefully()) {
            BlockPos below = this.getOnPos();
            BlockState state = this.level.getBlockState(below);
            if (!state.isAir()) {
                state.getBlock().stepOn(this.level, below, state, this);
            }
        }
    }

    /** Old entry point: hurts on the server (as hurtServer), does nothing on a client level. */
    @Deprecated
    public final boolean hurt(DamageSource source, float amount) {
        return this.hurtOrSimulate(source, amount);
    }

    /** A player's box touched this entity (items and arrows get picked up). */
    public void playerTouch(Player player) {
    }

    protected void reapplyPosition() {
        this.setPos(this.getX(), this.getY(), this.getZ());
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /** A data component this entity shows (sheep colour, wolf collar ...): none by default. */
    public <T> T get(DataComponentType<? extends T> type) {
        return null;
    }

    /** Applies a data component to this entity; false if this entity has no such component. */
    protected <T> boolean applyImplicitComponent(DataComponentType<T> type, T value) {
        return false;
    }

    /** How deep in a fluid an entity must be before it swims up (jumps) in it. */
    public double getFluidJumpThreshold() {
        return this.getEyeHeight() < 0.4 ? 0.0 : 0.4;
    }

    public float getViewXRot(float partialTick) {
        return this.getXRot(partialTick);
    }
}
