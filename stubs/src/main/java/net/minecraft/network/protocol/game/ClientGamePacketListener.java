package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** Stand-in for Minecraft's ClientGamePacketListener: the packets a client handles in game. */
public interface ClientGamePacketListener extends PacketListener {
    /**
     * Only these eleven handlers exist; Minecraft's listener declares many more.
     */
    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);
    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);
    void handleAddEntity(ClientboundAddEntityPacket packet);
    void handleSetEntityData(ClientboundSetEntityDataPacket packet);
    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);
    void handleTeleportEntity(ClientboundTeleportEntityPacket packet);
    void handleParticleEvent(ClientboundLevelParticlesPacket packet);
    void handleSoundEvent(ClientboundSoundPacket packet);
    void handleSetTime(ClientboundSetTimePacket packet);
    void handleMovePlayer(ClientboundPlayerPositionPacket packet);
    void handlePlayerAbilities(ClientboundPlayerAbilitiesPacket packet);
}
