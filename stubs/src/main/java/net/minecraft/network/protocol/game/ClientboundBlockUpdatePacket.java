package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ClientboundBlockUpdatePacket: one block changed. */
public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) implements Packet<ClientGamePacketListener> {
    /**
     * Accessors are pos() and blockState(), not getPos() and getBlockState().
     */
    @Override public void handle(ClientGamePacketListener h) { h.handleBlockUpdate(this); }
}
