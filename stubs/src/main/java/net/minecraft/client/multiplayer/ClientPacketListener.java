package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.Random;

/** Stand-in for Minecraft's ClientPacketListener: applies the server's packets to the client's world. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final Random random = new Random();

    public ClientPacketListener(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }

    public ClientLevel getLevel() { return level; }

    /**
     * Unlike Minecraft, no handler in this stub first checks that it runs on the client thread;
     * each applies its packet at once.
     */
    @Override public void handleBlockUpdate(ClientboundBlockUpdatePacket p) {
        level.setBlock(p.pos(), p.blockState(), 19);
    }

    @Override public void handleBlockEntityData(ClientboundBlockEntityDataPacket p) {
        BlockEntity be = level.getBlockEntity(p.getPos());
        if (be != null && be.getType() == p.getType()) be.loadWithComponents(p.getTag(), RegistryAccess.EMPTY);
    }

    @Override public void handleAddEntity(ClientboundAddEntityPacket p) {
        // Player spawns are dropped in this stub, whereas Minecraft creates a remote player for
        // them.
        if (p.getType() == EntityType.PLAYER) return;
        Entity e = p.getType().create(level);
        if (e == null) return;
        e.setId(p.getId());
        e.setUUID(p.getUUID());
        e.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
        level.addEntity(e);
    }

    @Override public void handleSetEntityData(ClientboundSetEntityDataPacket p) {
        Entity e = level.getEntity(p.id());
        if (e != null) e.getEntityData().assignValues(p.packedItems());
    }

    @Override public void handleRemoveEntities(ClientboundRemoveEntitiesPacket p) {
        for (int id : p.entityIds()) level.removeEntity(id);
    }

    @Override public void handleTeleportEntity(ClientboundTeleportEntityPacket p) {
        Entity e = level.getEntity(p.id());
        if (e == null) return;
        // The position is set at once; Minecraft interpolates toward it unless this client
        // controls the entity.
        e.setPos(p.x(), p.y(), p.z());
        e.setYRot(p.yRot());
        e.setXRot(p.xRot());
        e.setOnGround(p.onGround());
    }

    /** One particle with the given motion when count is 0; otherwise count of them, spread out. */
    @Override public void handleParticleEvent(ClientboundLevelParticlesPacket p) {
        ParticleOptions o = p.getParticle();
        double s = p.getMaxSpeed();
        if (p.getCount() == 0) {
            level.addParticle(o, p.isOverrideLimiter(), p.getX(), p.getY(), p.getZ(), s * p.getXDist(), s * p.getYDist(), s * p.getZDist());
            return;
        }
        for (int i = 0; i < p.getCount(); i++)
            level.addParticle(o, p.isOverrideLimiter(),
                    p.getX() + random.nextGaussian() * p.getXDist(), p.getY() + random.nextGaussian() * p.getYDist(),
                    p.getZ() + random.nextGaussian() * p.getZDist(),
                    random.nextGaussian() * s, random.nextGaussian() * s, random.nextGaussian() * s);
    }

    @Override public void handleSoundEvent(ClientboundSoundPacket p) {
        level.playLocalSound(p.x(), p.y(), p.z(), p.sound(), p.source(), p.volume(), p.pitch(), false);
    }

    @Override public void handleSetTime(ClientboundSetTimePacket p) {
        level.setGameTime(p.gameTime());
        level.setDayTime(p.dayTime());
    }

    @Override public void handleMovePlayer(ClientboundPlayerPositionPacket p) {
        // Coordinates are always taken as absolute here and no teleport confirmation is sent,
        // unlike Minecraft, which applies the packet's relative flags and answers it.
        minecraft.player.moveTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
    }

    @Override public void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket p) {
        Abilities a = minecraft.player.getAbilities();
        a.invulnerable = p.invulnerable();
        a.flying = p.flying();
        a.mayfly = p.mayfly();
        a.instabuild = p.instabuild();
    }
}
