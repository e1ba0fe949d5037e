package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's ParticleEngine: the provider for each particle type, the live particles
 * ({@link #particles()}), their ticks and their drawing. Sprites are placeholders in a virtual
 * 32 x 32-slot atlas, named by the type's sprite list, {@code assets/<namespace>/particles/<path>.json}.
 * The vanilla simple types get a plain {@link VanillaParticle} each.
 */
public class ParticleEngine {
    private static final int ATLAS_SLOTS = 32;

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, TextureAtlasSprite> atlas = new LinkedHashMap<>();
    /**
     * Unbounded here; Minecraft caps each render type's live particles and drops the oldest.
     */
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine() {
        ParticleTypes.bootstrap();
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            if (type instanceof SimpleParticleType simple && id.getNamespace().equals("minecraft")) {
                TextureAtlasSprite sprite = sprite(id);
                register(simple, (o, lvl, x, y, z, dx, dy, dz) -> {
                    VanillaParticle p = new VanillaParticle(o, lvl, x, y, z, dx, dy, dz);
                    p.setSprite(sprite);
                    return p;
                });
            }
        }
    }

    /** A new world: its particles start afresh. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers the provider made from the type's sprites, read from its sprite list now. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id == null) throw new IllegalStateException("Particle type not registered: " + type);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        for (ResourceLocation name : spriteList(id)) sprites.add(sprite(name));
        register(type, registration.create(new Sprites(sprites)));
    }

    private static List<ResourceLocation> spriteList(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing texture list for particle " + id + ": " + path);
            List<ResourceLocation> names = new ArrayList<>();
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures"))
                names.add(ResourceLocation.parse(e.getAsString()));
            return names;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** The placeholder sprite of that name, given the next slot of the virtual atlas the first time. */
    private TextureAtlasSprite sprite(ResourceLocation name) {
        return atlas.computeIfAbsent(name, n -> {
            int slot = atlas.size();
            if (slot >= ATLAS_SLOTS * ATLAS_SLOTS) throw new IllegalStateException("Virtual particle atlas is full");
            float u = (slot % ATLAS_SLOTS) / (float) ATLAS_SLOTS, v = (slot / ATLAS_SLOTS) / (float) ATLAS_SLOTS;
            return new TextureAtlasSprite(n, u, v, u + 1f / ATLAS_SLOTS, v + 1f / ATLAS_SLOTS);
        });
    }

    /** The particle its type's provider makes, added; null when there is no provider or it makes none. */
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null) return null;
        Particle p = provider.createParticle(options, level, x, y, z, dx, dy, dz);
        if (p != null) add(p);
        return p;
    }

    public void add(Particle particle) { particles.add(particle); }

    /** Ticks the particles alive at its start (ones added meanwhile wait for the next), then drops the dead. */
    public void tick() {
        for (Particle p : new ArrayList<>(particles)) if (p.isAlive()) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    /** Each particle into the buffer of its render type; NO_RENDER ones are skipped. */
    public void render(Camera camera, float partialTick, MultiBufferSource buffers) {
        for (Particle p : particles) {
            RenderType type = p.getRenderType().renderType();
            if (type != null) p.render(buffers.getBuffer(type), camera, partialTick);
        }
    }

    /** The live particles, oldest first. */
    public List<Particle> particles() { return Collections.unmodifiableList(particles); }

    /** Stand-in for Minecraft's ParticleEngine.SpriteParticleRegistration: a provider made from a type's sprites. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }

        @Override public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
