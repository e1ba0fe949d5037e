package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

/** Stand-in for Minecraft's LevelSettings: how a new world is set up. */
public record LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty,
                            boolean allowCommands, GameRules gameRules) {}
