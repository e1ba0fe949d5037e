/*
 * Static helpers that turn string ids into registry entries and build common game objects, so
 * callers can work with plain strings. id builds a location in the nochedeanimas namespace, while
 * parse takes a full namespace:path id and backs every registry lookup here.
 */
package com.pelvarel.nochedeanimas.compat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class V {
    public static final String VERSION = "1.21.1";

    private V() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nochedeanimas", path);
    }

    public static ResourceLocation parse(String id) {
        return ResourceLocation.parse(id);
    }

    public static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(parse(id));
    }

    public static Item item(String id) {
        return BuiltInRegistries.ITEM.get(parse(id));
    }

    /**
     * Presence check for ids that may not be registered, to call before item() when that matters.
     */
    public static boolean hasItem(String id) {
        return BuiltInRegistries.ITEM.containsKey(parse(id));
    }

    public static SoundEvent sound(String id) {
        SoundEvent s = BuiltInRegistries.SOUND_EVENT.get(parse(id));
        // An id missing from the registry still yields a usable SoundEvent, created on the spot
        // with variable range, so the result is never null.
        return s != null ? s : SoundEvent.createVariableRangeEvent(parse(id));
    }

    public static ParticleOptions simpleParticle(String id) {
        ParticleType<?> t = BuiltInRegistries.PARTICLE_TYPE.get(parse(id));
        // Returns null for an unknown id, and also for a type that needs extra options, since only
        // a SimpleParticleType is itself a ParticleOptions.
        return t instanceof SimpleParticleType s ? s : null;
    }

    /// Non-ambient effect instance with the icon shown; null if the effect id is unknown.
    public static MobEffectInstance effect(String id, int ticks, int amplifier, boolean particles) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(parse(id))
                .map(h -> new MobEffectInstance(h, ticks, amplifier, false, particles, true))
                .orElse(null);
    }

    public static void removeEffect(LivingEntity entity, String id) {
        // An unknown id is silently ignored.
        BuiltInRegistries.MOB_EFFECT.getHolder(parse(id)).ifPresent(entity::removeEffect);
    }

    public static ItemStack named(ItemStack stack, Component name) {
        // Changes the given stack in place and returns that same stack so calls can be chained.
        stack.set(DataComponents.CUSTOM_NAME, name);
        return stack;
    }
}
