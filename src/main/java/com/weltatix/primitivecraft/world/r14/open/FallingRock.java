/*
 * Drops rocks from ledges where goats stand onto players below, in two stages. The server tick
 * hook launches each queued rock whose due tick has passed. Every CHECK_TICKS ticks it also scans
 * overworld players in ROCKFALL biomes for goats on ledges above them. A successful roll calls
 * loosen, which plays warning dust and sound and queues a rock TELL_TICKS later. fall then spawns
 * the rock on an arc, and on impact it damages any entity it hits, drops gravel or flint, and
 * removes itself.
 */
package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The rockfall: in tagged biomes, goats standing on a ledge above a player
 * occasionally knock a stone loose. The rock is a thrown item that hurts on
 * contact and breaks into a drop when it lands.
 */
public class FallingRock extends ThrowableItemProjectile {
	public static final String ID = "falling_rock";

	public static final float DAMAGE = 3.0F;

	public static final int CHECK_TICKS = 40;
	public static final int MIN_ABOVE = 5;
	public static final int REACH = 10;
	public static final int CHANCE_PERCENT = 12;

	public static final int TELL_TICKS = 16;

	public static final TagKey<Biome> ROCKFALL = TagKey.create(Registries.BIOME, PrimitiveCraft.id("r14_rockfall"));

	/**
	 * A queued rock: the level it falls in, its start and aim points, and the game tick at which
	 * it launches.
	 */
	private record Pending(ServerLevel level, Vec3 from, Vec3 aim, long at) {}

	/**
	 * Static, so one list serves every level; loosen adds entries and onServerTick removes them
	 * once due.
	 */
	private static final List<Pending> PENDING = new ArrayList<>();

	public FallingRock(EntityType<? extends FallingRock> type, Level level) {
		super(type, level);
	}

	public FallingRock(Level level, double x, double y, double z) {
		super(ModR14Open.FALLING_ROCK.get(), x, y, z, level, new ItemStack(Items.COBBLESTONE));
	}

	@Override
	protected Item getDefaultItem() {
		return Items.COBBLESTONE;
	}

	@Override
	protected double getDefaultGravity() {
		// Per-tick gravity; fall also uses it to work out flight time and the small upward start
		// speed.
		return 0.05;
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		if (level() instanceof ServerLevel server) {
			Entity target = hit.getEntity();
			// Damage is applied only on the server, using the falling-stalactite source with this
			// rock as the cause.
			target.hurtServer(server, damageSources().fallingStalactite(this), DAMAGE);
		}
	}

	@Override
	protected void onHit(HitResult hit) {
		super.onHit(hit);
		if (level() instanceof ServerLevel server) {
			server.playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
			// Most rocks crack into gravel; one in four leaves flint.
			ItemStack drop = random.nextInt(4) == 0 ? new ItemStack(Items.FLINT) : new ItemStack(Items.GRAVEL);
			server.addFreshEntity(new ItemEntity(server, getX(), getY() + 0.1, getZ(), drop));
			// Status 3 reaches clients, where handleEntityEvent turns it into the break particles.
			server.broadcastEntityEvent(this, (byte) 3);
			discard();
		}
	}

	@Override
	public void handleEntityEvent(byte id) {
		// Other status ids are ignored and not passed to the superclass.
		if (id == 3) {
			ItemParticleOption particle = new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(getItem()));
			for (int i = 0; i < 8; i++) {
				level().addParticle(particle, getX(), getY(), getZ(), 0.0, 0.0, 0.0);
			}
		}
	}

	/** Shakes a rock loose at {@code from}: dust and sound now, the rock itself after {@link #TELL_TICKS}. */
	public static void loosen(ServerLevel level, Vec3 from, Vec3 target, RandomSource random) {
		level.playSound(null, BlockPos.containing(from), SoundEvents.GRAVEL_BREAK, SoundSource.BLOCKS, 1.2F, 0.7F);
		level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.GRAVEL.defaultBlockState()),
				from.x, from.y - 0.2, from.z, 8, 0.3, 0.1, 0.3, 0.0);
		// Shifts the aim by up to 1.5 blocks either way on x and z, so rocks land near the player
		// rather than exactly on them.
		Vec3 aim = target.add((random.nextDouble() - 0.5) * 3.0, 0.0, (random.nextDouble() - 0.5) * 3.0);
		PENDING.add(new Pending(level, from, aim, level.getGameTime() + TELL_TICKS));
	}

	/** Launch a rock arcing from {@code from} to {@code aim}. */
	public static FallingRock fall(ServerLevel level, Vec3 from, Vec3 aim) {
		FallingRock rock = new FallingRock(level, from.x, from.y, from.z);
		double fall = Math.max(1.0, from.y - aim.y);
		// Ticks needed to fall the height under constant gravity, with the height at least one
		// block: from 10 above the aim, sqrt(2*10/0.05) = 20 ticks, so horizontal speed is the x
		// and z gap divided by 20.
		double time = Math.sqrt(2.0 * fall / rock.getDefaultGravity());
		// The vertical start is an upward nudge of one tick of gravity, not a computed velocity.
		rock.setDeltaMovement((aim.x - from.x) / time, rock.getDefaultGravity(), (aim.z - from.z) / time);
		level.addFreshEntity(rock);
		return rock;
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		// Pending entries are timed against the overworld clock, whatever level they belong to.
		ServerLevel level = event.getServer().overworld();
		long now = level.getGameTime();

		// Walks backwards so that removing by index does not skip the next entry.
		for (int i = PENDING.size() - 1; i >= 0; i--) {
			Pending p = PENDING.get(i);
			if (now >= p.at()) {
				PENDING.remove(i);
				fall(p.level(), p.from(), p.aim());
			}
		}

		// Launches above run every tick; the goat scan runs only on multiples of CHECK_TICKS and
		// while rockfall is enabled.
		if (now % CHECK_TICKS != 0 || !ModR14Open.ROCKFALL.getAsBoolean()) {
			return;
		}
		RandomSource random = level.getRandom();
		for (ServerPlayer player : level.players()) {
			if (player.isSpectator() || player.isCreative()) {
				continue;
			}
			if (!level.getBiome(player.blockPosition()).is(ROCKFALL)) {
				continue;
			}
			// The box reaches REACH blocks sideways and 24 up and down; a goat must also stand at
			// least MIN_ABOVE blocks above the player's feet.
			List<Goat> goats = level.getEntitiesOfClass(Goat.class,
					new AABB(player.blockPosition()).inflate(REACH, 24, REACH),
					g -> g.isAlive() && g.getY() - player.getY() >= MIN_ABOVE);
			for (Goat goat : goats) {
				// Each goat rolls separately; the first that passes and stands on a ledge loosens
				// a rock, so a player gets at most one per scan.
				if (random.nextInt(100) < CHANCE_PERCENT && onLedge(level, goat)) {
					loosen(level, goat.position(), player.position(), random);
					break;
				}
			}
		}
	}

	/** A goat on a ledge: stone, terracotta or gravel underfoot with a three-block drop beside it. */
	static boolean onLedge(ServerLevel level, LivingEntity goat) {
		BlockPos feet = goat.blockPosition();
		if (!level.getBlockState(feet.below()).is(BlockTags.BASE_STONE_OVERWORLD)
				&& !level.getBlockState(feet.below()).is(BlockTags.TERRACOTTA)
				&& !level.getBlockState(feet.below()).is(Blocks.GRAVEL)) {
			return false;
		}
		// One side must have that cell and the two below it all air, a drop of at least three
		// blocks.
		for (BlockPos side : List.of(feet.north(), feet.south(), feet.east(), feet.west())) {
			if (level.getBlockState(side).isAir() && level.getBlockState(side.below()).isAir()
					&& level.getBlockState(side.below(2)).isAir()) {
				return true;
			}
		}
		return false;
	}
}
