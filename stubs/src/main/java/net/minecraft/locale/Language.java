package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Language: English strings from every
 * assets/&lt;namespace&gt;/lang/en_us.json on the classpath.
 */
public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {}

    /**
     * Loads once on first call and then never changes; Minecraft's Language can be swapped through
     * its inject method, which this stub lacks.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Language l = new Language();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // Reads en_us.json from every namespace found, with later files overwriting earlier
            // keys, where Minecraft's default Language reads only the game's own file.
            for (String ns : namespaces(cl)) {
                Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                            l.strings.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return l;
    }

    /** The namespaces to look in: the game's own and those of the mods on the classpath. */
    private static Iterable<String> namespaces(ClassLoader cl) throws IOException {
        java.util.Set<String> ns = new java.util.LinkedHashSet<>();
        ns.add("minecraft");
        Enumeration<URL> roots = cl.getResources("assets");
        while (roots.hasMoreElements()) {
            URL u = roots.nextElement();
            if ("file".equals(u.getProtocol())) {
                String[] names = new java.io.File(u.getPath()).list();
                if (names != null) ns.addAll(java.util.Arrays.asList(names));
            } else if ("jar".equals(u.getProtocol())) {
                String jar = u.getPath().substring(5, u.getPath().indexOf('!'));
                try (java.util.jar.JarFile f = new java.util.jar.JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                    f.stream().map(java.util.zip.ZipEntry::getName).filter(n -> n.startsWith("assets/"))
                            .map(n -> n.split("/")).filter(p -> p.length > 2).forEach(p -> ns.add(p[1]));
                }
            }
        }
        return ns;
    }

    public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }

    public boolean has(String key) { return strings.containsKey(key); }
}
