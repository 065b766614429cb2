/*
 * Draws a radial order menu over the game and turns the player's choice into a squad command sent
 * through SquadClient.send. Every frame, render recomputes the hovered primary sector or fan slot
 * from the cursor. It then draws the rings, sectors, CONTROL fan and centre readout in a pose
 * scaled by the opening animation, and the unit chips and footer at full size on top. Key, mouse
 * and scroll handlers feed that same hover state into run, which sends at most one command per
 * screen, guarded by the done flag, and then closes. The chip rectangles rebuilt in each render
 * are what mouseClicked hit-tests, so a click uses the layout of the last frame drawn.
 */
package com.beldaria.singularity_iteration.common.client.armory;

import com.beldaria.singularity_iteration.common.armory.WingmanCommandPackets;
import com.beldaria.singularity_iteration.common.armory.WingmanMode;
import com.beldaria.singularity_iteration.common.armory.WingmanOrder;
import com.beldaria.singularity_iteration.common.client.suit.FcsDraw;
import com.beldaria.singularity_iteration.common.registry.mio_icif_sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

/**
 * The command wheel: ten primary orders on a ring around the screen centre,
 * a sub-mode fan that opens out from the CONTROL sector, and a row of unit
 * chips above the wheel to pick who the orders go to.
 */
public final class CommandWheelScreen extends Screen {

    // ---- geometry --------------------------------------------------------
    private static final float R_IN  = 30;
    /**
     * Primary sectors fill the band from R_IN (30) to R_OUT (86), 56 units wide; the fan has its
     * own band from R_SUB_IN to R_SUB_OUT, leaving a 7-unit gap beyond the primary ring.
     */
    private static final float R_OUT = 86;
    private static final float R_SUB_IN  = 93;
    private static final float R_SUB_OUT = 132;
    /**
     * Radians trimmed from each side of a sector to separate neighbours; with STEP at 36 degrees
     * each sector draws about 32 degrees.
     */
    private static final float GAP = 0.035f;
    private static final int   SECTORS = 10;          // one per Entry
    /**
     * Angular width of one primary sector, 36 degrees; sector i is centred at i * STEP, measured
     * clockwise from north.
     */
    private static final float STEP = (float) (Math.PI * 2 / SECTORS);

    // ---- palette ---------------------------------------------------------
    private static final int CYAN   = 0x5CEBFF;
    private static final int VIOLET = 0xB98CFF;

    /**
     * Aim data handed in by the caller; supplies the point, entity id, name, distance and sky flag
     * used by both the readout and the commands run sends.
     */
    private final CommandWheelClient.Target target;
    /**
     * Tick at which the screen was built; drives the opening animation and the short-tap test in
     * keyReleased.
     */
    private final int openedAt;
    private int hover = -1;      // primary sector under the cursor, -1 = dead ring
    private int sub   = -1;      // sub-mode index if the mode fan is open
    /**
     * Last hover*10+sub value seen by render; -2 matches no possible key, so the first frame over
     * any sector plays a blip.
     */
    private int lastHover = -2;
    /**
     * Carries over between frames: set only while the cursor is on an enabled CONTROL sector, kept
     * while it moves out onto the fan, cleared by the hub or by hovering any other sector.
     */
    private boolean subOpen;
    /**
     * Latches once run commits, so a key release, a click and a mouse release arriving together
     * cannot send twice.
     */
    private boolean done;
    /** Set once the wheel key has been let go since the screen opened. */
    private boolean keyUp;

    /** Every primary order the wheel can issue, in clock order from north. */
    enum Entry {
        /**
         * Declaration order is the layout: the ordinal times STEP is the sector's angle and hover
         * stores the ordinal, so reordering moves sectors on screen and moves the fan with CONTROL
         * (ordinal 6, centred at 216 degrees).
         */
        MOVE(CYAN), HOLD(0xFFC24D), SUPPRESS(0xFF6A4D), FOCUS(0xFF4D6D),
        VOLLEY(0x6FF3D6), FORM_UP(0xB8D8FF), CONTROL(0xB98CFF),
        DATALINK(0x6FF3D6), HOLO(0x4DE1C1), RECALL(0x9B7CFF);

        final int color;
        Entry(int c) { color = c; }
        /**
         * Builds the translation key from the constant's name in lower case, so FORM_UP looks up
         * the entry.form_up key; Locale.ROOT keeps the lowering independent of the user's locale.
         */
        String key() { return "gui.mio_icif.command.entry." + name().toLowerCase(Locale.ROOT); }
    }

    public CommandWheelScreen(CommandWheelClient.Target target) {
        super(Component.translatable("gui.mio_icif.command.title"));
        this.target = target;
        // Snapshot of the client tick counter; render and keyReleased measure elapsed ticks
        // against it.
        openedAt = SquadClient.ticks;
    }

    @Override protected void init() {
        play(mio_icif_sounds.WHEEL_OPEN.get(), 1.0F, 0.55F);
    }

    /**
     * Returning false keeps the game from pausing while the wheel is up.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Dims the whole screen with a vertical gradient that gets denser toward the bottom.
        g.fillGradient(0, 0, width, height, 0x38000000, 0x60000814);
    }

    private float cx() { return width / 2f; }
    /**
     * The wheel sits 10 units below the true screen centre; the chip row and footer are placed
     * relative to this point too.
     */
    private float cy() { return height / 2f + 10; }

    private static float centre(int i) { return i * STEP; }

    // ---- what's clickable right now --------------------------------------

    private boolean enabled(Entry e) {
        List<WingmanCommandPackets.Unit> sel = selection();
        boolean anyOrderable = !sel.isEmpty();
        // Orders for chosen units need at least one orderable unit in the selection, and FOCUS
        // also needs an entity id of zero or more. VOLLEY and DATALINK are always live, and
        // FORM_UP needs some selected unit already holding an order. RECALL checks every unit
        // rather than the selection, and waits out its cooldown.
        return switch (e) {
            case MOVE, HOLD, SUPPRESS, CONTROL -> anyOrderable;
            case FOCUS -> anyOrderable && target.entityId() >= 0;
            case VOLLEY, DATALINK -> true;
            case FORM_UP -> sel.stream().anyMatch(u -> SquadClient.order(u) != WingmanOrder.NONE);
            case HOLO -> HoloTable.available();
            case RECALL -> SquadClient.recallCooldown() <= 0 && !SquadClient.units().isEmpty();
        };
    }

    /** Who an order is actually aimed at — one unit, or the whole reachable squad. */
    private static List<WingmanCommandPackets.Unit> selection() {
        // A null selected unit means ALL, so every orderable unit is returned; otherwise only the
        // orderable unit with the same id. A selected unit that is not orderable therefore yields
        // an empty list and disables the selection-based orders.
        WingmanCommandPackets.Unit one = SquadClient.selectedUnit();
        List<WingmanCommandPackets.Unit> out = new ArrayList<>();
        for (var u : SquadClient.orderable()) if (one == null || u.id().equals(one.id())) out.add(u);
        return out;
    }

    // ---- hit testing -----------------------------------------------------

    private void updateHover(double mouseX, double mouseY) {
        // Offsets are taken in screen space against the unscaled radii, independent of the opening
        // animation's scale.
        float dx = (float) (mouseX - cx()), dy = (float) (mouseY - cy());
        float r = Mth.sqrt(dx * dx + dy * dy);
        // Screen y grows downward, so atan2(dx, -dy) gives a clockwise angle from north; a cursor
        // straight right of centre gives pi/2.
        float a = (float) Math.atan2(dx, -dy);   // clock, north = 0
        // Folds the angle into 0 to 2pi so the sector maths sees one range.
        if (a < 0) a += Mth.TWO_PI;

        hover = -1;
        sub = -1;
        // Inside radius 21 the cursor is on the hub: nothing is hovered, which run treats as
        // cancel, and the fan collapses.
        if (r < 21) { subOpen = false; return; }

        // The fan only opens from the CONTROL sector — it's the one with
        // children — and only while the cursor is actually out on it.
        float fanCentre = centre(Entry.CONTROL.ordinal());
        // Half the fan's span in radians: six 23-degree slots make 138 degrees, so 69 either side
        // of CONTROL's centre.
        float fanHalf = SUB_STEP * SUB_KEYS.length / 2;
        // Signed offset from the fan centre, folded into -180 to 180 degrees so the test works
        // across the north seam.
        float off = Mth.wrapDegrees((float) Math.toDegrees(a - fanCentre));
        // The fan takes the cursor only if it was open last frame, the cursor is out at about the
        // primary ring's outer edge, and the offset lies within the fan's arc.
        if (subOpen && r >= 85.560005f && Math.abs(off) <= Math.toDegrees(fanHalf)) {
            // At offset 0 the sum is 69 degrees and 69/23 = 3, so slot 3. At exactly +69 the
            // quotient is 6, which the clamp pulls back to slot 5.
            sub = Mth.clamp((int) ((Math.toRadians(off) + fanHalf) / SUB_STEP), 0, SUB_KEYS.length - 1);
            // While a slot is chosen the hovered primary stays CONTROL, which run needs in order
            // to dispatch the sub-mode.
            hover = Entry.CONTROL.ordinal();
            return;
        }

        // The nearest sector centre wins at any radius past the hub. For example, 200 degrees
        // gives 200/36 = 5.56, which rounds to 6, CONTROL; 350 degrees rounds to 10, and floorMod
        // wraps that to 0, MOVE.
        hover = Math.floorMod(Math.round(a / STEP), SECTORS);
        // A disabled CONTROL never opens the fan.
        subOpen = hover == Entry.CONTROL.ordinal() && enabled(Entry.CONTROL);
    }

    // ---- drawing ---------------------------------------------------------

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        // Hover is refreshed every frame before drawing; keyReleased does not recompute it, so a
        // key release fires whatever the last frame saw.
        updateHover(mouseX, mouseY);

        // Hover sound: one blip per *new* sector, not per frame.
        int key = hover * 10 + sub;
        // sub runs from -1 to 5, so each hover and sub pair packs to a distinct key (CONTROL with
        // slot 2 gives 62); nothing plays over the hub.
        if (key != lastHover && hover >= 0) {
            // Pitch rises 0.05 per sector index, from 1.4 on MOVE to 1.85 on RECALL.
            play(mio_icif_sounds.WHEEL_SELECT.get(), 1.4F + 0.05F * hover, 0.25F);
        }
        // Updated over the hub too, so returning to the same sector afterwards blips again.
        lastHover = key;

        // Adding the partial tick keeps the animation smooth between ticks.
        float t = SquadClient.ticks + partial;
        float open = Mth.clamp((t - openedAt) / 5f, 0, 1); // 250 ms ease
        // Cubic ease-out: halfway through, at open = 0.5, the wheel has already covered 0.875 of
        // its travel.
        float ease = 1 - (1 - open) * (1 - open) * (1 - open);

        float cx = cx(), cy = cy();
        // The wheel scales up from 72% around its centre as it opens.
        g.pose().pushPose();
        // Translate, scale, translate back: this scales about (cx, cy) instead of about the screen
        // corner.
        g.pose().translate(cx, cy, 0);
        float scale = 0.72f + 0.28f * ease;
        g.pose().scale(scale, scale, 1);
        g.pose().translate(-cx, -cy, 0);

        // Draw order sets the layering: rings under sectors, the fan over them, and the centre
        // panel last so its text stays on top.
        rings(g, cx, cy, t, ease);
        for (Entry e : Entry.values()) sector(g, e, cx, cy, t, ease);
        if (subOpen) fan(g, cx, cy, t);
        centrePanel(g, cx, cy, t, ease);

        // Popped before the chips and footer, so those stay at full size throughout the opening.
        g.pose().popPose();

        unitChips(g, cx, t, ease, mouseX, mouseY);
        footer(g, cx, ease);
    }

    private void rings(GuiGraphics g, float cx, float cy, float t, float a) {
        FcsDraw.disc(g, cx, cy, R_OUT + 8, FcsDraw.argb(0x020A12, 0.55f * a));
        // Both outer segmented rings fade in with the ease passed as a, and they turn in opposite
        // directions.
        FcsDraw.segRing(g, cx, cy, R_OUT + 5, 36, 0.55f, t * 0.012f, 1.2f, FcsDraw.argb(CYAN, 0.55f * a));
        FcsDraw.segRing(g, cx, cy, R_OUT + 6.5f, 36, 0.55f, -t * 0.015f, 1.0f, FcsDraw.argb(VIOLET, 0.40f * a));
        FcsDraw.segRing(g, cx, cy, R_IN - 4, 12, 0.6f, -t * 0.03f, 1.0f, FcsDraw.argb(CYAN, 0.5f * a));
        // Quiet scan pulses rolling out from the hub.
        for (int k = 0; k < 4; k++) {
            // Each pulse's fraction cycles from 0 to 1 every 100 ticks, with the four a quarter
            // cycle apart; since R_IN + 56 equals R_OUT, they cross exactly the sector band.
            float r = R_IN + 56 * ((t * 0.01f + k * 0.25f) % 1f);
            FcsDraw.circle(g, cx, cy, r, 0.6f, FcsDraw.argb(CYAN, 0.06f * a));
        }
    }

    private void sector(GuiGraphics g, Entry e, float cx, float cy, float t, float ease) {
        int i = e.ordinal();
        // At ease 0.5, MOVE is at 0.8 while RECALL is at 0.26; at ease 1 all ten clamp to 1. A
        // sector at zero is skipped.
        float k = Mth.clamp(ease * 1.6f - i * 0.06f, 0, 1);   // sectors bloom in order
        if (k <= 0) return;
        boolean on = enabled(e);
        // Hot only when the cursor is on the sector and not out in the fan, so CONTROL stays
        // unhighlighted while a fan slot is chosen.
        boolean hot = hover == i && sub < 0;
        float a0 = centre(i) - STEP / 2 + GAP, a1 = centre(i) + STEP / 2 - GAP;
        // The hovered enabled sector lifts 5 units outward, and its arcs, icon and label all use
        // the lifted radii.
        float lift = hot && on ? 5 : 0;

        int col = on ? e.color : 0x5A6670;
        float fill = (hot ? 0.42f : on ? 0.16f : 0.07f) * k;
        // Applied after the enabled colour, so with datalink off DATALINK draws grey even though
        // it stays clickable.
        if (e == Entry.DATALINK && !SquadClient.datalink()) col = 0x7A8A94;
        FcsDraw.sector(g, cx, cy, R_IN + lift, R_OUT + lift, a0, a1, FcsDraw.argb(col, fill));
        FcsDraw.arc(g, cx, cy, R_OUT + lift, a0, a1, hot ? 2.2f : 1.0f,
                FcsDraw.argb(col, (hot ? 0.95f : 0.50f) * k));
        FcsDraw.arc(g, cx, cy, R_IN + lift, a0, a1, 0.8f, FcsDraw.argb(col, 0.35f * k));

        // Short spine out from the hub on the hovered sector.
        if (hot && on) {
            FcsDraw.arc(g, cx, cy, R_OUT + lift + 3, a0, a1, 3.0f, FcsDraw.argb(col, 0.18f));
            float mx = cx + (float) Math.sin(centre(i)) * 24;
            float my = cy - (float) Math.cos(centre(i)) * 24;
            FcsDraw.line(g, cx, cy, mx, my, 1.0f, FcsDraw.argb(col, 0.6f));
        }

        // Recall's cooldown is shown as a shrinking wedge.
        if (e == Entry.RECALL && SquadClient.recallCooldown() > 0) {
            // The wedge fills the whole band at 600 or more ticks remaining and shrinks linearly;
            // 300 ticks left reaches radius 58, half the band.
            float f = Mth.clamp(SquadClient.recallCooldown() / 600f, 0, 1);
            FcsDraw.sector(g, cx, cy, R_IN, R_IN + (R_OUT - R_IN) * f, a0, a1,
                    FcsDraw.argb(0x000000, 0.35f));
        }

        // Icon and label at the sector's mid radius.
        float rm = (R_IN + R_OUT) / 2 + lift;
        // Positions on the wheel use x = sin and y = -cos of the angle, the same
        // clockwise-from-north convention as updateHover.
        float ix = cx + (float) Math.sin(centre(i)) * rm;
        // The icon is raised 4 units so the label drawn 11 below it stays inside the sector.
        float iy = cy - (float) Math.cos(centre(i)) * rm - 4;
        icon(g, e, ix, iy, 8.5f, FcsDraw.argb(on ? (hot ? 0xFFFFFF : col) : 0x6A7680, k), t);
        String label = Component.translatable(e.key()).getString();
        FcsDraw.textCentered(g, label, ix, iy + 11, FcsDraw.argb(on ? col : 0x6A7680, 0.9f * k), 0.5f);
    }

    private void fan(GuiGraphics g, float cx, float cy, float t) {
        float fanCentre = centre(Entry.CONTROL.ordinal());
        // Leading edge of slot 0, 69 degrees before CONTROL's centre; slots run clockwise in
        // SUB_KEYS order, the same indexing updateHover uses.
        float start = fanCentre - SUB_STEP * SUB_KEYS.length / 2;
        WingmanCommandPackets.Unit one = SquadClient.selectedUnit();
        // The marked mode comes from the selected unit, or from the squad-wide mode when ALL is
        // selected.
        int current = one != null ? one.mode() : SquadClient.squadMode();

        for (int s = 0; s < SUB_KEYS.length; s++) {
            // A 0.02-radian inset on each side leaves a hairline between slots.
            float a0 = start + s * SUB_STEP + 0.02f, a1 = start + (s + 1) * SUB_STEP - 0.02f;
            boolean hot = sub == s;
            int col = SUB_COLORS[s];

            FcsDraw.sector(g, cx, cy, R_SUB_IN, R_SUB_OUT + (hot ? 4 : 0), a0, a1,
                    FcsDraw.argb(col, hot ? 0.45f : 0.15f));
            FcsDraw.arc(g, cx, cy, R_SUB_OUT + (hot ? 4 : 0), a0, a1, hot ? 2.0f : 1.0f,
                    FcsDraw.argb(col, hot ? 1.0f : 0.6f));
            // Only the first four slots are modes, so only they can carry the white current-mode
            // arc.
            if (s < 4 && s == current)
                FcsDraw.arc(g, cx, cy, R_SUB_IN + 2, a0, a1, 2.0f, FcsDraw.argb(0xFFFFFF, 0.8f));

            float am = (a0 + a1) / 2, rm = (R_SUB_IN + R_SUB_OUT) / 2;
            float x = cx + (float) Math.sin(am) * rm, y = cy - (float) Math.cos(am) * rm;
            String label = Component.translatable(SUB_KEYS[s]).getString();
            FcsDraw.textCentered(g, label, x, y - 2, FcsDraw.argb(hot ? 0xFFFFFF : col, 1.0f), 0.45f);
        }
        // A thin violet arc just outside the primary ring spans the whole fan.
        FcsDraw.arc(g, cx, cy, R_OUT + 4, start,
                start + SUB_STEP * SUB_KEYS.length, 0.8f, FcsDraw.argb(VIOLET, 0.5f));
    }

    /**
     * Slot order matters: indices 0 to 3 are the modes that modeColor maps and that run sends as
     * the mode byte, while 4 and 5 each go out as their own command.
     */
    private static final String[] SUB_KEYS = {
            "gui.mio_icif.wingman.mode.offensive",
            "gui.mio_icif.wingman.mode.dispersal",
            "gui.mio_icif.wingman.mode.escort",
            "gui.mio_icif.wingman.mode.fulton",
            "gui.mio_icif.command.sub.squad",
            "gui.mio_icif.command.sub.return"
    };
    /**
     * Parallel to SUB_KEYS, with one colour per slot.
     */
    private static final int[] SUB_COLORS = {
            0xFF5238, 0xFFB333, 0x4DE6FF, 0x66FF80, 0xDDDDDD, 0x9B7CFF
    };
    private static final float SUB_STEP = (float) Math.toRadians(23);

    private void centrePanel(GuiGraphics g, float cx, float cy, float t, float a) {
        // The hub disc's radius, R_IN - 7 = 23, sits just past the 21-unit cancel zone.
        FcsDraw.disc(g, cx, cy, R_IN - 7, FcsDraw.argb(0x01060C, 0.85f * a));
        FcsDraw.circle(g, cx, cy, R_IN - 7, 0.8f, FcsDraw.argb(CYAN, 0.45f * a));

        WingmanCommandPackets.Unit one = SquadClient.selectedUnit();
        // With ALL selected, the heading counts the orderable units that would receive an order,
        // using the same selection() the enable checks use.
        String who = one == null
                ? Component.translatable("gui.mio_icif.command.all", selection().size()).getString()
                : SquadClient.label(one);
        FcsDraw.textCentered(g, who, cx, cy - 10, FcsDraw.argb(0xDFFBFF, a), 0.55f);

        String what;
        // The second line names what firing now would do: cancel over the hub, otherwise the fan
        // slot or the primary entry.
        if (hover < 0) what = Component.translatable("gui.mio_icif.command.cancel").getString();
        else if (sub >= 0) what = Component.translatable(SUB_KEYS[sub]).getString();
        else what = Component.translatable(Entry.values()[hover].key()).getString();
        // The colour follows the primary entry even for fan slots, so every slot's name shows in
        // CONTROL's violet.
        FcsDraw.textCentered(g, what, cx, cy - 2, FcsDraw.argb(hover >= 0 ? Entry.values()[hover].color : 0x9AA8B0, a), 0.5f);

        // An entity aim wins when both the id and the name are present, then a sky aim's label,
        // then the bare distance; %.0f gives whole metres, so 42.6 shows as 43m.
        String tgt = target.entityId() >= 0 && target.entityName() != null
                ? String.format(Locale.ROOT, "%s %.0fm", target.entityName().getString(), target.distance())
                : target.sky()
                        ? Component.translatable("gui.mio_icif.command.sky").getString()
                        : String.format(Locale.ROOT, "%.0fm", target.distance());
        FcsDraw.textCentered(g, tgt, cx, cy + 6,
                FcsDraw.argb(target.entityId() >= 0 ? 0xFF8A7A : 0x9FDFFF, 0.9f * a), 0.42f);
    }

    // ---- the reachable squad, read straight off ----------------------------

    private final List<float[]> chips = new ArrayList<>();   // click to re-aim
    /**
     * Parallel to chips: entry i holds the id for rectangle {x, y, w, h} at index i. Both lists
     * are rebuilt each render and read by mouseClicked.
     */
    private final List<UUID> chipIds = new ArrayList<>();

    private void unitChips(GuiGraphics g, float cx, float t, float a, int mouseX, int mouseY) {
        chips.clear();
        chipIds.clear();
        List<WingmanCommandPackets.Unit> units = SquadClient.units();
        // The row sits 30 units above the fan's outer radius, measured from the unscaled centre.
        float y = cy() - R_SUB_OUT - 30, w = 38, h = 18, gap = 4;
        // "ALL" first, then one chip per unit.
        int n = units.size() + 1;
        // Centres the row: with three units n = 4, and 4*38 + 3*4 = 164, so x starts 82 left of
        // centre.
        float x = cx - (n * w + (n - 1) * gap) / 2;
        UUID sel = SquadClient.selected();

        for (int i = 0; i < n; i++) {
            WingmanCommandPackets.Unit u = i == 0 ? null : units.get(i - 1);
            // The first chip stands for the whole squad and carries the ALL id, which is compared
            // with the selected id to light it.
            UUID id = u == null ? WingmanCommandPackets.ALL : u.id();
            boolean selected = id.equals(sel);
            // Only ALL and units whose where() is 0 are usable; the rest draw dimmed and get no
            // click rectangle.
            boolean usable = u == null || u.where() == 0;
            boolean hot = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            // Unit chips take their mode's colour; a negative mode falls back to grey.
            int col = u == null ? CYAN : u.mode() >= 0 ? modeColor(u.mode()) : 0x8A96A0;

            // A parallelogram whose bottom edge is shifted 3 units left of the top.
            FcsDraw.quad(g, x, y, x + w, y, x + w - 3, y + h, x - 3, y + h,
                    FcsDraw.argb(col, (selected ? 0.38f : hot ? 0.22f : 0.10f) * a));
            FcsDraw.line(g, x, y, x + w, y, selected ? 1.6f : 0.8f,
                    FcsDraw.argb(col, (selected ? 1.0f : 0.6f) * a));

            String name = u == null ? Component.translatable("gui.mio_icif.command.chip_all").getString()
                    : SquadClient.label(u);
            FcsDraw.text(g, name, x + 3, y + 3, FcsDraw.argb(usable ? 0xEFFFFF : 0x7A8890, a), 0.55f);
            if (u != null) {
                // where() values 2 and 1 replace the status line with a tag; only units at 0 show
                // the hull bar and order.
                if (u.where() == 2)
                    FcsDraw.text(g, "UNLOADED", x + 3, y + 11, FcsDraw.argb(0xFF9F4D, a), 0.35f);
                else if (u.where() == 1)
                    FcsDraw.text(g, "OTHER DIM", x + 3, y + 11, FcsDraw.argb(0xFF9F4D, a), 0.35f);
                else {
                    // Hull bar along the bottom edge.
                    g.fill((int) x + 3, (int) y + 12, (int) (x + 3 + 30 * Mth.clamp(u.health(), 0, 1)),
                            (int) y + 14, FcsDraw.argb(0x5CFF9A, 0.9f * a));
                    // The hull bar is 30 units long at full health, with health clamped to 0..1.
                    // The order tag is the enum name cut to its first four letters, and shorter
                    // names stay whole thanks to Math.min.
                    WingmanOrder o = SquadClient.order(u);
                    if (o != WingmanOrder.NONE)
                        FcsDraw.textRight(g, o.name().substring(0, Math.min(4, o.name().length())),
                                x + w - 3, y + 3, FcsDraw.argb(0xFFE08A, a), 0.38f);
                }
            }
            // x advances for every chip, so skipped chips still keep their slot in the row.
            if (usable) { chips.add(new float[] {x, y, w, h}); chipIds.add(id); }
            x += w + gap;
        }

        FcsDraw.textCentered(g, Component.translatable("gui.mio_icif.command.select_hint").getString(),
                cx, y - 9, FcsDraw.argb(0x9AA8B0, 0.7f * a), 0.4f);
    }

    private void footer(GuiGraphics g, float cx, float a) {
        // The footer sits 12 units below the fan's outer radius.
        float y = cy() + R_SUB_OUT + 12;
        String dl = Component.translatable(SquadClient.datalink()
                ? "gui.mio_icif.command.datalink_on" : "gui.mio_icif.command.datalink_off").getString();
        FcsDraw.textCentered(g, dl, cx, y,
                FcsDraw.argb(SquadClient.datalink() ? 0x6FF3D6 : 0x7A8A94, 0.85f * a), 0.45f);
        int cd = SquadClient.recallCooldown();
        // Converts ticks to seconds, rounding up: 1 to 20 ticks show 1, 21 shows 2.
        if (cd > 0) FcsDraw.textCentered(g,
                Component.translatable("gui.mio_icif.command.recall_cd", (cd + 19) / 20).getString(),
                cx, y + 8, FcsDraw.argb(0x9B7CFF, 0.85f * a), 0.45f);
    }

    static int modeColor(int mode) {
        // Modes 0 to 3 share the fan's slot colours; any other value, negatives included, gets the
        // same light grey as the squad slot.
        return mode >= 0 && mode < 4 ? SUB_COLORS[mode] : 0xDDDDDD;
    }

    /** Small vector icons, one per entry. */
    private static void icon(GuiGraphics g, Entry e, float x, float y, float s, int c, float t) {
        // Each glyph is drawn around (x, y) at size s, using the wheel's sin and -cos convention
        // for angles; the SUPPRESS and CONTROL glyphs rotate with t.
        switch (e) {
            case MOVE -> {
                FcsDraw.line(g, x, y + s, x, y - s * 0.6f, 1.4f, c);
                FcsDraw.line(g, x - s * 0.7f, y - s * 0.05f, x, y - s, 1.4f, c);
                FcsDraw.line(g, x + s * 0.7f, y - s * 0.05f, x, y - s, 1.4f, c);
                FcsDraw.circle(g, x, y + s, 1.6f, 1.0f, c);
            }
            case HOLD -> {
                FcsDraw.line(g, x - s * 0.35f, y - s * 0.7f, x - s * 0.35f, y + s * 0.7f, 2.0f, c);
                FcsDraw.line(g, x + s * 0.35f, y - s * 0.7f, x + s * 0.35f, y + s * 0.7f, 2.0f, c);
                FcsDraw.circle(g, x, y, s, 0.8f, c);
            }
            case SUPPRESS -> {
                FcsDraw.circle(g, x, y, s, 1.1f, c);
                for (int k = 0; k < 4; k++) {
                    // Four ticks a quarter turn apart, turning 0.03 radians per tick, each running
                    // from the rim inward to 45 percent of it.
                    double a = k * Math.PI / 2 + t * 0.03;
                    FcsDraw.line(g, x + (float) Math.sin(a) * s, y - (float) Math.cos(a) * s,
                            x + (float) Math.sin(a) * s * 0.45f, y - (float) Math.cos(a) * s * 0.45f, 1.2f, c);
                }
                FcsDraw.disc(g, x, y, 1.5f, c);
            }
            case FOCUS -> {
                FcsDraw.circle(g, x, y, s * 0.7f, 1.0f, c);
                FcsDraw.line(g, x - s, y, x - s * 0.35f, y, 1.2f, c);
                FcsDraw.line(g, x + s, y, x + s * 0.35f, y, 1.2f, c);
                FcsDraw.line(g, x, y - s, x, y - s * 0.35f, 1.2f, c);
                FcsDraw.line(g, x, y + s, x, y + s * 0.35f, 1.2f, c);
                FcsDraw.quad(g, x, y - 1.6f, x + 1.6f, y, x, y + 1.6f, x - 1.6f, y, c);
            }
            case VOLLEY -> {
                for (int k = -1; k <= 1; k++)
                    FcsDraw.line(g, x + k * s * 0.8f, y + s, x, y - s * 0.8f, 1.1f, c);
                FcsDraw.disc(g, x, y - s * 0.8f, 1.8f, c);
            }
            case FORM_UP -> {
                // Five dots, a lead, two wings and two trailing, with lines drawn from each wing
                // to the lead.
                float[][] v = {{0, -s * 0.7f}, {-s * 0.7f, s * 0.1f}, {s * 0.7f, s * 0.1f},
                        {-s * 0.35f, s * 0.8f}, {s * 0.35f, s * 0.8f}};
                for (float[] p : v) FcsDraw.disc(g, x + p[0], y + p[1], 1.6f, c);
                FcsDraw.line(g, x - s * 0.7f, y + s * 0.1f, x, y - s * 0.7f, 0.6f, c);
                FcsDraw.line(g, x + s * 0.7f, y + s * 0.1f, x, y - s * 0.7f, 0.6f, c);
            }
            case CONTROL -> {
                FcsDraw.circle(g, x, y, s * 0.45f, 1.2f, c);
                for (int k = 0; k < 6; k++) {
                    double a = k * Math.PI / 3 + t * 0.02;
                    FcsDraw.line(g, x + (float) Math.sin(a) * s * 0.55f, y - (float) Math.cos(a) * s * 0.55f,
                            x + (float) Math.sin(a) * s, y - (float) Math.cos(a) * s, 1.6f, c);
                }
            }
            case DATALINK -> {
                FcsDraw.line(g, x, y + s, x, y - s * 0.1f, 1.2f, c);
                FcsDraw.disc(g, x, y - s * 0.1f, 1.5f, c);
                for (int k = 1; k <= 2; k++) {
                    // Two pairs of arcs either side of north, at radii 0.4s and 0.8s.
                    FcsDraw.arc(g, x, y - s * 0.1f, s * 0.4f * k, -0.9f, -0.25f, 1.0f, c);
                    FcsDraw.arc(g, x, y - s * 0.1f, s * 0.4f * k, 0.25f, 0.9f, 1.0f, c);
                }
            }
            case HOLO -> { // wireframe cube
                float h = s * 0.6f;
                // The top face is a rhombus; each pass draws one top edge, the matching bottom
                // edge s lower, and one vertical edge.
                float[][] top = {{0, -s}, {s, -s + h * 0.6f}, {0, -s + h * 1.2f}, {-s, -s + h * 0.6f}};
                for (int k = 0; k < 4; k++) {
                    float[] p = top[k], q = top[(k + 1) % 4];
                    FcsDraw.line(g, x + p[0], y + p[1], x + q[0], y + q[1], 1.0f, c);
                    FcsDraw.line(g, x + p[0], y + p[1] + s, x + q[0], y + q[1] + s, 0.7f, c);
                    FcsDraw.line(g, x + p[0], y + p[1], x + p[0], y + p[1] + s, 0.7f, c);
                }
            }
            case RECALL -> { // open arc with a downward arrow
                FcsDraw.arc(g, x, y, s * 0.8f, 0.6f, 5.683185f, 1.2f, c);
                FcsDraw.line(g, x, y - s, x, y + s * 0.3f, 1.3f, c);
                FcsDraw.line(g, x - s * 0.35f, y - s * 0.05f, x, y + s * 0.35f, 1.3f, c);
                FcsDraw.line(g, x + s * 0.35f, y - s * 0.05f, x, y + s * 0.35f, 1.3f, c);
            }
        }
    }

    // ---- input -----------------------------------------------------------

    private void run() {
        // The first call commits, so any later trigger returns here.
        if (done) return;
        done = true;
        // Over the hub or on a disabled entry, the screen closes without sending anything.
        if (hover < 0) { onClose(); return; }
        Entry e = Entry.values()[hover];
        if (!enabled(e)) { onClose(); return; }
        // May be the ALL id; selection-based orders pass it through, while VOLLEY, DATALINK and
        // RECALL always address ALL.
        UUID unit = SquadClient.selected();

        switch (e) {
            // The first byte picks the command: MOVE and SUPPRESS carry the aim point, FOCUS
            // carries the entity id, and the rest carry neither.
            case MOVE     -> SquadClient.send((byte) 0, unit, (byte) 0, target.point(), -1);
            case HOLD     -> SquadClient.send((byte) 1, unit, (byte) 1, null, -1);
            case SUPPRESS -> SquadClient.send((byte) 2, unit, (byte) 0, target.point(), -1);
            case FOCUS    -> SquadClient.send((byte) 3, unit, (byte) 0, null, target.entityId());
            case VOLLEY   -> SquadClient.send((byte) 7, WingmanCommandPackets.ALL, (byte) 0, null, -1);
            case FORM_UP  -> SquadClient.send((byte) 4, unit, (byte) 0, null, -1);
            // Clearing done lets a later release or click fire once a slot is picked.
            case CONTROL  -> {
                if (sub < 0) { done = false; return; } // no sub-mode picked yet: stay open
                // Slots below the WingmanMode.VALUES count go out as command 5 with the slot as
                // the mode byte; slot 4 is command 6, and any other slot is command 9.
                if (sub < WingmanMode.VALUES.length)
                    SquadClient.send((byte) 5, unit, (byte) sub, null, -1);
                else if (sub == 4) SquadClient.send((byte) 6, unit, (byte) 0, null, -1);
                else SquadClient.send((byte) 9, unit, (byte) 0, null, -1);
            }
            // Acts as a toggle: sends 0 while the datalink is on and 1 while it is off.
            case DATALINK -> SquadClient.send((byte) 8, WingmanCommandPackets.ALL,
                    (byte) (SquadClient.datalink() ? 0 : 1), null, -1);
            // Closes first and returns, so the holo table opens in place of this screen and the
            // final onClose is skipped.
            case HOLO     -> { onClose(); HoloTable.open(); return; }
            case RECALL   -> SquadClient.send((byte) 10, WingmanCommandPackets.ALL, (byte) 0, null, -1);
        }
        onClose();
    }

    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // When KEY is null the wheel key never matches and events fall through to Screen.
        if (CommandWheelClient.KEY != null && CommandWheelClient.KEY.matches(keyCode, scanCode)) {
            // Recorded before the timing test, so after an ignored quick tap a second press can
            // still fire through keyPressed; a release more than 4 ticks after opening fires even
            // over the hub, which run treats as cancel.
            keyUp = true;
            // A quick tap with nothing hovered is ignored; otherwise releasing
            // the key fires the hovered sector.
            if (SquadClient.ticks - openedAt > 4 || hover >= 0) run();
            // The release is consumed even when nothing fires.
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Pressing the key again fires the hovered sector.
        if (CommandWheelClient.KEY != null && CommandWheelClient.KEY.matches(keyCode, scanCode)) {
            // Works only after the opening press has been released; earlier press events for this
            // key do nothing.
            if (keyUp) run();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A chip under the cursor re-aims the wheel at that unit.
        for (int i = 0; i < chips.size(); i++) {
            // Chips are tested before the button is checked, so any button on a usable chip only
            // changes the selection and the wheel stays open.
            float[] c = chips.get(i);
            if (mouseX >= c[0] && mouseX < c[0] + c[2] && mouseY >= c[1] && mouseY < c[1] + c[3]) {
                SquadClient.select(chipIds.get(i));
                play(mio_icif_sounds.WHEEL_SELECT.get(), 1.0F, 0.4F);
                return true;
            }
        }
        if (button == 0) {
            // Hover is recomputed at the click point, because the last frame may have seen a
            // different cursor position.
            updateHover(mouseX, mouseY);
            run();
            return true;
        }
        if (button == 1) { onClose(); return true; }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // When the wheel is bound to a mouse button, releasing it fires the sector under the cursor.
        if (CommandWheelClient.KEY != null && CommandWheelClient.KEY.matchesMouse(button)) {
            updateHover(mouseX, mouseY);
            run();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll walks the selection without closing anything.
        SquadClient.cycle(scrollY > 0 ? -1 : 1);
        play(mio_icif_sounds.WHEEL_SELECT.get(), 1.0F, 0.3F);
        return true;
    }

    private void play(SoundEvent sound, float pitch, float volume) {
        // Skipped while minecraft is still null; forUI plays the sound as an interface cue rather
        // than at a world position.
        if (minecraft != null)
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }
}
