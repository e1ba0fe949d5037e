package net.minecraft.network.syncher;

/** Stand-in for Minecraft's EntityDataSerializer: the type of one synced entity value. */
public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
