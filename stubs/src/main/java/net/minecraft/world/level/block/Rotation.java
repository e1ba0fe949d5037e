package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's Rotation: quarter turns about the vertical axis. */
public enum Rotation {
    NONE(0), CLOCKWISE_90(1), CLOCKWISE_180(2), COUNTERCLOCKWISE_90(3);

    private final int quarters;

    Rotation(int quarters) {
        this.quarters = quarters;
    }

    public Direction rotate(Direction d) {
        if (d.getAxis().isVertical()) return d;
        for (int i = 0; i < quarters; i++) d = d.getClockWise();
        return d;
    }
}
