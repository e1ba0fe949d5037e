/*
 * NeoForge entry point. It stores the mod bus for NeoForgePlatform before running common init,
 * then attaches each accumulated DeferredRegister to the bus, and wires client events only on the
 * physical client.
 */
package com.pelvarel.nochedeanimas.neoforge;

import com.pelvarel.nochedeanimas.Animas;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("nochedeanimas")
public final class AnimasNeoForge {

    public AnimasNeoForge(IEventBus modBus) {
        NeoForgePlatform.modBus = modBus;
        Animas.init();
        NeoForgePlatform.REGISTERS.values().forEach(r -> r.register(modBus));
        if (FMLEnvironment.dist == Dist.CLIENT) NeoForgeClient.init(modBus);
    }
}
