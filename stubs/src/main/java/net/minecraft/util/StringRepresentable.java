package net.minecraft.util;

/** Stand-in for Minecraft's StringRepresentable: the name a value is saved under. */
public interface StringRepresentable {
    String getSerializedName();
}
