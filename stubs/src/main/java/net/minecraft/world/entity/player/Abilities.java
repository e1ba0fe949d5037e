package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities: what a player's game mode lets them do. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
