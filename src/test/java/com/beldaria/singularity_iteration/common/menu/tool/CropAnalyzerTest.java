/*
 * Walks the crop analyzer through its screens on a test server with a real client screen. Setup
 * starts a fresh server, joins a player and puts an analyzer in hand, and the server is stopped
 * after each test. Buttons are pressed by the raw key they show, and move shifts a seed bag out on
 * one tab and back in on another. The first test checks that scanning waits for charge, that
 * breeding and gene pages must be paid for, that breeding gives the parents' mean stats and that a
 * gene run rewrites growth for one catalyst. The second checks the HUD readout while aiming at a
 * planted crop.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.blockentity.crop.mio_icif_crop_entity;
import com.beldaria.singularity_iteration.common.client.screen.mio_icif_gui_crop_analyzer;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.tools.CropAnalyzerItem;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

class CropAnalyzerTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private ItemStack analyzer;

    @BeforeEach
    void start() {
        server = TestGame.start();
        player = TestGame.join(server, "Breeder");
        analyzer = new ItemStack(mio_icif_normal.CROP_ANALYZER.get());
        PlayerActions.hold(player, analyzer);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private static ItemStack bag(int growth, int gain, int resistance) {
        // A wheat seed bag with the given growth, gain and resistance.
        return CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(), "mio_icif", "wheat", growth, gain, resistance);
    }

    private static String text() {
        // Renders a client frame and collects all text drawn on it.
        return Minecraft.getInstance().render(0, 0).allText();
    }

    private static void press(String label) {
        Screen screen = Minecraft.getInstance().screen;
        // Picks the first visible widget whose label equals the given key; if none matches, the
        // AssertionError names the label.
        AbstractWidget button = screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
        // Clicks one pixel inside the button's corner with the left button (0).
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    /** The player puts the stack in a free inventory slot, then shift-clicks it into the analyzer. */
    private void shiftIn(ItemStack stack) {
        player.getInventory().setItem(20, stack);
        // SIZE + 11 is the menu slot this helper counts on holding inventory slot 20.
        PlayerActions.click(CropAnalyzerMenu.SIZE + 11, ClickType.QUICK_MOVE);
    }

    /** On one tab, shift-clicks the analyzer slot's stack out into the player's inventory; on another, back in. */
    private void move(int slot, String fromTab, String toTab) {
        press("gui.mio_icif.crop_scanner.tab." + fromTab);
        // A tick after each tab press lets the server catch up before the next click.
        TestGame.tick(server, 1);
        PlayerActions.click(slot, ClickType.QUICK_MOVE);
        press("gui.mio_icif.crop_scanner.tab." + toTab);
        TestGame.tick(server, 1);
        // The bag is looked up in the client player's menu, from the first slot after the
        // analyzer's SIZE slots, then shifted back in on the new tab.
        var menu = Minecraft.getInstance().player.containerMenu;
        Predicate<ItemStack> bag = s -> s.getItem() instanceof CropSeedItem;
        for (int i = CropAnalyzerMenu.SIZE; i < menu.slots.size(); i++) {
            if (bag.test(menu.getSlot(i).getItem())) {
                PlayerActions.click(i, ClickType.QUICK_MOVE);
                return;
            }
        }
        // Reached only when no player slot holds a seed bag after moving out of the analyzer.
        throw new AssertionError("nothing moved out of " + slot);
    }

    private static void give(ServerPlayer player, int slot, Item item, int count) {
        player.getInventory().setItem(slot, new ItemStack(item, count));
    }

    @Test
    void analysesBreedsAndRewritesSeedsOnlyWhenChargedAndUnlocked() {
        player.gameMode.useItem(player, player.level(), analyzer, InteractionHand.MAIN_HAND);
        assertInstanceOf(mio_icif_gui_crop_analyzer.class, Minecraft.getInstance().screen);
        CropAnalyzerMenu menu = (CropAnalyzerMenu) player.containerMenu;
        ItemStack first = bag(10, 6, 2);
        // Two of the first bag and one of the second, so one parent runs out after a single breed.
        first.setCount(2);
        shiftIn(first);
        shiftIn(bag(20, 8, 4));
        TestGame.tick(server, 60);
        // After 60 ticks without charge the first bag's scan level is still 0.
        assertEquals(0, ((CropSeedItem) menu.getSlot(0).getItem().getItem()).cropScanLevel(menu.getSlot(0).getItem()), "uncharged: no scan");
        assertTrue(text().contains("gui.mio_icif.crop_scanner.no_energy"), text());

        // The battery is shifted into the analyzer as its power source.
        shiftIn(new ItemStack(mio_icif_normal.BAT.get()));
        TestGame.tick(server, 45);
        for (int slot : new int[] {0, 1}) {
            ItemStack s = menu.getSlot(slot).getItem();
            assertEquals(4, ((CropSeedItem) s.getItem()).cropScanLevel(s), "scanned with the battery's charge");
        }
        // Scanning two slots drew energy, so the charge is below 10,000.
        assertTrue(((CropAnalyzerItem) analyzer.getItem()).getEnergy(analyzer) < 10_000);

        press("gui.mio_icif.crop_scanner.tab.breed");
        TestGame.tick(server, 1);
        assertTrue(text().contains("gui.mio_icif.crop_scanner.locked_breed") && text().contains("0/10"), "the unlock cost: " + text());
        // Pressed before the cost is in the inventory, so the page must stay locked.
        press("gui.mio_icif.crop_scanner.install");
        assertFalse(menu.pageUnlocked(CropAnalyzerMenu.PAGE_BREED), "unpaid");
        give(player, 30, mio_icif_normal.IRIDIUM_PLATE.get(), 12);
        give(player, 31, mio_icif_normal.LIVING_CIRCUIT.get(), 1);
        TestGame.tick(server, 1);
        press("gui.mio_icif.crop_scanner.install");
        assertTrue(menu.pageUnlocked(CropAnalyzerMenu.PAGE_BREED));
        // 12 plates given and 10 paid leaves 2; the one living circuit is used up as well.
        assertEquals(2, player.getInventory().countItem(mio_icif_normal.IRIDIUM_PLATE.get()), "paid 10 of 12");
        assertEquals(0, player.getInventory().countItem(mio_icif_normal.LIVING_CIRCUIT.get()));

        move(0, "analysis", "breed");
        move(1, "analysis", "breed");
        // Parent A holds the stack of 2 and parent B the single bag.
        assertEquals(2, menu.getSlot(CropAnalyzerMenu.SLOT_PARENT_A).getItem().getCount());
        assertEquals(1, menu.getSlot(CropAnalyzerMenu.SLOT_PARENT_B).getItem().getCount());
        assertEquals("mio_icif:wheat", menu.candidates().get(0).key(), "wheat with wheat breeds wheat first");
        assertTrue(menu.candidates().stream().noneMatch(c -> c.key().equals("mio_icif:weed")));
        // Sends the select button to the server through the client's game mode; the extra charge
        // keeps the breeding run from stopping for lack of energy.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, CropAnalyzerMenu.BTN_SELECT);
        ((CropAnalyzerItem) analyzer.getItem()).addEnergy(analyzer, 1_000_000L);
        TestGame.tick(server, 1);
        assertTrue(text().contains("crop.mio_icif.wheat"), text());
        press("▶");
        // Waits up to 200 ticks for a child to appear in the output slot.
        for (int i = 0; i < 200 && menu.getSlot(CropAnalyzerMenu.SLOT_BREED_OUT).getItem().isEmpty(); i++) TestGame.tick(server, 1);
        ItemStack bred = menu.getSlot(CropAnalyzerMenu.SLOT_BREED_OUT).getItem();
        CropSeedItem seed = (CropSeedItem) bred.getItem();
        // Each of the child's stats is the mean of its parents': (10 + 20) / 2 = 15, (6 + 8) / 2 =
        // 7, (2 + 4) / 2 = 3.
        assertEquals(15, seed.cropGrowth(bred));
        assertEquals(7, seed.cropGain(bred));
        assertEquals(3, seed.cropResistance(bred));
        assertEquals(4, seed.cropScanLevel(bred));
        // B started with one bag, so one breed empties it.
        assertTrue(menu.getSlot(CropAnalyzerMenu.SLOT_PARENT_B).getItem().isEmpty(), "one of each parent spent");

        press("gui.mio_icif.crop_scanner.tab.gene");
        TestGame.tick(server, 1);
        give(player, 30, mio_icif_normal.QUANTUM_CORE.get(), 1);
        give(player, 31, mio_icif_normal.NEUTRON_PLATE.get(), 4);
        give(player, 32, mio_icif_normal.SUPER_CIRCUIT.get(), 2);
        TestGame.tick(server, 1);
        press("gui.mio_icif.crop_scanner.install");
        assertTrue(menu.pageUnlocked(CropAnalyzerMenu.PAGE_GENE));
        // The bred seed goes from the breed output to the gene tab's slot.
        move(CropAnalyzerMenu.SLOT_BREED_OUT, "breed", "gene");
        TestGame.tick(server, 1);
        // Asks the server to set gene 0, growth, to a target of 18.
        PacketDistributor.sendToServer(new CropScannerPacket.SetGene(menu.containerId, 0, 18));
        TestGame.tick(server, 1);
        assertEquals(18, menu.geneTarget()[0]);
        // Three matter are shifted in as catalyst.
        shiftIn(new ItemStack(mio_icif_normal.MATTER.get(), 3));
        TestGame.tick(server, 1);
        press("▶");
        // The gene slot's stack is read once; the loop below reads growth from that same object
        // each tick.
        ItemStack gene = menu.getSlot(CropAnalyzerMenu.SLOT_GENE).getItem();
        for (int i = 0; i < 200 && seed.cropGrowth(gene) != 18; i++) TestGame.tick(server, 1);
        assertEquals(18, seed.cropGrowth(gene), "the gene run rewrote growth");
        assertEquals(7, seed.cropGain(gene));
        // Growth goes from 15 to 18, three points, and the catalyst goes from 3 to 2.
        assertEquals(2, menu.getSlot(CropAnalyzerMenu.SLOT_CATALYST).getItem().getCount(), "one catalyst for three points");
    }

    @Test
    void theHudDiagnosesTheCropTheChargedAnalyzerAimsAt() {
        var level = server.overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        TestGame.place(server, pos, mio_icif_blocks.CROP_STICK.get());
        // Stone is put three blocks above the crop stick before wheat is planted at stats 1, 1, 1.
        level.setBlock(pos.offset(0, 3, 0), Blocks.STONE.defaultBlockState(), 3);
        ((mio_icif_crop_entity) level.getBlockEntity(pos)).plant(com.beldaria.singularity_iteration.common.crop.mio_icif_crops.WHEAT, 1, 1, 1, 0);
        player.setPos(0.5, 64, 3.5);
        // Setting the client hit result makes the HUD aim at the crop whatever the player's real
        // line of sight.
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false);
        TestGame.tick(server, 12);
        assertTrue(text().contains("hud.mio_icif.crop_scanner.no_energy"), "uncharged: " + text());
        // Without charge no scan request for this position may have been sent.
        assertTrue(CropScannerPacket.latest() == null || !CropScannerPacket.latest().pos().equals(pos), "no request without charge");

        ((CropAnalyzerItem) analyzer.getItem()).addEnergy(analyzer, 100L);
        TestGame.tick(server, 12);
        assertEquals(pos, CropScannerPacket.latest().pos());
        // Once charged, the HUD shows the light readout for the crop.
        assertTrue(text().contains("hud.mio_icif.crop_scanner.light_low [0, 9]"), text());
        // 100 EU minus 8 for one scan leaves at most 92.
        assertTrue(((CropAnalyzerItem) analyzer.getItem()).getEnergy(analyzer) <= 92, "8 EU a scan");
    }
}
