package net.minecraft.world.level.block;

/** Stand-in for Minecraft's RenderShape: whether a block is drawn as its model. */
public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
