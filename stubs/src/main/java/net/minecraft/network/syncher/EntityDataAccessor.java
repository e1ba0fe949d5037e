package net.minecraft.network.syncher;

/** Stand-in for Minecraft's EntityDataAccessor: the id of one synced value of an entity class. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
