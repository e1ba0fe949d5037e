package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffect: a kind of status effect. */
public class MobEffect {
    public MobEffect() {}
}
