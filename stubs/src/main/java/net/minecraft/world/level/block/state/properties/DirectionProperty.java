package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.List;

/** Stand-in for Minecraft's DirectionProperty. */
public final class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }
}
