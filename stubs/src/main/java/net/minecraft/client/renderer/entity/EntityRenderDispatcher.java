package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher: finds an entity's renderer, made from its
 * registered provider the first time it is asked for.
 */
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Its type's renderer; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> r = renderers.get(type);
        if (r == null) {
            EntityRendererProvider<?> p = EntityRenderers.providers().get(type);
            if (p == null) return null;
            r = p.create(new EntityRendererProvider.Context(this, minecraft.getBlockRenderer(), minecraft.font));
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T>) r;
    }
}
