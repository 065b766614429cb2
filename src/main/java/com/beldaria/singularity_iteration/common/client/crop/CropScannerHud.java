/*
 * Shows a crop diagnosis tile beside the crosshair while the player holds a crop scanner and aims
 * at a block entity that implements IPlanter. tick() asks the server for a snapshot of the aimed
 * position while the scanner is charged and no screen is open. render() shows the latest reply
 * from CropScannerPacket.latest() only when its position equals the current target, and a scanning
 * line otherwise. describe() turns a snapshot into coloured rows. draw() sizes those rows into a
 * tile and clamps it to the screen. The static timer paces the requests.
 */
package com.beldaria.singularity_iteration.common.client.crop;

import com.beldaria.singularity_iteration.common.client.screen.DspUi;
import com.beldaria.singularity_iteration.common.crop.CropDiagnosis;
import com.beldaria.singularity_iteration.common.crop.CropTaxonomy;
import com.beldaria.singularity_iteration.common.item.tools.CropAnalyzerItem;
import com.beldaria.singularity_iteration.common.menu.tool.CropScannerPacket;
import com.beldaria.singularity_iteration.core.api.crop.IPlanter;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * HUD readout for the crop scanner: aim at an IPlanter while holding a charged
 * scanner and a small tile next to the crosshair shows its diagnosis.
 *
 * <p>The {@link CropDiagnosis} snapshot is built server-side, so the aimed
 * position requests a snapshot every few ticks and the latest matching reply is
 * rendered. Without enough energy only a no-energy line is shown.
 */
@EventBusSubscriber(modid = "mio_icif", value = Dist.CLIENT)
public final class CropScannerHud {

    /**
     * A countdown between requests; it is reset to 0 when aim leaves a planter, so aiming at a new
     * one sends a request on the next tick.
     */
    private static int timer;
    private static final String K = "hud.mio_icif.crop_scanner.";

    private CropScannerHud() {}

    private static ItemStack scanner(Minecraft mc) {
        return mc.player == null ? ItemStack.EMPTY : CropScannerPacket.heldScanner(mc.player);
    }

    private static boolean charged(ItemStack scanner) {
        // Below 8 stored energy, tick sends nothing and render shows only the no-energy line.
        return scanner.getItem() instanceof CropAnalyzerItem item && item.getEnergy(scanner) >= 8L;
    }

    private static BlockPos target(Minecraft mc) {
        // The cast below relies on this BLOCK type check, and a non-planter block yields null just
        // like a miss.
        if (mc.level == null || mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) return null;
        BlockPos pos = ((BlockHitResult) mc.hitResult).getBlockPos();
        return mc.level.getBlockEntity(pos) instanceof IPlanter ? pos : null;
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        ItemStack scanner = scanner(mc);
        if (scanner.isEmpty() || !charged(scanner)) return;
        BlockPos pos = target(mc);
        if (pos == null) {
            timer = 0;
            return;
        }
        // With timer set to 10 after a send, the next 10 ticks return early and the 11th sends
        // again, so requests go out every 11 ticks.
        if (timer-- > 0) return;
        timer = 10;
        // Send failures are ignored.
        try {
            PacketDistributor.sendToServer(new CropScannerPacket.HudRequest(pos));
        } catch (RuntimeException ignored) {
        }
    }

    @SubscribeEvent
    static void render(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null) return;
        ItemStack scanner = scanner(mc);
        if (scanner.isEmpty()) return;
        BlockPos pos = target(mc);
        if (pos == null) return;

        List<Line> lines = new ArrayList<>();
        if (!charged(scanner)) lines.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.no_energy"), 0xFFF05A5A));
        else {
            CropScannerPacket.HudReply reply = CropScannerPacket.latest();
            // A reply for a block aimed at earlier does not match, so it shows the scanning line
            // until a fresh reply arrives.
            if (reply != null && reply.pos().equals(pos)) describe(reply.snapshot(), lines);
            else lines.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.scanning"), 0xFF7F9AAB));
        }
        draw(event.getGuiGraphics(), mc, lines);
    }

    /** One HUD row; a non-negative bar value draws a progress bar under it. */
    record Line(Component text, int color, float bar) {
        /**
         * A bar value of -1 means the row is drawn without a progress bar.
         */
        Line(Component text, int color) {
            this(text, color, -1F);
        }
    }

    /** Builds the readout rows for a snapshot. */
    static void describe(CropDiagnosis.Snapshot s, List<Line> out) {
        // An empty snapshot gets a short readout: flag 1 picks the crossing label over the empty
        // one, followed by the environment and stored-resource rows.
        if (s.empty()) {
            out.add(new Line(Component.translatable(s.has(1)
                ? "hud.mio_icif.crop_scanner.crossing" : "hud.mio_icif.crop_scanner.empty"), 0xFF5FD3F5));
            out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.env",
                s.humidity(), s.soil(), s.air(), s.light()), 0xFF7F9AAB));
            out.add(stored(s));
            return;
        }
        // An unregistered plant falls back to a literal "modId:typeId" name with tier 0.
        PlantType plant = PlantRegistry.instance.getPlant(s.modId(), s.typeId());
        Component name = plant == null ? Component.literal(s.modId() + ":" + s.typeId())
            : Component.translatable(plant.getTranslationKey());
        int tier = plant == null ? 0 : plant.getStats().getLevel();

        out.add(new Line(Component.empty().append(name.copy().withStyle(ChatFormatting.BOLD))
            .append(Component.literal("  "))
            .append(Component.translatable("hud.mio_icif.crop_scanner.tier", tier)),
            s.has(32) ? 0xFFF05A5A : 0xFF5FD3F5));
        out.add(new Line(CropTaxonomy.scientificName(s.modId(), s.typeId()).copy()
            .withStyle(ChatFormatting.ITALIC), 0xFF7F9AAB));

        // One maturity value feeds both the percentage text and this row's progress bar.
        float maturity = maturity(s);
        Component stage = Component.translatable("hud.mio_icif.crop_scanner.stage", s.stage(), s.maxStage());
        Component state = s.has(16)
            ? Component.translatable("hud.mio_icif.crop_scanner.harvestable")
            : Component.translatable("hud.mio_icif.crop_scanner.maturity", Math.round(maturity * 100));
        out.add(new Line(Component.empty().append(stage).append(" · ").append(state),
            s.has(16) ? 0xFF63D88A : 0xFFE6F4FA, maturity));

        out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.traits",
            s.growth(), s.gain(), s.resistance()), 0xFFF5A23C));
        out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.env",
            s.humidity(), s.soil(), s.air(), s.light()), 0xFFE6F4FA));

        // Quality against the required value, with the growth rate; the penalty picks the color.
        int rate = s.growthRate();
        int penalty = s.penalty();
        // Penalty 0 is green and 1 to 100 is orange; anything above 100 is red and adds a lethal
        // row, so 150 gives both.
        int qualityColor = penalty > 100 ? 0xFFF05A5A
            : penalty > 0 ? 0xFFF5A23C : 0xFF63D88A;
        out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.quality",
            s.quality(), s.required(), rate), qualityColor));
        if (penalty > 100)
            out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.lethal", penalty), 0xFFF05A5A));

        out.add(stored(s));
        if (s.has(2))
            out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.tended",
                50), 0xFFA98BF5));
        if (s.has(32))
            out.add(new Line(Component.translatable("hud.mio_icif.crop_scanner.weed"), 0xFFF05A5A));
        out.add(condition(s));
    }

    private static Line stored(CropDiagnosis.Snapshot s) {
        // The row turns orange when either water or nutrients is not above zero.
        int color = s.water() > 0 && s.nutrients() > 0 ? 0xFF7F9AAB : 0xFFF5A23C;
        return new Line(Component.translatable("hud.mio_icif.crop_scanner.stored",
            s.water(), s.nutrients(), s.weedEx()), color);
    }

    private static Line condition(CropDiagnosis.Snapshot s) {
        // Flag 8 takes priority over any blocker code.
        if (s.has(8))
            return new Line(Component.literal("✔ ").append(Component.translatable("hud.mio_icif.crop_scanner.cond_mature")), 0xFF63D88A);
        return switch (s.blocker()) {
            case 0 -> new Line(Component.literal("✔ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.cond_ok")), 0xFF63D88A);
            case 1 -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.light_low", s.light(), s.blockerValue())), 0xFFF05A5A);
            case 2 -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.light_high", s.light(), s.blockerValue())), 0xFFF05A5A);
            // A detail that starts with "#" is shown as literal text, and any other detail is used
            // as a translation key.
            case 3 -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.root",
                    s.detail().startsWith("#") ? Component.literal(s.detail()) : Component.translatable(s.detail()))), 0xFFF05A5A);
            case 4 -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.water")), 0xFFF05A5A);
            case 5 -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.nutrients", s.blockerValue())), 0xFFF05A5A);
            // Any blocker code outside 0 to 5 falls through to the generic row.
            default -> new Line(Component.literal("✖ ")
                .append(Component.translatable("hud.mio_icif.crop_scanner.other")), 0xFFF05A5A);
        };
    }

    /** Growth bar fraction: stage share plus intra-stage progress. */
    static float maturity(CropDiagnosis.Snapshot s) {
        if (s.maxStage() <= 0) return 0f;
        if (s.stage() >= s.maxStage()) return 1f;
        // Stage 2 of 4 with progress 50 of growthTime 100 gives part 0.5 and a result of 2.5 / 4 =
        // 0.625. A growthTime of 0 is treated as 1, and part never exceeds 1.
        float part = Math.min(1f, (float) s.progress() / Math.max(1, s.growthTime()));
        return Math.min(1f, (s.stage() + part) / s.maxStage());
    }

    private static final int PAD = 3;

    private static void draw(GuiGraphics g, Minecraft mc, List<Line> lines) {
        if (lines.isEmpty()) return;
        // Just right of crosshair center.
        int x = mc.getWindow().getGuiScaledWidth() / 2 + 14;
        int y = mc.getWindow().getGuiScaledHeight() / 2 + 8;

        int w = 0;
        for (Line l : lines) w = Math.max(w, mc.font.width(l.text()));
        // The tile is never narrower than 120 pixels, whatever the text width.
        w = Math.max(w, 120);
        int rowH = 10;
        // The height is 4 plus 10 per row plus 3 per bar row: for example, 8 rows with one bar
        // give 87.
        int h = 4 + rowH * lines.size();
        for (Line l : lines) if (l.bar() >= 0) h += 3;
        // Keep the tile on screen when the crosshair sits low or right.
        int screenH = mc.getWindow().getGuiScaledHeight();
        int screenW = mc.getWindow().getGuiScaledWidth();
        // The tile is shifted up or left by just enough to keep a 4-pixel margin, but never past 4
        // from the top or left edge.
        if (y + h > screenH - 4) y = Math.max(4, screenH - 4 - h);
        if (x + w + PAD * 2 > screenW) x = Math.max(4, screenW - w - PAD * 2);

        g.pose().pushPose();
        g.pose().translate(0, 0, 200); // above the hotbar and status icons
        // A translucent background with accent strips on the left edge, the top-left corner and
        // the bottom-right corner.
        g.fill(x - PAD, y - PAD, x + w + 4, y + h - 1, 0xC00C1622);
        g.fill(x - PAD, y - PAD, x - PAD + 1, y + h - 1, 0xFF5FD3F5);
        g.fill(x - PAD, y - PAD, x + PAD * 3 + 1, y - PAD + 1, 0xFF5FD3F5);
        g.fill(x + w - 6, y + h - 2, x + w + 4, y + h - 1, 0xFF3F8BA6);

        int cy = y;
        for (Line l : lines) {
            g.drawString(mc.font, l.text(), x, cy, l.color(), true);
            cy += rowH;
            if (l.bar() >= 0) {
                // The bar sits one pixel above the next row's baseline and turns green once
                // maturity reaches 1.
                DspUi.meter(g, x, cy - 1, w, 2, l.bar(), l.bar() >= 1f ? 0xFF63D88A : 0xFF5FD3F5);
                cy += 3;
            }
        }
        g.pose().popPose();
    }
}
