/*
 * Shared helpers for decorative blocks. They decide from a block spec's custom component keys
 * whether the block reacts to right-click or to being stepped on, and send the generic block hooks
 * (use, step, random tick, per-tick) to Comps by walking `spec.custom` entry by entry. They also
 * offer small utilities for effects, items, nearby players and action-bar text. Each entry's JSON
 * value is handed over as that component's params. `use` and `tick` rebuild the Ctx through
 * `refresh` before every component, so one component's changes are seen by the next.
 */
package com.pelvarel.nochedeanimas.logic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.Spec;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.DecoBlockEntity;
import com.pelvarel.nochedeanimas.compat.V;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers compartidos por las consultas del runtime: qué bloques se pueden usar,
 * despacho genérico de los hooks y utilidades (efectos, ítems, jugador, mensajes).
 */
public final class Logic {
    private Logic() {}

    // componentes que reaccionan al clic derecho
    private static final Set<String> INTERACT = Set.of(
            "flames", "pan", "vase", "papel", "copal", "portrait",
            "calaverita", "altar", "skull", "petals", "arch", "tumba",
            "monarcas", "chocolate", "tambor", "arbol", "farol", "calaca",
            "tamales", "mictlan", "campana", "ataud", "puesto",
            "cruz", "tapete", "calaveron", "rueda", "loteria", "nicho", "canoa", "organillo");
    // componentes que reaccionan al pisar el bloque
    private static final Set<String> STEP = Set.of("petals", "tapete");

    /**
     * The first custom key found in INTERACT decides, with one exception. "flames" only counts
     * when it is not marked `no_interact` and has `toggle` or `colors`. For example,
     * {"flames":{"toggle":true}} gives true, while {"flames":{}} is skipped and gives false unless
     * another interactive key is present.
     */
    public static boolean isInteractive(BlockSpec spec) {
        for (String k : spec.custom.keySet()) {
            if (INTERACT.contains(k)) {
                if (k.equals("flames")) {
                    JsonObject f = spec.comp(k);
                    if (bool(f, "no_interact")) continue; // llamas marcadas sin clic
                    if (!bool(f, "toggle") && !bool(f, "colors")) continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True when any custom key is "petals" or "tapete".
     */
    public static boolean hasStep(BlockSpec spec) {
        return spec.custom.keySet().stream().anyMatch(STEP::contains);
    }

    /**
     * Non-object values such as `true` or a number become an empty object, so components always
     * receive a JsonObject.
     */
    private static JsonObject params(JsonElement e) {
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    // ===== hooks genéricos ====================================================
    // dispatch desacoplado: el DecoBlock solo conoce estos hooks; cada bloque define qué componentes
    // corren en cada momento (leídos de spec.custom).

    public static void use(DecoBlock block, Level level, BlockPos pos, BlockState state, Player player) {
        // Every custom component gets the click, in the iteration order of `spec.custom`.
        Ctx c = new Ctx(level, pos, state);
        for (Map.Entry<String, JsonElement> e : block.spec.custom.entrySet()) {
            Ctx cur = c.refresh();
            if (cur == null) return; // una interacción previa pudo remover el bloque
            Comps.interact(e.getKey(), cur, player, params(e.getValue()));
        }
    }

    /**
     * Only the step components are dispatched, and they all share one Ctx that is never refreshed.
     */
    public static void stepOn(DecoBlock block, Level level, BlockPos pos, BlockState state) {
        Ctx c = new Ctx(level, pos, state);
        for (Map.Entry<String, JsonElement> e : block.spec.custom.entrySet())
            if (STEP.contains(e.getKey())) Comps.stepOn(e.getKey(), c, params(e.getValue()));
    }

    /**
     * Runs only an "ambient" component with `random: true`, and on average one random tick in
     * three.
     */
    public static void randomTick(DecoBlock block, Level level, BlockPos pos, BlockState state) {
        JsonObject p = block.spec.comp("ambient");
        if (p != null && bool(p, "random") && level.random.nextInt(3) == 0) {
            // The deep copy keeps the spec's shared JSON untouched while "random" is stripped from
            // the params given to Comps.ambient.
            JsonObject q = p.deepCopy();
            q.remove("random");
            Comps.ambient(new Ctx(level, pos, state), q);
        }
    }

    /**
     * Server and client ticks run the same dispatch.
     */
    public static void serverTick(DecoBlock block, Level level, BlockPos pos, BlockState state, DecoBlockEntity be) {
        tick(block, level, pos, state);
    }

    public static void clientTick(DecoBlock block, Level level, BlockPos pos, BlockState state, DecoBlockEntity be) {
        tick(block, level, pos, state);
    }

    /**
     * Every custom component gets `Comps.tick` on each call, in spec order.
     */
    private static void tick(DecoBlock block, Level level, BlockPos pos, BlockState state) {
        Ctx c = new Ctx(level, pos, state);
        for (Map.Entry<String, JsonElement> e : block.spec.custom.entrySet()) {
            Ctx cur = c.refresh();
            if (cur == null) return; // un componente previo pudo remover el bloque
            Comps.tick(e.getKey(), cur, params(e.getValue()));
        }
    }

    /**
     * A missing key reads as false.
     */
    static boolean bool(JsonObject o, String k) { return Spec.bool(o, k, false); }

    // ===== utilidades compartidas por los componentes =========================

    public static String heldId(Player player) {
        // Gives the registry id of the main-hand item, such as "minecraft:stick", or null for a
        // null player or an empty hand.
        if (player == null) return null;
        ItemStack s = player.getMainHandItem();
        return s.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /** Mensaje en la barra de acción con códigos de color estilo Bedrock tipo "§b". */
    public static void actionbar(Player player, String key, String color, Object... args) {
        if (player == null) return;
        MutableComponent m = Component.translatable(key, args);
        // The `true` flag shows the message on the action bar instead of in chat.
        player.displayClientMessage(styled(m, color), true);
    }

    /**
     * Reads the codes in pairs of '§' plus a letter. For example, "§d§l" applies LIGHT_PURPLE and
     * then BOLD. Unknown letters and a trailing odd character are ignored.
     */
    static MutableComponent styled(MutableComponent m, String codes) {
        if (codes == null) return m;
        for (int i = 0; i + 1 < codes.length(); i += 2)
            if (codes.charAt(i) == '§') {
                ChatFormatting f = ChatFormatting.getByCode(codes.charAt(i + 1));
                if (f != null) m = m.withStyle(f);
            }
        return m;
    }

    /** Identificador de efecto de poción: quita el namespace (si lo hay) y devuelve
     *  "minecraft:" seguido del nombre. */
    public static String effectId(String bedrock) {
        // Only the part after the first colon is kept. For example, "foo:speed" becomes
        // "minecraft:speed", and "speed" also becomes "minecraft:speed".
        String n = bedrock.contains(":") ? bedrock.substring(bedrock.indexOf(':') + 1) : bedrock;
        return "minecraft:" + n;
    }

    public static void giveEffect(LivingEntity e, String id, int ticks, int amplifier) {
        // When V.effect returns null, no effect is applied.
        MobEffectInstance i = V.effect(effectId(id), ticks, amplifier, false);
        if (i != null) e.addEffect(i);
    }

    public static void giveItem(Player player, Level level, ItemStack stack, Vec3 at) {
        if (stack.isEmpty()) return;
        // Whatever is left in the stack after trying the inventory is dropped as an item entity at
        // `at`.
        if (!player.getInventory().add(stack) || !stack.isEmpty()) {
            ItemEntity it = new ItemEntity(level, at.x, at.y, at.z, stack);
            level.addFreshEntity(it);
        }
    }

    /** Stack a partir de un id de ítem del addon (vía el mapeo spec↔java); vacío si no existe. */
    public static ItemStack stack(String id, int n) {
        // The count is clamped to at least 1, so 0 or a negative count gives one item.
        String j = Spec.javaId(id);
        return V.hasItem(j) ? new ItemStack(V.item(j), Math.max(1, n)) : ItemStack.EMPTY;
    }

    public static boolean isCreative(Player player) {
        // Uses the instabuild ability. A null player counts as not creative.
        return player != null && player.getAbilities().instabuild;
    }

    public static List<Player> nearPlayers(Level level, Vec3 at, double r) {
        List<Player> out = new ArrayList<>();
        // Spectators are skipped. The radius is inclusive and measured from each player's
        // position.
        for (Player p : level.players())
            if (!p.isSpectator() && p.position().distanceTo(at) <= r) out.add(p);
        return out;
    }

    public static Player closestPlayer(Level level, Vec3 at, double r) {
        // Gives null when no non-spectator is within `r`.
        return nearPlayers(level, at, r).stream()
                .min(Comparator.comparingDouble(p -> p.position().distanceTo(at))).orElse(null);
    }

    public static boolean isLiving(Entity e) {
        return e instanceof LivingEntity && e.isAlive();
    }
}
