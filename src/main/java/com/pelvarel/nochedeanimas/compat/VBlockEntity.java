/*
 * Base block entity that sends saving, loading and client sync through one read/write pair.
 * Loading and saving to disk call the superclass first and then the subclass hook. The update tag
 * and update packet reuse write, so clients receive the same fields that are saved.
 */
package com.pelvarel.nochedeanimas.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class VBlockEntity extends BlockEntity {

    protected VBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract void read(CompoundTag tag);

    protected abstract void write(CompoundTag tag);

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    /**
     * Builds a fresh tag from write alone, without the superclass's saved data; this is the data
     * the client receives with the chunk.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        this.write(tag);
        return tag;
    }

    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag, so block updates carry the same fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
