/*
 * Fabric main entrypoint that hands common mod startup to Animas.init when the loader initializes.
 */
package com.pelvarel.nochedeanimas.fabric;

import com.pelvarel.nochedeanimas.Animas;

import net.fabricmc.api.ModInitializer;

/** Fabric entrypoint. */
public final class AnimasFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        Animas.init();
    }
}
