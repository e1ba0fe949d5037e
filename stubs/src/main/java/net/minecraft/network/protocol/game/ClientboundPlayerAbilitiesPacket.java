package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

/** Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket. */
public record ClientboundPlayerAbilitiesPacket(boolean invulnerable, boolean flying, boolean mayfly, boolean instabuild)
        implements Packet<ClientGamePacketListener> {
    /**
     * Flying and walking speeds are not carried, unlike Minecraft's packet.
     */
    public ClientboundPlayerAbilitiesPacket(Abilities a) {
        this(a.invulnerable, a.flying, a.mayfly, a.instabuild);
    }

    @Override public void handle(ClientGamePacketListener h) { h.handlePlayerAbilities(this); }
}
