package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

/**
 * Stand-in for Forge's RegistryObject: the value registered under an id, found in its registry
 * once registration has put it there.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
            Holder.Reference<?> h = registry == null ? null : registry.getHolder(id).orElse(null);
            // For an object that is not present, Forge throws NullPointerException; this stub
            // throws IllegalStateException instead.
            if (h == null) throw new IllegalStateException("Registry object not present: " + id);
            value = (T) h.value();
        }
        return value;
    }
}
