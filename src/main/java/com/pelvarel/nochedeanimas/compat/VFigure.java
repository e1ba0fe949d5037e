/*
 * Base entity that hides the synced-data builder behind the small Data interface.
 * defineSynchedData wraps the builder and passes it to defineData, where subclasses register each
 * synced accessor with its initial value. getAddEntityPacket sends the standard spawn packet.
 */
package com.pelvarel.nochedeanimas.compat;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VFigure extends Entity {

    public interface Data {
        <T> void define(EntityDataAccessor<T> key, T value);
    }

    protected VFigure(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected abstract void defineData(Data data);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Each define call goes straight to the builder, so subclasses must register all their
        // synced accessors inside defineData.
        defineData(new Data() {
            public <T> void define(EntityDataAccessor<T> key, T value) {
                builder.define(key, value);
            }
        });
    }

    /**
     * Spawn packet built from this entity and its server-side tracking entry.
     */
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        return new ClientboundAddEntityPacket(this, entity);
    }
}
