/*
 * Builds the mod's creative tab the way the creative screen does. It then checks the tab's display
 * items, in order, against every registered mod item, and its icon against the sugar skull.
 */
package com.pelvarel.nochedeanimas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J14: the mod's creative tab, as the creative screen builds it, lists every item under a sugar skull. */
class CreativeTabTest {
    @Test
    void theTabListsEveryItemWithTheSugarSkullAsIcon() {
        Item skull = Game.item("sugar_skull");
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("nochedeanimas:nochedeanimas"));
        // The display items are filled only by buildContents, so this call must come before they
        // are read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // Lists are compared, so the tab must hold exactly Content.ITEMS's items, in that map's
        // iteration order, with none added or left out.
        assertEquals(Content.ITEMS.values().stream().map(Supplier::get).toList(),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals(skull, tab.getIconItem().getItem());
    }
}
