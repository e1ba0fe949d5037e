package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** Stand-in for NeoForge's FMLEnvironment: the side this game runs as; the launcher starts a client. */
public final class FMLEnvironment {
    private FMLEnvironment() {}

    /**
     * Fixed to CLIENT in this stub, while NeoForge sets it from the side that was launched.
     */
    public static final Dist dist = Dist.CLIENT;
}
