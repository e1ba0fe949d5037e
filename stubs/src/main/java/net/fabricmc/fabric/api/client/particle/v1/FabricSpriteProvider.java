package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.particle.SpriteSet;

/** Stand-in for Fabric API's FabricSpriteProvider: the sprite set Fabric hands a particle factory. */
public interface FabricSpriteProvider extends SpriteSet {}
