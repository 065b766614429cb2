/*
 * Checks lathe turning blanks, shapes, recipes and the tooltip. A blank stores its five-position
 * profile in the stack, and LatheShapes maps profiles to shapes. The lathe recipe ingredient
 * matches only an exact profile and material. Shapes from other mods can be registered, and bad
 * ones are refused with a reason. One server is started for the whole class and shared by every
 * test.
 */
package com.beldaria.singularity_iteration.common.item.lathe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.recipe.generic.LatheRecipes;
import com.beldaria.singularity_iteration.common.recipe.mio_icif_SingleItemRecipeInput;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class LatheTest {
    private static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestGame.start();
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /**
     * Builds an iron blank stack cut to the given five-position profile.
     */
    private static ItemStack iron(int... state) {
        return LatheTurningBlanksItem.getStackForState(new ItemStack(mio_icif_normal.IRON_TURNING_BLANKS.get()), state);
    }

    @Test
    void aBlankKeepsItsProfileState() {
        LatheTurningBlanksItem blanks = mio_icif_normal.IRON_TURNING_BLANKS.get();
        assertArrayEquals(new int[] {5, 5, 5, 5, 5}, blanks.getCurrentState(new ItemStack(blanks)), "an uncut blank is full width");
        ItemStack turned = iron(5, 3, 3, 3, 5);
        // The numeric state packs each position into one hex digit, first position highest, so
        // 5-3-3-3-5 reads as 0x53335.
        assertEquals(0x53335, LatheTurningBlanksItem.getNumericState(blanks.getCurrentState(turned)));
        // A one-item stack split from a copy keeps the same profile.
        assertArrayEquals(new int[] {5, 3, 3, 3, 5}, blanks.getCurrentState(turned.copy().split(1)));
        assertEquals("mio_icif:kugenerator/block_wind_kinetic_generator", LatheShapes.of(turned).orElseThrow().usedIn());
        // The expected 10 equals the width taken off on the way from 5-5-5-5-5 to 5-4-3-2-1: 0 + 1
        // + 2 + 3 + 4.
        assertEquals(10, LatheShapes.cutsTo(new ItemStack(blanks), LatheShapes.of(iron(5, 4, 3, 2, 1)).orElseThrow()));
    }

    @Test
    void theLatheStateIngredientMatchesOnlyItsExactState() {
        var recipes = server.overworld().getRecipeManager();
        // None of these three blanks matches a recipe: an iron profile one step off, an uncut iron
        // blank, and a wooden blank with the right profile.
        for (ItemStack blank : List.of(iron(5, 4, 3, 2, 2), new ItemStack(mio_icif_normal.IRON_TURNING_BLANKS.get()),
                LatheTurningBlanksItem.getStackForState(new ItemStack(mio_icif_normal.WOODEN_TURNING_BLANKS.get()), new int[] {5, 4, 3, 2, 1}))) {
            assertTrue(recipes.getRecipeFor(LatheRecipes.LATHE_TYPE.get(), new mio_icif_SingleItemRecipeInput(blank), server.overworld()).isEmpty(),
                    blank.toString());
        }
        // Only the exact iron 5-4-3-2-1 profile finds the lathe recipe, which outputs an iron
        // nugget.
        var found = recipes.getRecipeFor(LatheRecipes.LATHE_TYPE.get(), new mio_icif_SingleItemRecipeInput(iron(5, 4, 3, 2, 1)), server.overworld());
        assertEquals(Items.IRON_NUGGET, found.orElseThrow().value().getResult().getItem());
    }

    @Test
    void aShapeRegisteredByAnotherModIsFoundAndABadOneIsRefused() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("othermod", "axle");
        LatheShapes.Shape axle = new LatheShapes.Shape(LatheTurningBlanksItem.LatheMaterial.IRON, new int[] {2, 2, 2, 2, 2}, "minecraft:stick", id);
        // An empty Optional means the shape was accepted. It is then found by its profile and
        // listed as reachable from an uncut iron blank.
        assertEquals(Optional.empty(), LatheShapes.register(axle));
        assertEquals(id, LatheShapes.of(iron(2, 2, 2, 2, 2)).orElseThrow().id());
        assertTrue(LatheShapes.reachable(new ItemStack(mio_icif_normal.IRON_TURNING_BLANKS.get())).stream().anyMatch(s -> id.equals(s.id())));

        // Each refusal returns its reason as text: a profile already taken, a position outside 1
        // to 5 for iron, or an item id that does not exist.
        assertEquals(Optional.of("profile 2-2-2-2-2 is already othermod:axle"), LatheShapes.register(
                new LatheShapes.Shape(axle.material(), axle.state(), "minecraft:stick", ResourceLocation.fromNamespaceAndPath("othermod", "rod"))));
        assertEquals(Optional.of("each position is 1 to 5 for iron"), LatheShapes.register(
                new LatheShapes.Shape(axle.material(), new int[] {6, 2, 2, 2, 2}, "minecraft:stick", id)));
        assertEquals(Optional.of("no item othermod:nothing"), LatheShapes.register(
                new LatheShapes.Shape(axle.material(), new int[] {1, 1, 1, 1, 1}, "othermod:nothing", id)));
    }

    @Test
    void theTooltipShowsTheProfile() {
        ItemStack turned = iron(5, 4, 3, 2, 1);
        ClientTooltipComponent tooltip = ClientTooltipComponent.create(turned.getTooltipImage().orElseThrow());
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance().font);
        // GuiGraphics keeps the texts it draws, so the test can read back each label and its x.
        tooltip.renderImage(Minecraft.getInstance().font, 10, 20, g);
        assertEquals(List.of("5", "4", "3", "2", "1"), g.texts().stream().map(GuiGraphics.Text::text).toList());
        // Five 12-pixel segments side by side, the numbers under the 16-pixel band.
        assertEquals(List.of(13, 25, 37, 49, 61), g.texts().stream().map(GuiGraphics.Text::x).toList());
        // The width is five segments × 12 pixels = 60.
        assertEquals(60, tooltip.getWidth(Minecraft.getInstance().font));
    }
}
