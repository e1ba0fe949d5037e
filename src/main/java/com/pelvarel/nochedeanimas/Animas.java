package com.pelvarel.nochedeanimas;

import com.google.gson.JsonElement;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.logic.Fx;
import com.pelvarel.nochedeanimas.logic.Guide;
import com.pelvarel.nochedeanimas.logic.Scheduler;
import com.pelvarel.nochedeanimas.platform.Platform;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Arranque común: registra el contenido y engancha los eventos de la plataforma. */
public final class Animas {

    public static final String MOD_ID = "nochedeanimas";

    public static final Logger LOG = LoggerFactory.getLogger("Noche de Ánimas");

    /** Abre la pantalla de la guía; por defecto no hace nada. */
    public static Runnable openGuide = () -> {};

    private Animas() {}

    public static void init() {
        Platform pl = Platform.get();

        Content.register();
        Fx.loadSounds();

        // Scheduler and Guide are hooked once, here, during common init.
        pl.onServerTick(Scheduler::tick);
        pl.onPlayerJoin(Guide::onJoin);

        // valores de combustible de cada pieza, tras el registro
        pl.afterRegistration(() -> {
            // Runs after registration because the block suppliers must resolve to real blocks
            // before flammability can be set.
            for (Map.Entry<String, BlockSpec> e : Content.SPECS.entrySet()) {
                JsonElement f = e.getValue().json.get("flammable");
                // Pieces without a "flammable" array are skipped; an array shorter than two
                // elements throws.
                if (f == null || !f.isJsonArray()) continue;
                pl.flammable(Content.BLOCKS.get(e.getKey()).get(),
                        f.getAsJsonArray().get(0).getAsInt(),
                        f.getAsJsonArray().get(1).getAsInt());
            }
        });

        LOG.info("Noche de Ánimas: {} piezas y {} figuras en {}",
                Content.SPECS.size(), Content.FIGURES.size(), pl.loaderName());
    }
}
