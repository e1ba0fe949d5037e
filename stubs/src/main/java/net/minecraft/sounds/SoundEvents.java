package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod and its sounds.json name. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");

    static {
        // These sounds go only into the registry and get no field of their own, while Minecraft's
        // SoundEvents declares fields for them.
        for (String id : new String[]{
                "block.bell.use", "block.bubble_column.bubble_pop", "block.campfire.crackle", "block.chest.close",
                "block.fire.extinguish", "block.grass.break", "block.note_block.basedrum", "block.note_block.bass",
                "block.note_block.bell", "block.note_block.bit", "block.note_block.chime",
                "block.note_block.didgeridoo", "block.note_block.flute", "block.note_block.guitar",
                "block.note_block.harp", "block.note_block.hat", "block.note_block.pling",
                "block.note_block.xylophone", "block.sand.break", "block.stone.break", "block.wood.break",
                "block.wool.break", "entity.allay.ambient_without_item", "entity.ender_dragon.flap",
                "entity.evoker.cast_spell", "entity.experience_orb.pickup", "entity.firework_rocket.blast",
                "entity.firework_rocket.launch", "entity.firework_rocket.twinkle", "entity.generic.drink",
                "entity.generic.eat", "entity.item.break", "entity.item.pickup", "entity.parrot.fly",
                "entity.player.burp", "entity.player.levelup", "entity.skeleton.ambient", "entity.witch.celebrate",
                "entity.wolf.ambient", "entity.wolf.pant", "item.bone_meal.use", "item.flintandsteel.use",
                "particle.soul_escape"})
            register(id);
    }

    private static SoundEvent register(String id) {
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.createVariableRangeEvent(loc));
    }

    public static void bootstrap() {}
}
