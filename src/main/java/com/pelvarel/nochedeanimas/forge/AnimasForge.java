/*
 * Forge entry point: boots the shared mod code, then hooks its deferred registries and, on clients
 * only, the client wiring onto the mod bus.
 */
package com.pelvarel.nochedeanimas.forge;

import com.pelvarel.nochedeanimas.Animas;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("nochedeanimas")
public final class AnimasForge {
    public AnimasForge() {
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This must be set before Animas.init, because afterRegistration reads this field to
        // attach its listener.
        ForgePlatform.modBus = modBus;
        Animas.init();
        ForgePlatform.REGISTERS.values().forEach(r -> r.register(modBus));
        if (FMLEnvironment.dist == Dist.CLIENT) ForgeClient.init(modBus);
    }
}
