package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Bootstrap: puts the vanilla entries into the built-in registries. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Nothing here freezes the registries, while Minecraft's bootstrap freezes the built-in
        // ones.
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.ITEM.getCategory();
        ParticleTypes.bootstrap();
        SoundEvents.bootstrap();
        MobEffects.bootstrap();
    }
}
