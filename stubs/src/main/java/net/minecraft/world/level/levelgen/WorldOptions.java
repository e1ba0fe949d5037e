package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's WorldOptions: the seed and generation switches of a new world. */
public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {}
