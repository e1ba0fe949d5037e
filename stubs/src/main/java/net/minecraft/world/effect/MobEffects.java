package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's MobEffects: the vanilla effects the mod gives. */
public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
    public static final Holder<MobEffect> SATURATION = register("saturation");

    private static Holder<MobEffect> register(String id) {
        // Each effect here is a bare MobEffect with no category, colour or attribute changes,
        // unlike the game's effects, which set these per effect.
        Registry.register(BuiltInRegistries.MOB_EFFECT, id, new MobEffect());
        return BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.withDefaultNamespace(id)).orElseThrow();
    }

    public static void bootstrap() {}
}
