package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in plumbing for the start the loaders' launchers share: makes the client in its game
 * directory ({@code -Dminecraft.gameDir}, default "run") and runs it until it stops or a tick limit
 * ({@code -Dminecraft.ticks}, default 6000) passes; finds the mod classes a mods.toml names, and
 * gives the order registries are filled in.
 */
public final class Main {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private Main() {}

    public static Minecraft createClient() {
        File dir = new File(System.getProperty("minecraft.gameDir", "run"));
        dir.mkdirs();
        return new Minecraft(dir);
    }

    public static void run(Minecraft minecraft) {
        minecraft.run(Integer.getInteger("minecraft.ticks", 6000));
    }

    /** The registries in the order they are filled: the usual ones first, then the rest. */
    public static List<Registry<?>> registrationOrder() {
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.PARTICLE_TYPE,
                BuiltInRegistries.CREATIVE_MODE_TAB));
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!order.contains(r)) order.add(r);
        return order;
    }

    /**
     * For each {@code modsToml} on the classpath, the classes of its mod ids in the same classpath
     * root, annotated with {@code mod} naming that id.
     */
    public static <A extends Annotation> List<Class<?>> modClasses(String modsToml, Class<A> mod, Function<A, String> id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> mods = new ArrayList<>();
        try {
            for (URL toml : Collections.list(loader.getResources(modsToml))) {
                List<String> ids = modIds(toml);
                List<Class<?>> found = new ArrayList<>();
                for (String name : classNames(toml.toURI())) {
                    Class<?> c;
                    try {
                        c = Class.forName(name, false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    A a = c.getAnnotation(mod);
                    if (a != null && ids.contains(id.apply(a))) found.add(c);
                }
                for (String modId : ids) {
                    if (found.stream().noneMatch(c -> id.apply(c.getAnnotation(mod)).equals(modId)))
                        throw new IllegalStateException("No @Mod class for mod id " + modId + " in " + toml);
                }
                mods.addAll(found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return mods;
    }

    /** The modId of each [[mods]] table. */
    private static List<String> modIds(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            List<String> ids = new ArrayList<>();
            String table = "";
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (line.trim().startsWith("[")) table = line.trim();
                Matcher m = MOD_ID.matcher(line);
                if (table.equals("[[mods]]") && m.find()) ids.add(m.group(1));
            }
            return ids;
        }
    }

    /** The classes under the classpath root (directory or jar) that holds the given META-INF file. */
    private static List<String> classNames(URI metaFile) throws IOException {
        if ("jar".equals(metaFile.getScheme())) {
            try {
                FileSystems.newFileSystem(metaFile, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // already open
            }
        }
        Path root = Path.of(metaFile).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> {
                        String rel = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                        return rel.substring(0, rel.length() - ".class".length());
                    })
                    .filter(n -> !n.endsWith("module-info") && !n.endsWith("package-info"))
                    .collect(Collectors.toList());
        }
    }
}
