package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge's FMLEnvironment: the side this game runs as; the launcher starts a client. */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /**
     * Fixed to CLIENT in this stub, while Forge sets it from the side that was launched.
     */
    public static final Dist dist = Dist.CLIENT;
}
