package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

/** Stand-in for Minecraft's Screenshot: writes a blank PNG of the target's size, as no pixels are drawn. */
public final class Screenshot {
    private Screenshot() {}

    /** Writes {@code <gameDirectory>/screenshots/<name>} and reports the outcome to the callback. */
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File dir = new File(gameDirectory, "screenshots");
        // A null name throws here, where Minecraft picks a timestamped file name.
        File file = new File(dir, name);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            BufferedImage image = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
            if (!ImageIO.write(image, "png", file)) throw new IOException("no PNG writer");
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
