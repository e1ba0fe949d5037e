package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ClientLevel: the client's copy of the world, filled by the packets its
 * connection handles. Particles go to the particle engine, sounds to the sound manager.
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(Minecraft minecraft) {
        super(true, Level.OVERWORLD, new GameRules());
        this.minecraft = minecraft;
    }

    @Override public List<LocalPlayer> players() { return players; }

    public void tick() {
        tickEntities();
        tickBlockEntities();
    }

    public void setGameTime(long t) { gameTime = t; }
    public void setDayTime(long t) { dayTime = t; }

    public void addEntity(Entity e) {
        super.addFreshEntity(e);
        if (e instanceof LocalPlayer p) players.add(p);
    }

    public void removeEntity(int id) {
        Entity e = getEntity(id);
        if (e != null) {
            e.setRemoved();
            removeEntity(e);
        }
    }

    @Override public void removeEntity(Entity e) {
        super.removeEntity(e);
        players.remove(e);
    }

    @Override public void addParticle(ParticleOptions o, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(o, x, y, z, dx, dy, dz);
    }

    /**
     * The force flag is ignored in this stub; Minecraft passes it on so the particle can bypass
     * the distance and particle-setting limits.
     */
    @Override public void addParticle(ParticleOptions o, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(o, x, y, z, dx, dy, dz);
    }

    /** Played here only when it is this client's own player's sound. */
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                                    float volume, float pitch) {
        if (except == minecraft.player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                                         float pitch, boolean distanceDelay) {
        // distanceDelay is ignored here; in Minecraft a distant sound with it set starts late, by
        // its distance.
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
