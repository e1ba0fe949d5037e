package net.neoforged.api.distmarker;

/** Stand-in for NeoForge's Dist: which side a game runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
