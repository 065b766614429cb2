/*
 * Checks the guide's reactor simulator using one server shared by both tests. The guide must
 * register a ReactorSimulator tag, and its reactor_simulator page must hold a widget whose drawn
 * verdict equals the verdict that ReactorSimulation gives for the same grid. Left clicks with the
 * fuel rod selected fill empty slots, right clicks empty a slot, and the palette must list the
 * coolant cells. A second test compiles the tag alone: chambers above the range show as 6, and a
 * non-number yields an error paragraph instead of a widget.
 */
package com.beldaria.singularity_iteration.common.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.guide.GuideBook;
import com.beldaria.singularity_iteration.common.reactor.ReactorSimulation;
import com.beldaria.singularity_iteration.core.runtime.reactor.ReactorCycle;

import guideme.Guide;
import guideme.compiler.PageCompiler;
import guideme.compiler.TagCompiler;
import guideme.document.block.LytBlock;
import guideme.document.block.LytDocument;
import guideme.document.block.LytParagraph;
import guideme.document.interaction.LytWidget;
import guideme.internal.GuideRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

class GuideTest {
    /**
     * '/' separates grid rows, ',' separates slots within a row, and '_' is an empty slot. This
     * preset is two rows of three, leaving (0,2), (1,1) and (1,2) empty.
     */
    private static final String PRESET = "uranium_fuel_rod,basic_heat_vent,_/basic_heat_vent,_,_";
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
     * Returns the first widget block on the page. The cast fails if it is another kind of widget,
     * and a page with no widget raises an AssertionError.
     */
    private static ReactorSimulatorWidget widget(LytDocument page) {
        for (LytBlock block : page.getChildren()) {
            if (block instanceof LytWidget w) return (ReactorSimulatorWidget) w.getWidget();
        }
        throw new AssertionError("no simulator on the page");
    }

    /** The verdict line as the widget draws it. */
    private static String shown(ReactorSimulatorWidget widget) {
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance().font);
        // The mouse is at (-1, -1), so no slot is hovered while drawing.
        widget.render(g, -1, -1, 0);
        // Takes the first drawn text that starts with any of the three verdict keys, and fails if
        // none is drawn.
        return g.texts().stream().map(GuiGraphics.Text::text).filter(t -> t.startsWith("guide.mio_icif.simulator.safe")
                || t.startsWith("guide.mio_icif.simulator.meltdown") || t.startsWith("guide.mio_icif.simulator.unsafe")).findFirst().orElseThrow();
    }

    /**
     * Rebuilds the widget's verdict text from a report. A stable report is safe. Otherwise a
     * non-negative secondsToMeltdown gives the meltdown key with its seconds, such as
     * "guide.mio_icif.simulator.meltdown [12]", and a negative one gives unsafe.
     */
    private static String verdict(ReactorSimulation.Report r) {
        return r.stable() ? "guide.mio_icif.simulator.safe" : r.secondsToMeltdown() >= 0
                ? "guide.mio_icif.simulator.meltdown [" + r.secondsToMeltdown() + "]" : "guide.mio_icif.simulator.unsafe";
    }

    private static ReactorSimulation.Report simulate(String preset) {
        // The one-element array lets parse hand back the column count alongside the grid.
        int[] columns = new int[1];
        ReactorCycle.Profile[] grid = ReactorSimulation.parse(preset, columns);
        return ReactorSimulation.run(grid, columns[0]);
    }

    @Test
    void theGuidePageRunsItsPresetAndEditingTheGridChangesTheVerdict() {
        Guide guide = GuideRegistry.getById(GuideBook.GUIDE_ID);
        assertTrue(guide.getExtensions(TagCompiler.EXTENSION_POINT).stream().anyMatch(t -> t.getTagNames().contains("ReactorSimulator")));
        ReactorSimulatorWidget widget = widget(guide.compilePage(ResourceLocation.fromNamespaceAndPath("mio_icif", "reactor_simulator.md")));
        assertEquals(verdict(simulate(PRESET)), shown(widget));
        assertEquals("guide.mio_icif.simulator.safe", shown(widget));

        // The palette starts on the fuel rod: click it into the three free slots of the first columns.
        for (int[] rc : List.of(new int[] {0, 2}, new int[] {1, 1}, new int[] {1, 2})) {
            // Slot centres are 18 px apart from an origin of (4, 14), plus 8 px. Row 1, column 2
            // is clicked at (48, 40), and mouseClicked returns true when the widget takes the
            // click.
            assertTrue(widget.mouseClicked(4 + rc[1] * 18 + 8, 14 + rc[0] * 18 + 8, 0));
        }
        String edited = "uranium_fuel_rod,basic_heat_vent,uranium_fuel_rod/basic_heat_vent,uranium_fuel_rod,uranium_fuel_rod";
        assertEquals(verdict(simulate(edited)), shown(widget));
        assertNotEquals("guide.mio_icif.simulator.safe", shown(widget));
        // The palette offers every component of the reactor, the coolant cells among them.
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance().font);
        widget.render(g, -1, -1, 0);
        for (String cell : List.of("coolant_cell_10k", "coolant_cell_30k", "coolant_cell_60k")) {
            // Each coolant cell must be drawn as a non-empty stack of the item
            // mio_icif:reactor/item_<cell>.
            assertTrue(g.items().stream().anyMatch(s -> s.getItem() == net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("mio_icif", "reactor/item_" + cell)) && !s.isEmpty()), cell);
        }
        // Right-click takes a rod out again.
        widget.mouseClicked(4 + 2 * 18 + 8, 14 + 8, 1);
        assertEquals(verdict(simulate("uranium_fuel_rod,basic_heat_vent,_/basic_heat_vent,uranium_fuel_rod,uranium_fuel_rod")), shown(widget));
    }

    @Test
    void theTagClampsChambersAndShowsAnErrorForANonNumber() {
        Guide guide = GuideRegistry.getById(GuideBook.GUIDE_ID);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mio_icif", "test.md");
        // Twelve chambers are asked for, and the widget reports 6, the top of the allowed range.
        ReactorSimulatorWidget wide = widget(PageCompiler.compile(guide, id, "<ReactorSimulator chambers=\"12\" />"));
        GuiGraphics g = new GuiGraphics(Minecraft.getInstance().font);
        wide.render(g, -1, -1, 0);
        assertTrue(g.allText().contains("guide.mio_icif.simulator.chambers [6]"), g.allText());
        LytDocument bad = PageCompiler.compile(guide, id, "<ReactorSimulator chambers=\"six\" />");
        // A non-numeric value compiles to a page whose only child is a paragraph stating the 0..6
        // range.
        assertEquals(List.of("chambers must be a number 0..6"), bad.getChildren().stream()
                .map(b -> ((LytParagraph) b).getText()).toList());
    }
}
