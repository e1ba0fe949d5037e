package com.pelvarel.nochedeanimas.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Client-safe geometry/orientation helpers (no Level/BlockEntity usage). */
public final class Geo {
    private Geo() {}

    /** Horizontal rotation angle in degrees for a facing (assets authored facing north). */
    public static int angle(Direction f) {
        // Degrees are counter-clockwise from north, so EAST maps to 270 rather than 90; UP and
        // DOWN fall through to 0.
        return switch (f) {
            case EAST -> 270; case SOUTH -> 180; case WEST -> 90; default -> 0;
        };
    }

    /**
     * Blocks without a horizontal facing property are treated as facing north, so they are never
     * rotated.
     */
    public static Direction facing(BlockState state) {
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    /** Rotate an asset-space XZ offset (authored facing north) to a world facing. */
    public static double[] rotate(double x, double z, Direction facing) {
        double a = Math.toRadians(angle(facing));
        double c = Math.cos(a), s = Math.sin(a);
        // Standard 2D rotation by the facing angle; a point at x=1,z=0 facing SOUTH (180) becomes
        // x=-1,z=0 after rounding.
        return new double[]{x * c + z * s, -x * s + z * c};
    }

    /** World position of an asset-space point (block-local units, 1/16 of a block). */
    public static Vec3 toWorld(BlockPos anchor, Direction facing, double x, double y, double z) {
        double[] r = rotate(x, z, facing);
        // Asset X and Z are measured from the block centre, hence the 0.5 offset; Y is measured
        // from the block floor.
        return new Vec3(anchor.getX() + 0.5 + r[0] / 16.0, anchor.getY() + y / 16.0,
                anchor.getZ() + 0.5 + r[1] / 16.0);
    }

    public static Vec3 toWorld(BlockPos anchor, Direction facing, double[] origin) {
        return toWorld(anchor, facing, origin[0], origin[1], origin[2]);
    }

    /** World block position of a part cell, rotated for facing. */
    public static BlockPos cell(BlockPos anchor, int[] c, Direction facing) {
        double[] r = rotate(c[0], c[2], facing);
        // Rounding removes the sine and cosine error, so 90-degree turns land on whole cells
        // instead of truncating 0.9999 to 0.
        return anchor.offset((int) Math.round(r[0]), c[1], (int) Math.round(r[1]));
    }

    /** VoxelShape from an asset-space {x1,y1,z1,x2,y2,z2} box, rotated for facing. */
    public static VoxelShape box(double[] m, Direction facing) {
        if (m == null) return Shapes.empty();
        // Corners are rotated about the block centre (8,8) and shifted back, so the box stays
        // inside the same cell.
        double[] p1 = rotate(m[0] - 8, m[2] - 8, facing), p2 = rotate(m[3] - 8, m[5] - 8, facing);
        // Rotation can swap which corner is smaller, so min and max are taken again after turning.
        double minNx = Math.min(p1[0], p2[0]) + 8, maxNx = Math.max(p1[0], p2[0]) + 8;
        double minNz = Math.min(p1[1], p2[1]) + 8, maxNz = Math.max(p1[1], p2[1]) + 8;
        // Each axis keeps at least 0.01 pixel of thickness, so a flat or inverted box still gives
        // a non-empty shape.
        double y1 = m[1], y2 = Math.max(m[4], y1 + 0.01);
        return Shapes.box(clamp(minNx) / 16, clamp(y1) / 16, clamp(minNz) / 16,
                clamp(Math.max(maxNx, minNx + 0.01)) / 16, clamp(y2) / 16,
                clamp(Math.max(maxNz, minNz + 0.01)) / 16);
    }

    private static double clamp(double v) {
        // Shapes stay within one block (0..16 pixels), so a box authored past the cell edge is cut
        // at the border.
        return Math.max(0, Math.min(16, v));
    }
}
