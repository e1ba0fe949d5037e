package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/** Stand-in for Minecraft's GameType: survival, creative, adventure, spectator. */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public void updatePlayerAbilities(Abilities a) {
        a.instabuild = this == CREATIVE;
        a.mayfly = this == CREATIVE || this == SPECTATOR;
        a.invulnerable = a.mayfly;
        a.mayBuild = this == SURVIVAL || this == CREATIVE;
        // Unlike Minecraft, spectators are not set flying.
        if (!a.mayfly) a.flying = false;
    }
}
