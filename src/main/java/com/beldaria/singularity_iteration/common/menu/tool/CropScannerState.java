/*
 * Keeps the analyzer terminal's whole state in memory and persists it in the item's CUSTOM_DATA
 * under a Scanner compound. Slots 0..26 form the grid, each with its own progress counter. They
 * are followed by the battery, upgrade slots 28..31, two breeding parents, the breeding output,
 * the gene slot and the catalyst. load builds a state from the stack, clamping gene targets and
 * UU, and falls back to an older HandHeldItems list when no Scanner compound exists. save rewrites
 * Scanner and removes that list, so loading and then saving migrates a legacy stack.
 */
package com.beldaria.singularity_iteration.common.menu.tool;

import com.beldaria.singularity_iteration.core.prefab.item.AbstractElectricTool;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** 农田终端状态：物品栏 + 进度 + 解锁位 + 育种/基因参数 + UU 缓冲，存于物品 CUSTOM_DATA。 */
public final class CropScannerState {
    public static final int GRID = 27;
    public static final int SLOT_BATTERY = 27;
    public static final int SLOT_UPGRADE = 28;
    /**
     * The upgrade slots span SLOT_UPGRADE to SLOT_UPGRADE + UPGRADES - 1, that is 28..31, which is
     * why the first parent slot is 32.
     */
    public static final int UPGRADES = 4;
    public static final int SLOT_PARENT_A = 32;
    public static final int SLOT_PARENT_B = 33;
    public static final int SLOT_BREED_OUT = 34;
    public static final int SLOT_GENE = 35;
    public static final int SLOT_CATALYST = 36;
    public static final int SIZE = 37;

    /**
     * Bit flags combined into unlocks and tested with unlocked().
     */
    public static final int UNLOCK_BREED = 1;
    public static final int UNLOCK_GENE = 2;

    public static final int UU_CAPACITY = 4000; // 4 桶
    
    public final ItemStack[] items = new ItemStack[SIZE];
    public final int[] progress = new int[GRID];
    public int unlocks;

    public String breedTarget = "";
    public int breedProgress;
    public boolean breedRun;

    /**
     * Three gene stat targets, each clamped to 0..31 on load.
     */
    public final int[] geneTarget = {0, 0, 0};
    public int geneProgress;
    public boolean geneRun;

    public int uuMb; // millibuckets

    public CropScannerState() {
        // Every slot starts as EMPTY rather than null.
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public boolean unlocked(int flag) { return (unlocks & flag) != 0; }

    /** 不打开菜单，直接从 NBT 读取解锁位。 */
    public static int unlocksOf(ItemStack scanner) {
        var data = scanner.get(DataComponents.CUSTOM_DATA);
        // Both a missing Scanner compound and a missing Unlock key yield 0, because getCompound
        // and getInt default to an empty tag and zero.
        return data == null ? 0 : data.copyTag().getCompound("Scanner").getInt("Unlock");
    }

    public static CropScannerState load(ItemStack scanner, HolderLookup.Provider registries) {
        CropScannerState s = new CropScannerState();
        var data = scanner.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return s;
        }
        CompoundTag root = data.copyTag();
        if (root.contains("Scanner", Tag.TAG_COMPOUND)) {
            CompoundTag t = root.getCompound("Scanner");
            ListTag items = t.getList("Items", Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag it = items.getCompound(i);
                int slot = it.getInt("Slot");
                // Entries whose slot lies outside 0..36 are skipped, and items that fail to parse
                // become EMPTY.
                if (slot >= 0 && slot < SIZE) {
                    s.items[slot] = ItemStack.parse(registries, it.getCompound("Item")).orElse(ItemStack.EMPTY);
                }
            }
            int[] p = t.getIntArray("Progress");
            // Copies at most GRID counters; a shorter array leaves the rest at 0, so 10 stored
            // values fill indices 0..9.
            System.arraycopy(p, 0, s.progress, 0, Math.min(p.length, GRID));
            s.unlocks = t.getInt("Unlock");
            s.breedTarget = t.getString("BreedTarget");
            s.breedProgress = t.getInt("BreedProgress");
            s.breedRun = t.getBoolean("BreedRun");
            int[] gt = t.getIntArray("GeneTarget");
            for (int i = 0; i < Math.min(3, gt.length); i++) {
                // Out-of-range targets are clamped, so 40 becomes 31 and -3 becomes 0.
                s.geneTarget[i] = Math.clamp(gt[i], 0, 31);
            }
            s.geneProgress = t.getInt("GeneProgress");
            s.geneRun = t.getBoolean("GeneRun");
            // UU is clamped to 0..4000 millibuckets.
            s.uuMb = Math.clamp(t.getInt("UuMb"), 0, UU_CAPACITY);
        } else if (root.contains("HandHeldItems", Tag.TAG_LIST)) {
            // In the legacy three-slot layout, the first two stacks go to grid slots 0 and 1 and
            // the third goes to the battery slot.
            ItemStack[] old = new ItemStack[3];
            AbstractElectricTool.loadHandHeldInventory(scanner, old, registries);
            s.items[0] = old[0];
            s.items[1] = old[1];
            s.items[SLOT_BATTERY] = old[2];
        }
        return s;
    }

    public void save(ItemStack scanner, HolderLookup.Provider registries) {
        // An empty stack is left untouched.
        if (scanner.isEmpty()) return;
        // Starts from a copy of the existing custom data so that other keys survive; only Scanner
        // is replaced.
        CompoundTag root = scanner.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag t = new CompoundTag();
        ListTag items = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            // Only non-empty slots are stored, each tagged with its index so that load puts it
            // back in the same slot.
            if (this.items[i] != null && !this.items[i].isEmpty()) {
                CompoundTag it = new CompoundTag();
                it.putInt("Slot", i);
                it.put("Item", this.items[i].save(registries));
                items.add(it);
            }
        }
        t.put("Items", items);
        // Arrays are cloned so the tag does not share the live arrays of this state.
        t.putIntArray("Progress", progress.clone());
        t.putInt("Unlock", unlocks);
        t.putString("BreedTarget", breedTarget);
        t.putInt("BreedProgress", breedProgress);
        t.putBoolean("BreedRun", breedRun);
        t.putIntArray("GeneTarget", geneTarget.clone());
        t.putInt("GeneProgress", geneProgress);
        t.putBoolean("GeneRun", geneRun);
        // UuMb is omitted when it is zero or less, and load then reads 0 from the missing key.
        if (uuMb > 0) t.putInt("UuMb", uuMb);
        root.put("Scanner", t);
        // The legacy list is dropped once its contents are stored under Scanner.
        root.remove("HandHeldItems");
        scanner.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }
}
