package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's DataComponents: the item stack data the mod sets. */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
}
