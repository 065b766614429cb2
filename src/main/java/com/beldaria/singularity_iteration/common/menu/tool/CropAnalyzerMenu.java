/*
 * Runs a hand-held crop scanner menu whose slots and research state are stored in a
 * CropScannerState loaded from the scanner stack, with the StateContainer exposing that state's
 * item array to the vanilla slot machinery. On the server, broadcastChanges runs processTick at
 * most once per game time. Each pass charges from the battery, advances seed analysis on the grid,
 * advances breeding, drains uu containers and advances gene rewriting, all from one shared energy
 * budget that is paid once at the end. ServerData packs page, gauges and statuses into D_COUNT
 * ints, and the client accessors read those back. State is saved after 20 dirty passes, on unlock,
 * and when the menu closes.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.item.crop.CropSeedItem;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;
import com.beldaria.singularity_iteration.common.item.tools.CropAnalyzerItem;
import com.beldaria.singularity_iteration.common.item.upgrade.mio_icif_upgrade;
import com.beldaria.singularity_iteration.common.util.FluidContainerSlots;
import com.beldaria.singularity_iteration.core.api.MioIcifAPI;
import com.beldaria.singularity_iteration.core.api.crop.PlantType;
import com.beldaria.singularity_iteration.core.api.item.ICropSeedItem;
import com.beldaria.singularity_iteration.core.api.item.IItemAPI;
import com.beldaria.singularity_iteration.core.runtime.crop.BreedingResearch;
import com.beldaria.singularity_iteration.core.runtime.crop.PlantRegistry;
import com.beldaria.singularity_iteration.core.runtime.crop.ScannerMath;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The crop scanner GUI. It is bound to the scanner stack in the player's hand (that hotbar slot is
 * locked while the menu is open), and all persistent state — the scanner grid, analysis progress,
 * unlocks, and the breeding/gene work — lives in the stack's {@link CropScannerState}. Server-side
 * changes are saved periodically and when the menu closes.
 *
 * <p>The client reads page, gauges and statuses through one {@link ContainerData}.
 *
 * <p>Slot layout: {@link #SIZE} machine slots followed by the 36-slot player inventory.
 */
public class CropAnalyzerMenu extends AbstractContainerMenu {

    /**
     * Grid cells are container indices 0..26, so every other machine slot index starts at 27.
     */
    public static final int GRID = 27;

    // -------------------------------------------------- Slot layout --------------------------------------------------
    public static final int SLOT_BATTERY = 27;
    /**
     * First of UPGRADES consecutive overclocker slots, 28..31, which ends just before
     * SLOT_PARENT_A.
     */
    public static final int SLOT_UPGRADE = 28;
    public static final int UPGRADES = 4;
    public static final int SLOT_PARENT_A = 32;
    public static final int SLOT_PARENT_B = 33;
    public static final int SLOT_BREED_OUT = 34;
    public static final int SLOT_GENE = 35;
    public static final int SLOT_CATALYST = 36;
    /** Machine-slot count (grid + battery + upgrades + breeding + gene). */
    public static final int SIZE = 37;

    public static final int SLOT_INPUT = 0;

    // -------------------------------------------------- Pages & actions --------------------------------------------------
    public static final int PAGE_ANALYSIS = 0, PAGE_BREED = 1, PAGE_GENE = 2;
    /**
     * Button ids 0..2 are reused as page ids by clickMenuButton, so action ids start at 3.
     */
    public static final int BTN_UNLOCK_BREED = 3, BTN_UNLOCK_GENE = 4;
    public static final int BTN_BREED_TOGGLE = 5, BTN_GENE_TOGGLE = 6;
    /**
     * Worked example: id 17 gives (17-8)/4 = stat 2 and (17-8)%4 = op 1, so resistance's target
     * goes up by 1; the range covers ids 8..19.
     */
    public static final int BTN_GENE_ADJUST = 8;   // + stat*4 + op; op: 0 -1, 1 +1, 2 -5, 3 +5
    /**
     * Ids 32..95 pick candidate 0..63 from the list returned by candidates().
     */
    public static final int BTN_SELECT = 32;       // + candidate index (0..63)

    // -------------------------------------------------- Synced data slots --------------------------------------------------
    public static final int D_PAGE = 0, D_UNLOCK = 1, D_PROGRESS = 2;   // + cell 0..26
    /**
     * The per-cell analysis progress occupies indices 2..28, so energy starts at 29; energy is
     * sent as a fill fraction in 1/10000 and capacity in thousands, because the values fit an int.
     */
    public static final int D_ENERGY = 29, D_CAPACITY = 30, D_OC = 31;
    public static final int D_BREED_PROGRESS = 32, D_BREED_SELECT = 33, D_BREED_RUN = 34;
    /**
     * Indices 36, 37 and 38 carry growth, gain and resistance targets in the same order as
     * geneTarget.
     */
    public static final int D_GENE_PROGRESS = 35, D_GENE_TARGET = 36;   // + stat 36..38
    public static final int D_GENE_RUN = 39;
    public static final int D_SCAN_STATUS = 40, D_BREED_STATUS = 41, D_GENE_STATUS = 42;
    public static final int D_UU = 43;
    /**
     * One past D_UU and sizes both the client SimpleContainerData and ServerData.getCount, so a
     * new index must stay below it.
     */
    public static final int D_COUNT = 44;

    /**
     * Status codes are recomputed each server pass and sent through the D_*_STATUS indices for the
     * screen to show.
     */
    public static final int ST_IDLE = 0, ST_RUNNING = 1, ST_NO_ENERGY = 2, ST_NEED_CATALYST = 3,
            ST_OUTPUT_FULL = 4, ST_NOT_ANALYZED = 5, ST_LOCKED = 6, ST_NO_CHANGE = 7,
            ST_SELECT_TARGET = 8, ST_DONE = 9;

    /**
     * Length in logic passes of the done countdowns; while breedDone or geneDone is above zero,
     * idle or empty states report ST_DONE instead.
     */
    private static final int DONE_FLASH = 60;

    /** A research area's unlock cost. */
    public record Requirement(String id, int count) {
        /**
         * Parses the id on every call, so a malformed id string throws here rather than when the
         * arrays are built.
         */
        public Item item() {
            return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        }
    }

    /**
     * Breeding unlock cost, checked and then taken from the player inventory by unlock with flag
     * 1.
     */
    public static final Requirement[] BREED_UNLOCK = {
            new Requirement("mio_icif:resource/item_iridium_plate", 10),
            new Requirement("mio_icif:normal/item_living_circuit", 1)
    };

    public static final Requirement[] GENE_UNLOCK = {
            new Requirement("mio_icif:resource/item_quantum_core", 1),
            new Requirement("mio_icif:resource/item_neutron_plate", 4),
            new Requirement("mio_icif:normal/item_super_circuit", 2)
    };

    /**
     * Compared by registry key in isCatalyst, so any stack of this item counts regardless of
     * components.
     */
    public static final ResourceLocation CATALYST =
            ResourceLocation.fromNamespaceAndPath("mio_icif", "normal/item_matter");

    // -------------------------------------------------- Menu state --------------------------------------------------
    private final ItemStack containerStack;
    /**
     * Hand the scanner was opened from; stillValid requires the same stack object to still be in
     * it.
     */
    private final InteractionHand hand;
    @Nullable
    private final Player player;
    /**
     * On the client this is a fresh empty state whose items are filled by slot sync; only the
     * server's copy is saved to the stack.
     */
    private final CropScannerState state;
    private final ContainerData data;
    private final Container container;

    private final int lockedSlot; // hotbar slot the scanner stack sits in (real hand), else -1

    /**
     * Server-side selected page, set by button ids 0..2; the client reads it through D_PAGE
     * instead.
     */
    private int page;
    /** Game time already processed — keeps one logic pass per game tick. */
    private long lastTick = Long.MIN_VALUE;
    /**
     * Set by any slot change or research step; processTick only counts saveTimer up while this is
     * true, and save clears both.
     */
    private boolean dirty;
    private int saveTimer;
    /** Last-seen stack per grid cell, compared by identity; a replaced stack restarts its progress. */
    private final ItemStack[] lastSeen = new ItemStack[GRID];

    /**
     * Last computed statuses, recomputed every pass and only read by ServerData.
     */
    private int scanStatus, breedStatus, geneStatus;
    /**
     * Countdowns started at DONE_FLASH on completion and decremented once per pass.
     */
    private int breedDone, geneDone;
    /** Value signature of the breeding parents and target — progress resets whenever it moves. */
    private String breedSignature = "";
    /** Value signature of the gene seed traits, same idea. */
    private String geneSignature = "";
    /** Pair key the candidate cache was built for. */
    private String candidateKey;
    /**
     * Starts empty with candidateKey null, so the first candidates() call always builds the list.
     */
    private List<BreedingResearch.Candidate> candidateCache = List.of();

    /**
     * Client constructor: the hand comes from the open packet and the stack is whatever the client
     * sees in that hand.
     */
    public CropAnalyzerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, readHand(extraData), null, true);
    }

    /** Server-side constructor for a held scanner; resolves which hand holds this exact stack. */
    public CropAnalyzerMenu(int containerId, Inventory playerInventory, ItemStack containerStack) {
        // Compares by identity; any stack that is not the exact off-hand object is treated as main
        // hand, and stillValid then checks that choice.
        this(containerId, playerInventory, containerStack,
                playerInventory.player.getItemInHand(InteractionHand.OFF_HAND) == containerStack
                        ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
    }

    /**
     * Server constructor when the hand is already known, as Provider uses it.
     */
    public CropAnalyzerMenu(int containerId, Inventory playerInventory, ItemStack containerStack, InteractionHand hand) {
        this(containerId, playerInventory, hand, containerStack, false);
    }

    private CropAnalyzerMenu(int containerId, Inventory playerInventory, InteractionHand hand,
                             @Nullable ItemStack stack, boolean client) {
        // Menu type must match the one the client resolves, or the open packet creates a different
        // menu.
        super(mio_icif_tool_menus.CROP_ANALYZER_MENU.get(), containerId);
        this.hand = hand;
        this.containerStack = stack != null ? stack : playerInventory.player.getItemInHand(hand);
        this.player = playerInventory.player;
        // The client reads its real state from synced slots/data; the server loads it from the stack.
        this.state = client ? new CropScannerState() : CropScannerState.load(this.containerStack, playerInventory.player.level().registryAccess());
        // Only a main-hand scanner sits in a hotbar slot, so the selected hotbar index is locked;
        // off hand gives -1, which no inventory slot index equals.
        this.lockedSlot = hand == InteractionHand.MAIN_HAND ? playerInventory.selected : -1;
        this.container = new StateContainer();
        // Client keeps a plain array filled by sync; the server computes each value live in
        // ServerData.get.
        this.data = client ? new SimpleContainerData(D_COUNT) : new ServerData();

        // Seeding with the loaded stacks keeps saved per-cell progress from being reset by the
        // identity check on the first pass.
        for (int i = 0; i < GRID; i++) lastSeen[i] = state.items[i];

        // Machine slots must be added first so menu slot indices 0..36 equal container indices;
        // overclockerCount and the gene accessors rely on this.
        addScannerSlots();
        addPlayerInventorySlots(playerInventory);
        // Registers all D_COUNT values for per-tick syncing to the client.
        addDataSlots(data);
    }

    /**
     * An empty or absent buffer falls back to MAIN_HAND instead of failing the read.
     */
    private static InteractionHand readHand(FriendlyByteBuf buf) {
        return buf != null && buf.readableBytes() > 0 ? buf.readEnum(InteractionHand.class) : InteractionHand.MAIN_HAND;
    }

    /**
     * Cell index r*9+c gives 0..26 row by row; for example row 2, column 8 is cell 26 at x 152, y
     * 67.
     */
    private void addScannerSlots() {
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new PageSlot(container, r * 9 + c, 8 + c * 18, 31 + r * 18, PAGE_ANALYSIS, 64,
                        s -> s.getItem() instanceof ICropSeedItem));
        // Page -1 keeps the battery and upgrade slots active on every page; the battery slot holds
        // one item.
        addSlot(new PageSlot(container, SLOT_BATTERY, 8, 89, -1, 1,
                s -> MioIcifAPI.instance().getItemAPI().isBattery(s)));
        for (int i = 0; i < UPGRADES; i++)
            addSlot(new PageSlot(container, SLOT_UPGRADE + i, 44 + i * 18, 89, -1, 64, CropAnalyzerMenu::isOverclocker));
        addSlot(new PageSlot(container, SLOT_PARENT_A, 8, 33, PAGE_BREED, 64,
                s -> s.getItem() instanceof ICropSeedItem));
        addSlot(new PageSlot(container, SLOT_PARENT_B, 8, 63, PAGE_BREED, 64,
                s -> s.getItem() instanceof ICropSeedItem));
        // The output rejects every placement, so it can only be emptied by taking items.
        addSlot(new PageSlot(container, SLOT_BREED_OUT, 152, 33, PAGE_BREED, 64, s -> false));
        // Limited to one seed, since a gene run rewrites the traits of exactly this stack.
        addSlot(new PageSlot(container, SLOT_GENE, 8, 33, PAGE_GENE, 1,
                s -> s.getItem() instanceof ICropSeedItem));
        addSlot(new PageSlot(container, SLOT_CATALYST, 8, 63, PAGE_GENE, 64, CropAnalyzerMenu::isCatalystInput));
    }

    /**
     * Inventory indices 9..35 are the main rows and 0..8 the hotbar, so menu slots 37..63 are the
     * main rows and 64..72 the hotbar.
     */
    private void addPlayerInventorySlots(Inventory inventory) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new LockedSlot(inventory, col + row * 9 + 9, 8 + col * 18, 134 + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new LockedSlot(inventory, col, 8 + col * 18, 219 - 27));
    }

    /**
     * Only upgrade items whose local type is OVERCLOCKER count; other upgrade types are rejected
     * by the upgrade slots.
     */
    public static boolean isOverclocker(ItemStack stack) {
        return stack.getItem() instanceof mio_icif_upgrade upgrade
                && upgrade.getLocalUpgradeType() == mio_icif_upgrade.UpgradeType.OVERCLOCKER;
    }

    public static boolean isCatalyst(ItemStack stack) {
        // Empty stacks are rejected first so the registry lookup only sees real items.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(CATALYST);
    }

    /** The catalyst slot takes uu fluid containers as well as the catalyst item. */
    public static boolean isCatalystInput(ItemStack stack) {
        // Accepts either the catalyst item or a container that FluidContainerSlots reports as
        // holding uu matter.
        return isCatalyst(stack) || FluidContainerSlots.holds(stack, uuMatter());
    }

    private static Fluid uuMatter() {
        return mio_icif_fluids.UUMATTER.get();
    }

    // -------------------------------------------------- Client accessors --------------------------------------------------

    private boolean client() {
        // A null player counts as server side, so accessors then read the live state.
        return player != null && player.level().isClientSide;
    }

    public int page() {
        // The client cannot see the server's page field, so it reads the synced value.
        return client() ? data.get(D_PAGE) : page;
    }

    public int data(int index) {
        return data.get(index);
    }

    public ItemStack scannerStack() {
        return containerStack;
    }

    public boolean pageUnlocked(int p) {
        // Bit 1 unlocks breeding and bit 2 unlocks genes, matching the flags unlock sets; the
        // analysis page is always open.
        int flags = client() ? data.get(D_UNLOCK) : state.unlocks;
        if (p == PAGE_BREED) return (flags & 1) != 0;
        if (p == PAGE_GENE) return (flags & 2) != 0;
        return true;
    }

    public long energy() {
        // Rebuilds energy from the fill fraction, e.g. D_ENERGY 2500 with D_CAPACITY 40 gives
        // 40000 capacity and 2500*40000/10000 = 10000.
        if (client()) return data.get(D_ENERGY) * capacity() / 10_000;
        return containerStack.getItem() instanceof CropAnalyzerItem s ? s.getEnergy(containerStack) : 0;
    }

    public long capacity() {
        // Capacity is synced in thousands, so the client value is rounded down to a multiple of
        // 1000.
        if (client()) return (long) data.get(D_CAPACITY) * 1000;
        return containerStack.getItem() instanceof CropAnalyzerItem s ? s.getMaxEnergy() : 0;
    }

    // -------------------------------------------------- Menu plumbing --------------------------------------------------

    @Override
    public boolean stillValid(Player player) {
        // The scanner must still be in the hand the menu was opened with.
        return player.getItemInHand(hand) == containerStack
                && containerStack.getItem() instanceof CropAnalyzerItem;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // SWAP with button 40 is the off-hand swap key and buttons 0..8 are hotbar number keys;
        // these are blocked when they would move the scanner itself. The && binds tighter than ||,
        // and lockedSlot -1 matches no button.
        if (clickType == ClickType.SWAP && (hand == InteractionHand.OFF_HAND && button == 40 || button == lockedSlot)) {
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Page change does not check unlocks; locked pages simply have inactive slots.
        if (id >= 0 && id <= 2) {
            page = id;
            return true;
        }
        if (id == BTN_UNLOCK_BREED) return unlock(player, 1, BREED_UNLOCK);
        if (id == BTN_UNLOCK_GENE) return unlock(player, 2, GENE_UNLOCK);
        // Toggling is refused while breeding is locked, falling through to return false.
        if (id == BTN_BREED_TOGGLE && state.unlocked(1)) {
            state.breedRun = !state.breedRun;
            dirty = true;
            return true;
        }
        if (id == BTN_GENE_TOGGLE && state.unlocked(2)) {
            // Checks apply only when starting a run; stopping a running job always succeeds.
            if (!state.geneRun) {
                int[] cur = geneCurrent();
                // Nothing to rewrite, or no analyzed seed, so no run starts.
                if (cur == null || ScannerMath.geneCost(cur, state.geneTarget) == 0) return false;
                // A run needs its full catalyst up front.
                if (catalystCount() < ScannerMath.geneCatalyst(cur, state.geneTarget)) {
                    geneStatus = ST_NEED_CATALYST;
                    return false;
                }
            }
            state.geneRun = !state.geneRun;
            dirty = true;
            return true;
        }
        // Twelve ids cover three stats with four operations each.
        if (id >= BTN_GENE_ADJUST && id < BTN_GENE_ADJUST + 12) {
            int stat = (id - BTN_GENE_ADJUST) / 4;
            int op = (id - BTN_GENE_ADJUST) % 4;
            int delta = switch (op) {
                case 0 -> -1;
                case 1 -> 1;
                case 2 -> -5;
                default -> 5;
            };
            // setGeneTarget does the clamping and ignores the change while running or locked, yet
            // the click still returns true.
            setGeneTarget(stat, state.geneTarget[stat] + delta);
            return true;
        }
        // The index past the list end is refused so a stale screen cannot select a missing
        // candidate.
        if (id >= BTN_SELECT && id < BTN_SELECT + 64 && state.unlocked(1)) {
            List<BreedingResearch.Candidate> list = candidates();
            if (id - BTN_SELECT >= list.size()) return false;
            // Reselecting the current target keeps its progress; a different target starts again
            // from zero.
            if (!list.get(id - BTN_SELECT).key().equals(state.breedTarget)) {
                state.breedTarget = list.get(id - BTN_SELECT).key();
                state.breedProgress = 0;
                dirty = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets one gene target component, clamped to 0..31. Ignored while a run is going; setting the
     * value an axis already holds does nothing.
     */
    public void setGeneTarget(int stat, int value) {
        // Stats outside 0..2 are ignored, as are changes during a run, so a running job's target
        // cannot move under it.
        if (state.geneRun || stat < 0 || stat > 2 || !state.unlocked(2)) return;
        // Example: a target of 30 with +5 gives 35, which clamps to 31.
        int next = Math.clamp(value, 0, 31);
        if (state.geneTarget[stat] == next) return;
        state.geneTarget[stat] = next;
        state.geneProgress = 0;
        dirty = true;
    }

    private boolean unlock(Player player, int flag, Requirement[] requirements) {
        // An already unlocked area returns false without charging again.
        if (state.unlocked(flag)) return false;
        // Creative-mode players skip the cost and get the unlock for free.
        if (!player.getAbilities().instabuild) {
            // Every requirement is checked before anything is taken, so a short player never loses
            // part of the cost.
            for (Requirement r : requirements)
                if (player.getInventory().countItem(r.item()) < r.count()) return false;
            for (Requirement r : requirements) {
                int left = r.count();
                Inventory inv = player.getInventory();
                // Takes from inventory slots in index order until the required count is met,
                // spanning several stacks if needed.
                for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                    ItemStack s = inv.getItem(i);
                    if (s.is(r.item())) {
                        int take = Math.min(left, s.getCount());
                        s.shrink(take);
                        left -= take;
                    }
                }
            }
        }
        // Set the flag and save at once so the unlock persists even if the menu closes before the
        // next throttled save.
        state.unlocks |= flag;
        save();
        // Null player argument sends the sound to every nearby player including the opener.
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6F, 1.6F);
        return true;
    }

    // -------------------------------------------------- Tick --------------------------------------------------

    @Override
    public void broadcastChanges() {
        // The game-time guard makes extra broadcastChanges calls within the same tick only sync
        // data without running logic again.
        if (player != null && !player.level().isClientSide) {
            long now = player.level().getGameTime();
            if (now != lastTick) {
                lastTick = now;
                processTick();
            }
        }
        // Sync happens after processing so this pass's changes reach the client in the same call.
        super.broadcastChanges();
    }

    /**
     * One logic pass per distinct game tick — server-only, called from {@link #broadcastChanges}.
     */
    public void processTick() {
        // Exits if the scanner item has been swapped for something else; stillValid closes the
        // menu separately.
        if (client() || !(containerStack.getItem() instanceof CropAnalyzerItem scanner)) return;

        // Charging runs first so energy drawn from the battery this pass is part of the budget.
        chargeFromBattery(scanner);
        int cards = ScannerMath.overclockers(overclockerCount());
        // Budget is read once and spent is only accumulated; energy is taken in a single
        // consumeEnergy call at the end.
        long budget = scanner.getEnergy(containerStack);
        long spent = 0;

        // --- Scanning: every eligible stack on the grid climbs at once, sharing the budget.
        int ticksNeeded = ScannerMath.analysisTicks(cards);
        boolean anyScanning = false;
        boolean starved = false;
        for (int i = 0; i < GRID; i++) {
            ItemStack stack = state.items[i];
            // Identity check: shrinking a stack keeps the same object and its progress, while any
            // replaced stack object restarts from zero.
            if (stack != lastSeen[i]) {
                lastSeen[i] = stack;
                state.progress[i] = 0;
            }
            // Only seed stacks below scan level 4 are scanned; every other cell has its progress
            // cleared below.
            if (!stack.isEmpty() && stack.getItem() instanceof ICropSeedItem seed && seed.cropScanLevel(stack) < 4) {
                // The charge depends on stack size and the cell's next step, so larger stacks cost
                // more per pass.
                long cost = ScannerMath.tickCharge(ScannerMath.analysisTotalEu(stack.getCount(), cards),
                        ScannerMath.analysisEuPerTick(stack.getCount(), cards), state.progress[i] + 1, ticksNeeded);
                // A cell that cannot be paid waits without advancing, but later cells with smaller
                // costs may still run in the same pass.
                if (budget - spent < cost) {
                    starved = true;
                } else {
                    spent += cost;
                    anyScanning = true;
                    if (++state.progress[i] >= ticksNeeded) {
                        // All four axes become visible at once.
                        seed.setCropScanLevel(stack, 4);
                        state.progress[i] = 0;
                        dirty = true;
                    }
                }
            } else {
                state.progress[i] = 0;
            }
        }
        // Starvation of any cell takes priority over running, so the status shows a shortage even
        // while other cells progress.
        scanStatus = starved ? ST_NO_ENERGY : anyScanning ? ST_RUNNING : ST_IDLE;

        // --- Breeding: two analyzed parents produce the selected candidate.
        spent += tickBreeding(cards, budget - spent);

        // --- Uu intake: fluid containers in the catalyst slot drain into the internal tank.
        fillUuTank();

        // --- Gene optimization: rewrites the gene seed's traits, paid for in uu.
        spent += tickGene(cards, budget - spent);

        // Only a positive total is consumed, so idle passes make no energy call.
        if (spent > 0) scanner.consumeEnergy(containerStack, spent);

        if (breedDone > 0) breedDone--;
        if (geneDone > 0) geneDone--;

        // Saves at most once per 20 dirty passes; the close handler covers anything left unsaved.
        if (dirty && ++saveTimer >= 20) save();
    }

    private long tickBreeding(int cards, long budget) {
        // Each early return reports a status and spends nothing.
        if (!state.unlocked(1)) {
            breedStatus = ST_LOCKED;
            return 0;
        }
        // Both parents must be fully analyzed; unanalyzed seeds give null here.
        PlantType a = analyzedPlant(state.items[SLOT_PARENT_A]);
        PlantType b = analyzedPlant(state.items[SLOT_PARENT_B]);
        if (a == null || b == null) {
            // A finished job keeps showing ST_DONE for the countdown even after the parents are
            // gone.
            breedStatus = breedDone > 0 ? ST_DONE : ST_NOT_ANALYZED;
            return 0;
        }
        // Matches the saved breedTarget key against the current candidate list; a target that is
        // not in the list counts as no selection.
        BreedingResearch.Candidate target = selectedCandidate();
        if (target == null) {
            breedStatus = ST_SELECT_TARGET;
            return 0;
        }
        // Built from parent traits and target key, e.g. one trait change in parent B produces a
        // new string and resets progress.
        String signature = traitKey(state.items[SLOT_PARENT_A]) + "|" + traitKey(state.items[SLOT_PARENT_B]) + "|" + target.key();
        if (!signature.equals(breedSignature)) {
            // An empty signature means the first look since the menu opened, so saved progress is
            // kept rather than reset.
            if (!breedSignature.isEmpty()) state.breedProgress = 0;
            breedSignature = signature;
        }
        if (!state.breedRun) {
            breedStatus = breedDone > 0 ? ST_DONE : ST_IDLE;
            return 0;
        }
        // Built from the current parents each pass, so the output check always uses the traits
        // that will be produced.
        ItemStack result = breedResult(target.plant());
        // A full or mismatched output pauses the run without spending energy or losing progress.
        if (!fits(state.items[SLOT_BREED_OUT], result)) {
            breedStatus = ST_OUTPUT_FULL;
            return 0;
        }
        // Ticks and charge use factor 1024 for breeding, against 2048 for gene work.
        int ticks = ScannerMath.researchTicks(target.cost(), 1024L, cards);
        long cost = ScannerMath.tickCharge(ScannerMath.researchTotalEu(target.cost(), 1024L, cards),
                ScannerMath.researchEuPerTick(1024L, cards), state.breedProgress + 1, ticks);
        if (budget < cost) {
            breedStatus = ST_NO_ENERGY;
            return 0;
        }
        breedStatus = ST_RUNNING;
        // Progress only advances on passes that were paid for; completion pays the same per-pass
        // cost.
        if (++state.breedProgress >= ticks) {
            state.breedProgress = 0;
            // The fits check above ensures the grown stack stays within the output's max size.
            if (state.items[SLOT_BREED_OUT].isEmpty()) state.items[SLOT_BREED_OUT] = result;
            else state.items[SLOT_BREED_OUT].grow(result.getCount());
            // One seed of each parent is consumed per bred result.
            state.items[SLOT_PARENT_A].shrink(1);
            state.items[SLOT_PARENT_B].shrink(1);
            // Drained stacks are replaced by the EMPTY constant so isEmpty checks and saves see a
            // real empty slot.
            if (state.items[SLOT_PARENT_A].isEmpty()) state.items[SLOT_PARENT_A] = ItemStack.EMPTY;
            if (state.items[SLOT_PARENT_B].isEmpty()) state.items[SLOT_PARENT_B] = ItemStack.EMPTY;
            // Keep running while both slots still hold seeds; drained parents stop the run. The
            // signature is synced to the survivors so the next tick reads no parent change.
            if (state.items[SLOT_PARENT_A].isEmpty() || state.items[SLOT_PARENT_B].isEmpty()) state.breedRun = false;
            breedSignature = traitKey(state.items[SLOT_PARENT_A]) + "|" + traitKey(state.items[SLOT_PARENT_B]) + "|" + target.key();
            breedStatus = ST_DONE;
            breedDone = DONE_FLASH;
            dirty = true;
            if (player != null)
                player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
        // Returned cost is added to spent by processTick, which consumes it once.
        return cost;
    }

    private long tickGene(int cards, long budget) {
        // Locked or empty gene work also clears nothing else; only a missing seed stops a run.
        if (!state.unlocked(2)) {
            geneStatus = ST_LOCKED;
            return 0;
        }
        int[] cur = geneCurrent();
        if (cur == null) { // empty or unanalyzed gene slot
            geneStatus = geneDone > 0 ? ST_DONE : ST_NOT_ANALYZED;
            // Removing the seed stops the run so it cannot resume on a different seed without a
            // new start.
            state.geneRun = false;
            return 0;
        }
        // Item identity as well as traits: a different seed with equal stats still counts as a change.
        String signature = traitKey(state.items[SLOT_GENE]);
        if (!signature.equals(geneSignature)) {
            boolean first = geneSignature.isEmpty();
            geneSignature = signature;
            // On the first look a saved non-zero target is kept; otherwise the target restarts
            // from the seed's current traits.
            if (!first || (state.geneTarget[0] | state.geneTarget[1] | state.geneTarget[2]) == 0) {
                // Copies growth, gain and resistance into the target, so a new seed starts with
                // zero cost until the player adjusts it.
                System.arraycopy(cur, 0, state.geneTarget, 0, 3);
                state.geneProgress = 0;
                state.geneRun = false;
            }
        }
        // Zero cost is reported as ST_NO_CHANGE and ends any run, which also covers a target
        // adjusted back to the current traits.
        long total = ScannerMath.geneCost(cur, state.geneTarget);
        if (total == 0) {
            geneStatus = geneDone > 0 ? ST_DONE : ST_NO_CHANGE;
            state.geneRun = false;
            return 0;
        }
        if (!state.geneRun) {
            geneStatus = ST_IDLE;
            return 0;
        }
        // The full requirement must be on hand every pass, even though it is only taken at
        // completion.
        int need = ScannerMath.geneCatalyst(cur, state.geneTarget);
        if (catalystCount() < need) {
            geneStatus = ST_NEED_CATALYST;
            return 0;
        }
        // Uses the 2048 factor, so for the same cost gene work is timed and charged differently
        // from breeding.
        int ticks = ScannerMath.researchTicks(total, 2048L, cards);
        long cost = ScannerMath.tickCharge(ScannerMath.researchTotalEu(total, 2048L, cards),
                ScannerMath.researchEuPerTick(2048L, cards), state.geneProgress + 1, ticks);
        if (budget < cost) {
            geneStatus = ST_NO_ENERGY;
            return 0;
        }
        geneStatus = ST_RUNNING;
        if (++state.geneProgress >= ticks) {
            ItemStack seed = state.items[SLOT_GENE];
            ((ICropSeedItem) seed.getItem()).setCropTraits(seed,
                    state.geneTarget[0], state.geneTarget[1], state.geneTarget[2]);
            // Catalyst is spent in full at completion, drawn from the tank first and the
            // catalyst items second.
            int fromTank = Math.min(state.uuMb, need);
            // Example: need 5 with 3 mB in the tank takes all 3 from the tank and 2 catalyst items
            // from the slot.
            state.uuMb -= fromTank;
            // Items are only taken when the slot holds the catalyst item; a fluid container there
            // is left untouched.
            if (need > fromTank && isCatalyst(state.items[SLOT_CATALYST]))
                state.items[SLOT_CATALYST].shrink(need - fromTank);
            if (state.items[SLOT_CATALYST].isEmpty()) state.items[SLOT_CATALYST] = ItemStack.EMPTY;
            state.geneProgress = 0;
            state.geneRun = false;
            // Syncing the signature to the rewritten traits stops the next pass from treating the
            // changed seed as a new one and resetting the target.
            geneSignature = traitKey(seed);
            geneStatus = ST_DONE;
            geneDone = DONE_FLASH;
            dirty = true;
            // Completion sound goes to nearby players at the opener's position.
            if (player != null)
                player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7F, 1.5F);
        }
        return cost;
    }

    /** Drains uu from a fluid container in the catalyst slot into the internal 4000 mB tank. */
    private void fillUuTank() {
        ItemStack held = state.items[SLOT_CATALYST];
        // Skips catalyst items, which are counted directly, and a full tank.
        if (held.isEmpty() || isCatalyst(held) || state.uuMb >= 4000) return;
        // A temporary tank is rebuilt each call from uuMb, and its filter accepts only uu matter.
        FluidTank tank = new FluidTank(4000, f -> f.getFluid().isSame(uuMatter()));
        // Preloading the current amount makes the tank's 4000 capacity limit how much the
        // container may pour in.
        if (state.uuMb > 0) tank.setFluid(new FluidStack(uuMatter(), state.uuMb));
        ItemStackHandler work = new ItemStackHandler(2);
        // Working on a copy leaves the real slot untouched when emptying fails and the method
        // returns early.
        work.setStackInSlot(0, held.copy());
        if (!FluidContainerSlots.emptyInto(work, 0, 1, tank, uuMatter())) return;
        // Only the amount is kept; the temporary tank is discarded.
        state.uuMb = Math.min(4000, tank.getFluidAmount());
        // What stays in the input goes back to the slot; emptied containers go to the player.
        state.items[SLOT_CATALYST] = work.getStackInSlot(0);
        ItemStack rest = work.getStackInSlot(1);
        // Emptied containers go to the inventory and drop at the player's feet when it is full.
        if (!rest.isEmpty() && player != null && !player.getInventory().add(rest))
            player.drop(rest, false);
        dirty = true;
    }

    /**
     * Moves battery energy into the scanner each pass, before the budget is read.
     */
    private void chargeFromBattery(CropAnalyzerItem scanner) {
        ItemStack battery = state.items[SLOT_BATTERY];
        if (battery.isEmpty()) return;
        IItemAPI api = MioIcifAPI.instance().getItemAPI();
        if (!api.isBattery(battery)) return;
        // A full scanner takes nothing, so the battery is not drained.
        long room = scanner.getMaxEnergy() - scanner.getEnergy(containerStack);
        if (room <= 0) return;
        // Takes the smallest of charge rate, free room and stored energy; e.g. rate 512, room 300
        // and stored 1000 gives 300.
        long take = Math.min(Math.min(scanner.getChargeRate(), room), api.getBatteryStored(battery));
        // Adds what the discharge call reports, not the requested amount.
        if (take > 0) scanner.addEnergy(containerStack, api.dischargeBattery(battery, take, false));
    }

    // -------------------------------------------------- Derived data & crop logic --------------------------------------------------

    public int overclockerCount() {
        // Counts items, not slots: two slots of three overclockers give 6 before
        // ScannerMath.overclockers converts it.
        int n = 0;
        for (int i = 0; i < UPGRADES; i++) {
            // Reads through menu slots, which map to the same state items because machine slots
            // were added first.
            ItemStack s = slots.get(SLOT_UPGRADE + i).getItem();
            if (isOverclocker(s)) n += s.getCount();
        }
        return n;
    }

    /** The plant of a fully analyzed seed stack, or null. */
    @Nullable
    public static PlantType analyzedPlant(ItemStack stack) {
        // Returns null for empty, non-seed or not fully analyzed stacks; otherwise the result is
        // whatever PlantRegistry returns for the seed's ids.
        if (stack.isEmpty() || !(stack.getItem() instanceof ICropSeedItem seed) || seed.cropScanLevel(stack) < 4) return null;
        return PlantRegistry.instance.getPlant(seed.cropModId(stack), seed.cropId(stack));
    }

    public List<BreedingResearch.Candidate> candidates() {
        PlantType a = analyzedPlant(slots.get(SLOT_PARENT_A).getItem());
        PlantType b = analyzedPlant(slots.get(SLOT_PARENT_B).getItem());
        // A missing parent is written as "-", e.g. "modid:wheat|-"; the key covers plant types
        // only, so trait changes do not rebuild the list.
        String key = (a == null ? "-" : a.getModId() + ":" + a.getTypeId()) + "|"
                + (b == null ? "-" : b.getModId() + ":" + b.getTypeId());
        if (!key.equals(candidateKey)) {
            candidateKey = key;
            // BreedingResearch receives null for a missing parent and its result is cached until
            // the pair key changes.
            candidateCache = BreedingResearch.candidates(a, b);
        }
        return candidateCache;
    }

    @Nullable
    public BreedingResearch.Candidate selectedCandidate() {
        List<BreedingResearch.Candidate> list = candidates();
        // The client has no breedTarget, so it uses the synced index, and -1 or an out-of-range
        // index gives null.
        if (client()) {
            int i = data.get(D_BREED_SELECT);
            return i >= 0 && i < list.size() ? list.get(i) : null;
        }
        // Server matches by key, so the selection survives a rebuilt list as long as the key is
        // still present.
        for (BreedingResearch.Candidate c : list) if (c.key().equals(state.breedTarget)) return c;
        return null;
    }

    /**
     * Index of the saved target in the current list, or -1, which is sent as D_BREED_SELECT.
     */
    private int selectedIndex() {
        List<BreedingResearch.Candidate> list = candidates();
        for (int i = 0; i < list.size(); i++) if (list.get(i).key().equals(state.breedTarget)) return i;
        return -1;
    }

    /** The bred seed: target plant, each trait bred between the parents. */
    public ItemStack breedResult(PlantType plant) {
        // Casts without checks; tickBreeding calls this only after analyzedPlant accepted both
        // parents as seeds.
        ItemStack a = slots.get(SLOT_PARENT_A).getItem(), b = slots.get(SLOT_PARENT_B).getItem();
        ICropSeedItem sa = (ICropSeedItem) a.getItem(), sb = (ICropSeedItem) b.getItem();
        // Each of growth, gain and resistance is combined separately from the two parents by
        // ScannerMath.breedTrait.
        ItemStack out = CropSeedItem.createSeedStack(mio_icif_normal.CROP_SEED.get(),
                plant.getModId(), plant.getTypeId(),
                ScannerMath.breedTrait(sa.cropGrowth(a), sb.cropGrowth(b)),
                ScannerMath.breedTrait(sa.cropGain(a), sb.cropGain(b)),
                ScannerMath.breedTrait(sa.cropResistance(a), sb.cropResistance(b)));
        CropSeedItem.setScanLevel(out, 4); // bred seeds come out fully analyzed
        return out;
    }

    // -------------------------------------------------- Gene-page accessors --------------------------------------------------

    /** The gene slot's seed traits if it holds an analyzed seed, else null. */
    @Nullable
    public int[] geneCurrent() {
        ItemStack s = slots.get(SLOT_GENE).getItem();
        // Null unless the seed is fully analyzed; the analyzedPlant check makes the cast below
        // hold.
        if (analyzedPlant(s) == null) return null;
        ICropSeedItem seed = (ICropSeedItem) s.getItem();
        // Order growth, gain, resistance matches geneTarget indices and setCropTraits.
        return new int[]{seed.cropGrowth(s), seed.cropGain(s), seed.cropResistance(s)};
    }

    public int[] geneTarget() {
        // The server returns a clone so callers cannot change the stored target without going
        // through setGeneTarget.
        if (client()) return new int[]{data.get(D_GENE_TARGET), data.get(D_GENE_TARGET + 1), data.get(D_GENE_TARGET + 2)};
        return state.geneTarget.clone();
    }

    /** Catalyst items in the slot plus uu in the tank — what a gene run consumes. */
    public int catalystCount() {
        ItemStack s = slots.get(SLOT_CATALYST).getItem();
        // A fluid container in the slot adds nothing until fillUuTank has drained it into the
        // tank.
        return (isCatalyst(s) ? s.getCount() : 0) + uuStored();
    }

    public int uuStored() {
        // Negative synced values are floored at zero.
        return client() ? Math.max(0, data.get(D_UU)) : state.uuMb;
    }

    /** Value signature of a seed stack: plant, traits and scan level. */
    private static String traitKey(ItemStack stack) {
        // Non-seeds give an empty string, which tickBreeding and tickGene treat as no earlier
        // signature.
        if (stack.isEmpty() || !(stack.getItem() instanceof ICropSeedItem s)) return "";
        // Includes scan level, so completing analysis of a parent also changes the signature.
        return s.cropModId(stack) + ":" + s.cropId(stack) + "/" + s.cropGrowth(stack) + "/"
                + s.cropGain(stack) + "/" + s.cropResistance(stack) + "/" + s.cropScanLevel(stack);
    }

    private static boolean fits(ItemStack slot, ItemStack add) {
        // The && binds tighter than ||, so an empty slot always fits; otherwise same item and
        // components and the combined count within max size.
        return slot.isEmpty() || ItemStack.isSameItemSameComponents(slot, add) && slot.getCount() + add.getCount() <= slot.getMaxStackSize();
    }

    // -------------------------------------------------- Persistence --------------------------------------------------

    private void save() {
        // Clears the throttle state even on the client, where nothing is written.
        saveTimer = 0;
        dirty = false;
        if (player != null && !player.level().isClientSide)
            state.save(containerStack, player.level().registryAccess());
    }

    @Override
    public void removed(Player player) {
        // Always writes the state on close, dirty or not, unless the scanner stack has been
        // emptied.
        if (!player.level().isClientSide && !containerStack.isEmpty())
            state.save(containerStack, player.level().registryAccess());
        super.removed(player);
    }

    // -------------------------------------------------- Quick move --------------------------------------------------

    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range indices and locked or inactive slots produce no move.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();

        if (index < SIZE) {
            // Machine slots move into the player slots 37..72, filling from the end so the hotbar
            // is tried first.
            if (!moveItemStackTo(stack, SIZE, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            boolean moved;
            // Player items go by type: battery, then overclockers, then seeds by current page,
            // then catalyst input.
            if (MioIcifAPI.instance().getItemAPI().isBattery(stack)) moved = moveItemStackTo(stack, SLOT_BATTERY, SLOT_BATTERY + 1, false);
            else if (isOverclocker(stack)) moved = moveItemStackTo(stack, SLOT_UPGRADE, SLOT_UPGRADE + UPGRADES, false);
            else if (stack.getItem() instanceof ICropSeedItem) moved = switch (page()) {
                // The range end is exclusive, so seeds only go to the two parent slots, never to
                // the output.
                case PAGE_BREED -> pageUnlocked(PAGE_BREED) && moveItemStackTo(stack, SLOT_PARENT_A, SLOT_BREED_OUT, false);
                // Gene page sends seeds only to slot 35, whose limit of one keeps the rest in the
                // inventory.
                case PAGE_GENE -> pageUnlocked(PAGE_GENE) && moveItemStackTo(stack, SLOT_GENE, SLOT_CATALYST, false);
                default -> moveItemStackTo(stack, 0, GRID, false);
            };
            else if (isCatalystInput(stack)) moved = pageUnlocked(PAGE_GENE) && moveItemStackTo(stack, SLOT_CATALYST, SIZE, false);
            else moved = false;
            if (!moved) return ItemStack.EMPTY;
        }

        // Returning EMPTY when nothing moved ends the vanilla shift-click repeat.
        if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return result;
    }

    // -------------------------------------------------- Inner types --------------------------------------------------

    /** A machine slot active only on its page (and only once that page is unlocked); pageOf -1 means every page. */
    private final class PageSlot extends Slot {
        /**
         * Page this slot belongs to, or -1 for the shared battery and upgrade slots.
         */
        private final int pageOf;
        private final int max;
        private final Predicate<ItemStack> filter;

        PageSlot(Container container, int index, int x, int y, int pageOf, int max, Predicate<ItemStack> filter) {
            super(container, index, x, y);
            this.pageOf = pageOf;
            this.max = max;
            this.filter = filter;
        }

        public boolean isActive() {
            // Without unlock, a breed or gene slot stays inactive even if its page was chosen by
            // button id.
            return pageOf < 0 || page() == pageOf && pageUnlocked(pageOf);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Inactive slots also refuse shift-click moves, since moveItemStackTo checks mayPlace.
            return isActive() && filter.test(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            // Items left in an inactive page's slots cannot be taken until that page is open
            // again.
            return isActive();
        }

        @Override
        public int getMaxStackSize() {
            return max;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // Uses the smaller of the slot limit and the item's own limit, e.g. 1 for the gene
            // slot.
            return Math.min(max, stack.getMaxStackSize());
        }
    }

    /** Player slot that cannot be touched while it holds the active scanner. */
    private final class LockedSlot extends Slot {
        LockedSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        private boolean locked() {
            // Container slot is the inventory index, and hotbar indices 0..8 equal
            // Inventory.selected, so only the scanner's slot matches.
            return getContainerSlot() == lockedSlot;
        }

        @Override
        public boolean mayPickup(Player player) {
            return !locked() && super.mayPickup(player);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return !locked() && super.mayPlace(stack);
        }
    }

    /** Slot-backed view of the scanner state for the vanilla slot machinery. */
    private final class StateContainer implements Container {
        @Override
        public int getContainerSize() {
            // Same as SIZE, so indices 0..36 line up with the machine slot constants.
            return SIZE;
        }

        @Override
        public boolean isEmpty() {
            for (ItemStack s : state.items) if (!s.isEmpty()) return false;
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            // Out-of-range reads return EMPTY instead of throwing.
            return slot >= 0 && slot < SIZE ? state.items[slot] : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            if (slot < 0 || slot >= SIZE || state.items[slot].isEmpty()) return ItemStack.EMPTY;
            // Split shrinks the stored stack in place, so a partial take keeps the same object and
            // its analysis progress.
            ItemStack out = state.items[slot].split(amount);
            // A fully taken stack is replaced with EMPTY so the grid reset logic sees a replaced
            // stack.
            if (state.items[slot].isEmpty()) state.items[slot] = ItemStack.EMPTY;
            dirty = true;
            return out;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            if (slot < 0 || slot >= SIZE) return ItemStack.EMPTY;
            ItemStack out = state.items[slot];
            // Swaps in EMPTY and hands over the old object without copying.
            state.items[slot] = ItemStack.EMPTY;
            dirty = true;
            return out;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (slot < 0 || slot >= SIZE) return;
            // The stack object is stored as given; processTick's identity check then resets that
            // cell's progress.
            state.items[slot] = stack;
            dirty = true;
        }

        @Override
        public void setChanged() {
            // Slot changes only mark the state for the throttled save.
            CropAnalyzerMenu.this.dirty = true;
        }

        @Override
        public void clearContent() {
            Arrays.fill(state.items, ItemStack.EMPTY);
            dirty = true;
        }

        @Override
        public boolean stillValid(Player player) {
            // Validity is decided by the menu's stillValid, which checks the hand.
            return true;
        }
    }

    /** Server-side ContainerData: page selection plus every gauge the pages display. */
    private final class ServerData implements ContainerData {
        @Override
        public int get(int index) {
            // Overclocker count is read on every get, so gauges follow upgrades added this tick.
            int cards = ScannerMath.overclockers(overclockerCount());
            if (index >= 2 && index < 2 + GRID) {
                int cell = index - 2;
                // Per-cell progress in permille, e.g. 50 of 200 needed ticks gives 250; capped at
                // 1000.
                return Math.min(1000, state.progress[cell] * 1000 / ScannerMath.analysisTicks(cards));
            }
            return switch (index) {
                case D_PAGE -> page;
                case D_UNLOCK -> state.unlocks;
                case D_ENERGY -> {
                    long cap = capacity();
                    // Fill in 1/10000 of capacity; zero capacity sends 0 instead of dividing by
                    // zero.
                    yield cap <= 0 ? 0 : (int) Math.min(10_000, energy() * 10_000 / cap);
                }
                // Thousands of capacity, capped at 30000, so very large capacities show as
                // 30,000,000 on the client.
                case D_CAPACITY -> (int) Math.min(30_000, capacity() / 1000);
                case D_OC -> overclockerCount();
                case D_BREED_PROGRESS -> {
                    BreedingResearch.Candidate c = selectedCandidate();
                    // Permille of the selected candidate's research ticks; no selection sends 0.
                    yield c == null ? 0 : (int) Math.min(1000, state.breedProgress * 1000L
                            / ScannerMath.researchTicks(c.cost(), 1024L, cards));
                }
                // Sends -1 when the saved target is not in the current list.
                case D_BREED_SELECT -> selectedIndex();
                case D_BREED_RUN -> state.breedRun ? 1 : 0;
                case D_GENE_PROGRESS -> {
                    int[] cur = geneCurrent();
                    long total = cur == null ? 0 : ScannerMath.geneCost(cur, state.geneTarget);
                    // Zero cost, including no analyzed seed, sends 0 rather than dividing by zero.
                    yield total == 0 ? 0 : (int) Math.min(1000, state.geneProgress * 1000L
                            / ScannerMath.researchTicks(total, 2048L, cards));
                }
                case D_GENE_TARGET -> state.geneTarget[0];
                case D_GENE_TARGET + 1 -> state.geneTarget[1];
                case D_GENE_TARGET + 2 -> state.geneTarget[2];
                case D_GENE_RUN -> state.geneRun ? 1 : 0;
                case D_SCAN_STATUS -> scanStatus;
                case D_BREED_STATUS -> breedStatus;
                case D_GENE_STATUS -> geneStatus;
                case D_UU -> state.uuMb;
                // Unused indices up to D_COUNT send 0.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Must match D_COUNT, the size of the client's SimpleContainerData.
            return D_COUNT;
        }
    }

    /** Opens this menu for the held scanner. */
    public static class Provider implements MenuProvider {
        private final ItemStack containerStack;
        private final InteractionHand hand;

        /**
         * Keeps the exact stack object so the menu can check identity against the hand.
         */
        public Provider(ItemStack containerStack, InteractionHand hand) {
            this.containerStack = containerStack;
            this.hand = hand;
        }

        @Override
        public Component getDisplayName() {
            // Title from the translation key, resolved on the client.
            return Component.translatable("gui.mio_icif.crop_analyzer.title");
        }

        @Override
        @Nullable
        public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
            // Uses the known-hand constructor, so no hand lookup is needed on the server.
            return new CropAnalyzerMenu(containerId, playerInventory, containerStack, hand);
        }
    }
}
