// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The client's copy of a level. Server and client are one process in the stand-in, so the client level shows the
 * server's level: blocks, biomes, light and entities are read from it, and its clocks and weather are copied from it
 * each client tick ({@link #sync()}). What the client adds is its own: particles go to the particle engine, sounds
 * are recorded and counted.
 */
public class ClientLevel extends Level {
    private final Level shown;
    private final Map<String, Integer> soundsPlayed = new LinkedHashMap<>();

    /** The client level showing the given (server) level. */
    public ClientLevel(Level shown) {
        super(shown.dimension(), shown.registryAccess(), shown.dimensionTypeRegistration(), true, 0L);
        this.shown = shown;
        sync();
    }

    /** Copies the shown level's clocks and weather, as the server's time and weather updates do. */
    public void sync() {
        setGameTime(shown.getGameTime());
        setDayTime(shown.getDayTime());
        setRainLevel(shown.getRainLevel(1.0F));
        // The shown level's thunder level is scaled by its rain level; unscale it.
        float rain = shown.getRainLevel(1.0F);
        setThunderLevel(rain > 0.0F ? shown.getThunderLevel(1.0F) / rain : 0.0F);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return shown.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return shown.getBlockEntity(pos);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return shown.getNoiseBiome(quartX, quartY, quartZ);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return shown.getHeight(type, x, z);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return shown.canSeeSky(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return shown.getBrightness(layer, pos);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        return shown.getEntities(except, box, predicate);
    }

    @Override
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        return shown.getEntities(test, predicate);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return shown.getAllEntities();
    }

    @Override
    public Entity getEntity(int id) {
        return shown.getEntity(id);
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return shown.getEntity(uuid);
    }

    @Override
    public List<? extends Player> players() {
        return shown.players();
    }

    // ---- what the client adds ----

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Every particle reaches the engine here. Minecraft drops those over 32 blocks from the
        // camera and thins them by the particle setting.
        Minecraft.getInstance().particleEngine.createParticle(this, particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, boolean decreased, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        // Here force and decreased are ignored. In Minecraft, force lifts the distance limit and
        // decreased thins the particle.
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed,
                                         double zSpeed) {
        // Handled here as a normal particle. In Minecraft it is shown whatever the particle
        // setting.
        addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        count(sound);
        super.playSound(source, pos, sound, category, volume, pitch);
    }

    @Override
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        count(sound);
        super.playSound(source, x, y, z, sound, category, volume, pitch);
    }

    @Override
    public void playSound(Entity source, double x, double y, double z, Holder<SoundEvent> sound, SoundSource category, float volume,
                          float pitch) {
        count(sound.value());
        super.playSound(source, x, y, z, sound, category, volume, pitch);
    }

    @Override
    public void playSound(Entity source, Entity at, SoundEvent sound, SoundSource category, float volume, float pitch) {
        count(sound);
        super.playSound(source, at, sound, category, volume, pitch);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch,
                               boolean distanceDelay) {
        count(sound);
        super.playLocalSound(x, y, z, sound, category, volume, pitch, distanceDelay);
    }

    @Override
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        count(sound);
        super.playLocalSound(pos, sound, category, volume, pitch, distanceDelay);
    }

    private void count(SoundEvent sound) {
        soundsPlayed.merge(String.valueOf(sound.location()), 1, Integer::sum);
    }

    /** Per sound id, how many times the client level played it, in the order first played. */
    public Map<String, Integer> soundsPlayed() {
        return soundsPlayed;
    }
}
