/*
 * Turns a loaded blueprint into an ordered list of target block states and sends four drone agents
 * to build it. Each drone fetches materials from nearby material interfaces or replicator outputs,
 * flies to each target and places it. rebuild() fills the shared plan, done and claimed arrays,
 * and those arrays plus cursor, missing and missingUntil are the state every drone step reads and
 * writes. tickProduction ends each finished flight leg through arrive, which moves work along
 * claim → fetch → placeNext → afterBatch, and returning or docking legs lead back to claim. Server
 * state is saved through saveAdditional and loadAdditional, and a lighter update tag carries
 * flight legs, bounds and names to the client, where readClient fills the render-side fields.
 */
package com.beldaria.singularity_iteration.common.builder;

import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_replicator_elc;
import com.beldaria.singularity_iteration.core.api.energy.storage.CableTier;
import com.beldaria.singularity_iteration.core.prefab.blockentity.AbstractProcessingMachineBlockEntity;
import com.beldaria.singularity_iteration.core.prefab.inventory.SlotLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 蓝图建筑师。
 *
 * <p>一座机器 = {@link #DRONES} 架机械蜂：从机器顶部飞出取材料、
 * 飞往蓝图格位按顺序逐块放置、余货送回接口。
 * <ul>
 *   <li>材料取自 {@value #INTERFACE_RANGE} 格内的材料接口（或复制机的输出格）；
 *       缺料时列出缺什么</li>
 *   <li>放置前以机主身份的假玩家发出 EntityPlaceEvent，由其他模组判定是否允许</li>
 *   <li>每块消耗 {@value #EU_PER_BLOCK} EU</li>
 * </ul>
 */
public class BlueprintBuilderBlockEntity extends AbstractProcessingMachineBlockEntity
        implements com.beldaria.singularity_iteration.common.machine.ClientRunState {

    /**
     * Returns the running flag; on the client this is the value readClient copied from the last
     * update tag.
     */
    @Override
    public boolean clientRunning() {
        return running;
    }

    // ===== 槽位布局 =====
    public static final int BATTERY_SLOT = 0;
    public static final int SCHEMATIC_SLOT = 1;
    public static final int SLOT_COUNT = 2;
    /**
     * A battery slot plus one extra slot, matching SLOT_COUNT of 2; isItemValidForSlot limits the
     * extra slot to items BlueprintReader accepts as schematics.
     */
    private static final SlotLayout LAYOUT = SlotLayout.builder().battery().extra(1).build();

    // ===== 电气 =====
    public static final long CAPACITY = 200_000L;
    public static final long MAX_RECEIVE = 512L;
    /**
     * Charged in placeNext only when a block is actually set, after mayPlace allows it; a drone
     * with too little stored energy hovers and retries instead.
     */
    public static final long EU_PER_BLOCK = 40L;

    // ===== 运行参数 =====
    public static final int DRONES = 4;
    /**
     * Most tasks one drone claims per trip; every task in a batch shares the first task's material
     * and lies within Manhattan distance 12 of it.
     */
    public static final int BATCH = 8;
    /**
     * Caps each offset axis and each axis distance from the machine to any plan position; one
     * position beyond it makes rebuild report TOO_FAR.
     */
    public static final int RANGE = 64;
    public static final int INTERFACE_RANGE = 16;
    /**
     * claim inspects at most this many entries past the cursor (and the batch loop this many past
     * the first hit), so one call's cost stays bounded on huge plans.
     */
    public static final int SCAN_WINDOW = 512;
    /**
     * leg() derives flight time as ceil(distance / SPEED) with a floor of 4 ticks; an 8-block hop
     * takes ceil(10.0) = 10 ticks.
     */
    public static final double SPEED = 0.8; // 格/tick

    // ===== 同步数据 =====
    // 0 EU低 1 EU中 2 EU高 3 状态 4 placed低 5 placed高 6 total低 7 total高
    // 8 obstructed低 9 高 10 missing低 11 高 12 旋转 13 镜像 14 偏移X 15 偏移Y 16 偏移Z
    // 17 文件索引 18 模式 19 预览 20 活跃蜂数 21 doneCount低 22 doneCount高
    public static final int DATA_COUNT = 23;

    /**
     * Status codes sent in data slot 3; only rebuild, action, stop and tickProduction change them.
     */
    public static final int NO_BLUEPRINT = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int PAUSED = 3;
    public static final int DONE = 4;
    public static final int TOO_FAR = 5;
    public static final int READ_ERROR = 6;

    /**
     * Identity given to the fake player in mayPlace; when null a fixed name-based UUID is used
     * instead.
     */
    private @Nullable UUID owner;
    private String ownerName = "";
    private String fileName = "";
    /**
     * Index into files; prev/next wrap it with floorMod and refreshFiles resets it to 0 when the
     * new list is shorter.
     */
    private int fileIndex;
    /**
     * rotation is an index into Rotation.values() (0..3) and mirror into Mirror.values() (0..2);
     * loadAdditional reduces saved values into these ranges.
     */
    private int rotation;
    private int mirror;
    private int offX = 1; // 默认锚点：机器 +X/+Z 各一格、同高
    private int offY = 0;
    private int offZ = 1;
    /**
     * True when the schematic slot held an item isCreateSchematic accepts at load time; rotate,
     * mirror and offset actions are then ignored and the reader supplies anchor and orientation.
     */
    private boolean useCreate;
    private boolean running;
    private boolean preview = true;
    private int status = NO_BLUEPRINT;

    /** 展开后的目标方块（已滤掉无材料的格位与世界外的格位）；null = 尚未载入。 */
    @Nullable
    private List<Blueprint.Entry> plan;
    /** 占位是否已填（与 plan 等长）。 */
    private boolean[] done = new boolean[0];
    /** 占位是否已有蜂在手或在飞。 */
    private boolean[] claimed = new boolean[0];
    /** 顺序游标：done[0..cursor) 保证全填，跳过免得每 tick 扫全表。 */
    private int cursor;

    /**
     * placed counts blocks actually set; obstructed counts slots given up because a
     * non-replaceable block sat there or mayPlace refused. Both are sent as two 16-bit data slots.
     */
    private int placed;
    private int obstructed;
    private int doneCount; // done 计数（同步给界面显示）

    /**
     * Set by loadAdditional and consumed on the next server tick, because plan, done and claimed
     * are not saved and rebuild needs a ServerLevel.
     */
    private boolean reloadPlan;
    /** 蓝图包围盒（渲染用）。 */
    @Nullable
    private AABB bounds;
    /** 正在缺的材料；物品 → 数量。 */
    private final java.util.Map<Item, Integer> missing = new java.util.HashMap<>();
    /** 某材料缺货冷却到的 gameTime —— 冷却内不再为它派蜂。 */
    private final java.util.Map<Item, Long> missingUntil = new java.util.HashMap<>();

    // ===== 复制机自动下单 =====
    /** 正在下单的材料：物品 → 数量（客户端显示"复制中"用）。 */
    private final java.util.Map<Item, Integer> replicating = new java.util.HashMap<>();
    /** 供料半径内的复制机（缓存，不存盘），按距离升序。 */
    private java.util.List<BlockPos> replicators = java.util.List.of();

    /**
     * Client-side copy of the top replicating entries as "id=count" strings, filled only by
     * readClient.
     */
    private java.util.List<String> clientReplicating = java.util.List.of();

    private List<String> files = List.of();

    // ===== 蜂群 =====
    private final Agent[] agents = new Agent[DRONES];

    /**
     * Coalesces update packets: many markSync calls in one tick lead to a single sendBlockUpdated
     * on the next even tick.
     */
    private boolean syncDirty;
    /** 周围的材料接口（缓存，扫描见 {@link #findSource}）。 */
    private List<BlockPos> interfaces = List.of();
    /**
     * Starts far in the past so the first findSource call always rescans: now - (-1000) exceeds
     * 100 even at game time 0.
     */
    private long interfacesScanned = -1000;

    /** 一只蜂的状态（当前航段、货物与任务）。 */
    static final class Agent {
        /**
         * The phase picks what arrive does when the current leg ends; a docked agent's leg has
         * always ended, so it is polled each tick.
         */
        static final int DOCKED = 0;
        static final int TO_SOURCE = 1;
        static final int PLACING = 2;
        static final int RETURNING = 3; // 带余货回接口
        static final int TO_DOCK = 4;   // 空手或任务完了回蜂箱

        int phase = DOCKED;
        Vec3 from = Vec3.ZERO;
        Vec3 to = Vec3.ZERO;
        /**
         * Game time the leg began; arrival is at legStart + legTicks, and the client interpolates
         * from the same two numbers.
         */
        long legStart;
        int legTicks = 1;
        ItemStack cargo = ItemStack.EMPTY;
        /**
         * Indices into plan, valid only for the plan they were claimed from; taskIndex points at
         * the next one to place.
         */
        int[] tasks = new int[0];
        int taskIndex;
        @Nullable BlockPos source; // 兼存：TO_SOURCE 取货点 / RETURNING 送货点

        /**
         * Cargo and Source are written only when present, which is why load tests contains before
         * reading them.
         */
        CompoundTag save(HolderLookup.Provider registries) {
            CompoundTag t = new CompoundTag();
            t.putInt("Phase", phase);
            putVec(t, "From", from);
            putVec(t, "To", to);
            t.putLong("LegStart", legStart);
            t.putInt("LegTicks", legTicks);
            if (!cargo.isEmpty()) t.put("Cargo", cargo.save(registries));
            t.putIntArray("Tasks", tasks);
            t.putInt("TaskIndex", taskIndex);
            if (source != null) t.putLong("Source", source.asLong());
            return t;
        }

        /**
         * Reads what save wrote; a cargo tag that fails to parse becomes an empty stack rather
         * than an error.
         */
        void load(CompoundTag t, HolderLookup.Provider registries) {
            phase = t.getInt("Phase");
            from = getVec(t, "From");
            to = getVec(t, "To");
            legStart = t.getLong("LegStart");
            // Floored at 1 so position() never divides by zero on a damaged or missing value.
            legTicks = Math.max(1, t.getInt("LegTicks"));
            cargo = t.contains("Cargo")
                    ? ItemStack.parse(registries, t.getCompound("Cargo")).orElse(ItemStack.EMPTY)
                    : ItemStack.EMPTY;
            tasks = t.getIntArray("Tasks");
            taskIndex = t.getInt("TaskIndex");
            source = t.contains("Source") ? BlockPos.of(t.getLong("Source")) : null;
        }

        /** 缓入缓出（smoothstep）。 */
        Vec3 position(double time) {
            // u is leg progress clamped to 0..1; with legStart 100 and legTicks 10, time 102.5
            // gives u 0.25, which smoothstep turns into 0.15625, so drones ease in and out.
            double u = Math.max(0, Math.min(1, (time - legStart) / (double) legTicks));
            u = u * u * (3 - 2 * u);
            return from.add(to.subtract(from).scale(u));
        }
    }

    /**
     * Stores a vector as three doubles under key+"X/Y/Z"; getVec reads absent keys as 0, giving
     * Vec3.ZERO for a never-written vector.
     */
    private static void putVec(CompoundTag t, String key, Vec3 v) {
        t.putDouble(key + "X", v.x);
        t.putDouble(key + "Y", v.y);
        t.putDouble(key + "Z", v.z);
    }

    private static Vec3 getVec(CompoundTag t, String key) {
        return new Vec3(t.getDouble(key + "X"), t.getDouble(key + "Y"), t.getDouble(key + "Z"));
    }

    /**
     * Menu sync channel: values wider than 16 bits are split into low/high halves. Energy 200000
     * (0x30D40) goes out as slot 0 = 3392, slot 1 = 3, slot 2 = 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            long energy = getEnergyStorage().getAmount();
            return switch (i) {
                case 0 -> (int) (energy & 0xFFFF);
                case 1 -> (int) ((energy >>> 16) & 0xFFFF);
                case 2 -> (int) ((energy >>> 32) & 0xFFFF);
                case 3 -> status;
                case 4 -> placed & 0xFFFF;
                case 5 -> placed >>> 16;
                case 6 -> total() & 0xFFFF;
                case 7 -> total() >>> 16;
                case 8 -> obstructed & 0xFFFF;
                case 9 -> obstructed >>> 16;
                case 10 -> missingTotal() & 0xFFFF;
                case 11 -> missingTotal() >>> 16;
                case 12 -> rotation;
                case 13 -> mirror;
                // Masking sends negative offsets as 16-bit two's complement, so an offset of -1
                // travels as 65535.
                case 14 -> offX & 0xFFFF;
                case 15 -> offY & 0xFFFF;
                case 16 -> offZ & 0xFFFF;
                case 17 -> fileIndex;
                // Mode: 1 when schematic placement is active, 2 when a file is chosen, 0 when
                // neither.
                case 18 -> useCreate ? 1 : (fileName.isEmpty() ? 0 : 2);
                case 19 -> preview ? 1 : 0;
                case 20 -> activeDrones();
                case 21 -> doneCount & 0xFFFF;
                case 22 -> doneCount >>> 16;
                default -> 0;
            };
        }

        // Writes from the menu are ignored; every change goes through action().
        @Override
        public void set(int i, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * Each drone starts parked: from and to both equal its dock corner, so position() returns the
     * corner for any time.
     */
    public BlueprintBuilderBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, com.beldaria.singularity_iteration.common.builder.BuilderRegistry.BUILDER_ENTITY.get(),
                CAPACITY, MAX_RECEIVE, 0L, 100, LAYOUT, 0L, CableTier.MV);
        for (int i = 0; i < DRONES; i++) {
            agents[i] = new Agent();
            agents[i].from = agents[i].to = dock(i);
        }
    }

    /**
     * The guard keeps doneCount equal to the number of true entries even when several paths mark
     * the same slot.
     */
    private void markDone(int t) {
        if (!done[t]) {
            done[t] = true;
            doneCount++;
        }
    }

    public int total() {
        return plan == null ? 0 : plan.size();
    }

    /**
     * Sum of outstanding shortage counts across all items, for data slots 10 and 11.
     */
    private int missingTotal() {
        int n = 0;
        for (int v : missing.values()) {
            n += v;
        }
        return n;
    }

    /**
     * Counts drones in any phase other than DOCKED, including those flying home.
     */
    private int activeDrones() {
        int n = 0;
        for (Agent a : agents) {
            if (a.phase != Agent.DOCKED) n++;
        }
        return n;
    }

    // ===== 渲染接口 =====

    public boolean preview() {
        return preview;
    }

    public boolean running() {
        return running;
    }

    public @Nullable AABB bounds() {
        return bounds;
    }

    Agent[] agents() {
        return agents;
    }

    public List<String> files() {
        return files;
    }

    /** 同步到客户端的蓝图名。 */
    public String blueprintName() {
        return clientName;
    }

    public List<String> missingNames() {
        return clientMissing;
    }

    public List<String> replicatingNames() {
        return clientReplicating;
    }

    private String clientName = "";
    private List<String> clientMissing = List.of();

    // ===== 动作 =====

    public static final int A_FILE_PREV = 0;
    public static final int A_FILE_NEXT = 1;
    public static final int A_LOAD = 2;
    public static final int A_ROTATE = 3;
    public static final int A_MIRROR = 4;
    public static final int A_OFFSET = 5; // index = 轴*2+方向
    public static final int A_START = 6;
    public static final int A_PREVIEW = 7;
    public static final int A_REFRESH = 8;
    public static final int A_STOP = 9;

    void setOwner(net.minecraft.world.entity.player.Player player) {
        this.owner = player.getUUID();
        this.ownerName = player.getGameProfile().getName();
        setChanged();
    }

    /** 蜂箱四角（XZ 平面，机器顶部上方）—— 四只蜂一只一个角。 */
    private Vec3 dock(int i) {
        // Corner i sits at angle 45° + 90°·i, 0.32 blocks from the centre in XZ and 0.78 up, so
        // the four drones use angles 45°, 135°, 225° and 315°.
        double a = Math.PI / 2 * i + Math.PI / 4;
        return Vec3.atCenterOf(worldPosition).add(Math.cos(a) * 0.32, 0.78, Math.sin(a) * 0.32);
    }

    /**
     * Runs only on the server. Geometry edits are allowed only while stopped and not in schematic
     * mode, and they call stop then rebuild so no drone keeps indices into the old plan. Every
     * action ends with setChanged and markSync.
     */
    public void action(net.minecraft.world.entity.player.Player player, int action, int index) {
        if (!(level instanceof ServerLevel)) return;
        switch (action) {
            case A_FILE_PREV, A_FILE_NEXT -> {
                if (files.isEmpty()) refreshFiles();
                if (!files.isEmpty()) {
                    // floorMod wraps both ways: with 3 files, prev from index 0 gives 2 and next
                    // from 2 gives 0.
                    fileIndex = Math.floorMod(fileIndex + (action == A_FILE_NEXT ? 1 : -1), files.size());
                }
            }
            case A_LOAD -> {
                if (!running) load(player);
            }
            case A_ROTATE -> {
                if (!running && !useCreate) {
                    rotation = (rotation + 1) % 4;
                    stop();
                    rebuild();
                }
            }
            case A_MIRROR -> {
                if (!running && !useCreate) {
                    mirror = (mirror + 1) % 3;
                    stop();
                    rebuild();
                }
            }
            case A_OFFSET -> {
                if (!running && !useCreate) {
                    // index packs axis and sign: index 4 is axis 2 (Z) with an even bit, so -1;
                    // index 3 is axis 1 (Y), +1.
                    int axis = index >> 1;
                    int dir = (index & 1) == 0 ? -1 : 1;
                    switch (axis) {
                        case 0 -> offX = clampOffset(offX + dir);
                        case 1 -> offY = clampOffset(offY + dir);
                        default -> offZ = clampOffset(offZ + dir);
                    }
                    stop();
                    rebuild();
                }
            }
            case A_START -> {
                // Toggles between RUNNING and PAUSED; it needs a plan and refuses a plan that
                // reached beyond RANGE.
                if (plan != null && status != TOO_FAR) {
                    running = !running;
                    status = running ? RUNNING : PAUSED;
                    missingUntil.clear(); // 切换时清掉缺料冷却，重新找一轮
                }
            }
            case A_PREVIEW -> preview = !preview;
            case A_REFRESH -> refreshFiles();
            case A_STOP -> stop();
            default -> {
            }
        }
        setChanged();
        markSync();
    }

    /**
     * Keeps an offset within -RANGE..RANGE, so repeated nudges and saved values stay bounded.
     */
    private static int clampOffset(int v) {
        return Math.max(-RANGE, Math.min(RANGE, v));
    }

    /**
     * Rereads the file list from BlueprintReader on the server; the client receives at most 64 of
     * the names.
     */
    private void refreshFiles() {
        files = BlueprintReader.list();
        if (fileIndex >= files.size()) fileIndex = 0;
    }

    /** 按槽位内容与界面所选文件载入蓝图。 */
    private void load(net.minecraft.world.entity.player.Player player) {
        // stop() comes first so drones drop task indices that belong to the plan about to be
        // replaced.
        stop();
        ItemStack slot = getItemHandler().getStackInSlot(SCHEMATIC_SLOT);
        useCreate = BlueprintReader.isCreateSchematic(slot);
        if (!useCreate) {
            if (files.isEmpty()) refreshFiles();
            // Math.min guards an index left past the end of a list that shrank since it was
            // chosen.
            fileName = files.isEmpty() ? "" : files.get(Math.min(fileIndex, files.size() - 1));
        } else {
            fileName = "";
        }
        rebuild();
        // rebuild sets READ_ERROR only when the reader returned null, so this message means the
        // chosen source could not be read.
        if (status == READ_ERROR) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.mio_icif.builder.read_error"), true);
        }
    }

    /**
     * Resets plan, bounds, status and missing, then rebuilds from the current source. On a read
     * error plan stays null, so A_START is refused. It does not touch drones: callers either
     * stop() first or, after a reload, re-mark saved tasks as claimed.
     */
    private void rebuild() {
        if (!(level instanceof ServerLevel world)) return;
        plan = null;
        bounds = null;
        status = NO_BLUEPRINT;
        missing.clear();
        HolderLookup<Block> blocks = world.holderLookup(Registries.BLOCK);
        List<Blueprint.Entry> placed;
        String name;
        if (useCreate) {
            BlueprintReader.CreatePlacement c =
                    BlueprintReader.readCreate(getItemHandler().getStackInSlot(SCHEMATIC_SLOT), blocks);
            if (c == null) {
                status = READ_ERROR;
                clientName = "";
                return;
            }
            placed = c.blueprint().placeAnchored(c.anchor(), c.rotation(), c.mirror());
            name = c.blueprint().name();
        } else {
            // No file chosen: status stays NO_BLUEPRINT and plan stays null.
            if (fileName.isEmpty()) return;
            Blueprint bp = BlueprintReader.readFile(fileName, blocks);
            if (bp == null) {
                status = READ_ERROR;
                clientName = fileName;
                return;
            }
            BlockPos anchor = worldPosition.offset(offX, offY, offZ);
            placed = bp.place(anchor, Rotation.values()[rotation], Mirror.values()[mirror]);
            name = bp.name();
        }
        clientName = name;
        List<Blueprint.Entry> ordered = new ArrayList<>(placed.size());
        for (Blueprint.Entry e : placed) {
            if (material(e.state()) == null) continue; // 空气、液体等无材料的格位
            if (!world.isInWorldBounds(e.pos())) continue;
            ordered.add(e);
        }
        // 自底向上、同层离机器近的先排。
        BlockPos c = worldPosition;
        // The last tie-break on the packed position makes the order total, so the same blueprint
        // and settings give the same index order each time; saved drone task indices depend on
        // that after reload.
        ordered.sort((a, b) -> {
            if (a.pos().getY() != b.pos().getY()) return Integer.compare(a.pos().getY(), b.pos().getY());
            int d = Long.compare(a.pos().distManhattan(c), b.pos().distManhattan(c));
            if (d != 0) return d;
            return Long.compare(a.pos().asLong(), b.pos().asLong());
        });
        // done and claimed below are parallel to this list; any index valid for one is valid for
        // all three.
        plan = List.copyOf(ordered);
        done = new boolean[plan.size()];
        claimed = new boolean[plan.size()];
        cursor = 0;
        this.placed = 0;
        obstructed = 0;
        doneCount = 0;
        // 越界检查（机器承载范围）—— 超了整包不跑，算出来的包围盒同时给渲染框。
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        boolean far = false;
        for (Blueprint.Entry e : plan) {
            BlockPos p = e.pos();
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
            // Per-axis distance from the machine: a machine at x 0 and one entry at x 65 is enough
            // to mark the whole plan TOO_FAR.
            far |= Math.abs(p.getX() - c.getX()) > RANGE || Math.abs(p.getY() - c.getY()) > RANGE
                    || Math.abs(p.getZ() - c.getZ()) > RANGE;
        }
        if (!plan.isEmpty()) {
            // The max corner gets +1 so the box covers the whole last block rather than its
            // corner.
            bounds = new AABB(minX, minY, minZ, maxX + 1D, maxY + 1D, maxZ + 1D);
        }
        // An empty plan (nothing with material in bounds) counts as already DONE.
        status = far ? TOO_FAR : (plan.isEmpty() ? DONE : READY);
    }

    /**
     * Clears every claim and task. Drones in flight carrying cargo with a known source head back
     * to return it; other flying drones head to their dock. Docked and already-returning drones
     * are left alone.
     */
    private void stop() {
        running = false;
        if (plan != null) Arrays.fill(claimed, false);
        for (int i = 0; i < DRONES; i++) {
            Agent a = agents[i];
            a.tasks = new int[0];
            a.taskIndex = 0;
            if (a.phase != Agent.DOCKED && a.phase != Agent.RETURNING) {
                // 带着货的蜂先飞回货源放回材料
                if (!a.cargo.isEmpty() && a.source != null) {
                    leg(a, Agent.RETURNING, approach(a.source));
                } else {
                    leg(a, Agent.TO_DOCK, dock(i));
                }
            }
        }
        if (status == RUNNING) status = PAUSED;
        // Open replicator orders are forgotten here; only the display record is cleared.
        replicating.clear();
    }

    // ===== 每 tick =====

    @Override
    protected void tickProduction() {
        // Order each tick: rebuild after a load, end any finished legs, check for completion, then
        // send at most one client update.
        if (!(level instanceof ServerLevel world)) return;
        if (reloadPlan) {
            reloadPlan = false;
            boolean was = running;
            rebuild();
            // Running resumes after a reload only if it was saved as running and the rebuilt plan
            // is still valid and within range.
            running = was && plan != null && status != TOO_FAR;
            if (running) status = RUNNING;
            // rebuild 清空了占位表：把存档里蜂手上的任务重新标为已占，免得重复派
            for (Agent a : agents) {
                boolean valid = plan != null;
                // Saved indices are range-checked against the new arrays because the blueprint
                // source may have changed while unloaded.
                for (int t : a.tasks) valid &= t >= 0 && t < claimed.length;
                if (!valid) {
                    a.tasks = new int[0];
                    a.taskIndex = 0;
                    continue;
                }
                for (int t : a.tasks) claimed[t] = true;
            }
        }
        long now = world.getGameTime();
        for (int i = 0; i < DRONES; i++) {
            Agent a = agents[i];
            // Legs whose time is up are handled in order 0..3; since all drones share claimed, a
            // lower-numbered drone gets first pick in a tick.
            if (now >= a.legStart + a.legTicks) arrive(world, i, a, now);
        }
        if (running && plan != null) {
            while (cursor < done.length && done[cursor]) cursor++;
            boolean busy = false;
            for (Agent a : agents) busy |= a.taskIndex < a.tasks.length;
            // Finished only when every slot is done and no drone still holds a task; slots marked
            // done as obstructed count too.
            if (cursor >= done.length && !busy) {
                running = false;
                status = DONE;
                world.playSound(null, worldPosition, com.beldaria.singularity_iteration.common.registry.mio_icif_sounds.ARMORY_COMPLETE.get(),
                        net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                markSync();
            }
        }
        // Even ticks only, so updates go out at most every other tick.
        if (syncDirty && now % 2 == 0) {
            syncDirty = false;
            // Flag 2 is Block.UPDATE_CLIENTS, used here only to push the update tag to watching
            // clients.
            world.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    private void arrive(ServerLevel world, int i, Agent a, long now) {
        switch (a.phase) {
            case Agent.TO_SOURCE -> fetch(world, i, a);
            case Agent.PLACING -> placeNext(world, i, a, now);
            case Agent.RETURNING -> {
                if (!a.cargo.isEmpty()) {
                    // Leftover cargo goes first to the interface it came from, then to the nearest
                    // cached interface, and whatever still fits nowhere drops at the leg's end
                    // point.
                    ItemStack rest = a.source != null
                            && world.getBlockEntity(a.source) instanceof MaterialInterfaceBlockEntity mi
                            ? mi.insert(a.cargo) : a.cargo;
                    if (!rest.isEmpty() && !interfaces.isEmpty()
                            && world.getBlockEntity(interfaces.get(0)) instanceof MaterialInterfaceBlockEntity near) {
                        rest = near.insert(rest);
                    }
                    if (!rest.isEmpty()) Containers.dropItemStack(world, a.to.x, a.to.y, a.to.z, rest);
                    a.cargo = ItemStack.EMPTY;
                }
                // After unloading the drone tries a new batch straight away and only flies home
                // when nothing can be claimed.
                if (!claim(world, i, a)) leg(a, Agent.TO_DOCK, dock(i));
            }
            case Agent.TO_DOCK -> {
                a.phase = Agent.DOCKED;
                if (running) claim(world, i, a);
            }
            default -> { // DOCKED
                // now % 10 == i staggers idle docked drones: drone 2 tries at ticks 2, 12, 22…,
                // spreading the claim scans over ticks.
                if (running && now % 10 == i) claim(world, i, a);
            }
        }
    }

    /** 从游标往后扫一段占位，取一批要放的；缺货的材料在冷却内跳过。 */
    private boolean claim(ServerLevel world, int i, Agent a) {
        // Two passes. The first walks from cursor, marking slots done when the world already
        // matches or holds a non-replaceable block, and stops at the first slot whose material is
        // not cooling down. The second adds later same-material slots near it. It returns true
        // only when the drone was sent off.
        if (!running || plan == null) return false;
        long now = world.getGameTime();
        int first = -1;
        Item item = null;
        int scanned = 0;
        for (int t = cursor; t < plan.size() && scanned < SCAN_WINDOW; t++, scanned++) {
            if (done[t] || claimed[t]) continue;
            Blueprint.Entry e = plan.get(t);
            if (!world.isLoaded(e.pos())) continue; // 等区块来
            BlockState here = world.getBlockState(e.pos());
            BlockState target = target(e.state());
            // Whole-state equality: a block of the right type in another orientation is still
            // replaced when replaceable, or counted as obstructed when not.
            if (here.equals(target)) {
                markDone(t);
                continue;
            }
            if (!here.canBeReplaced()) {
                markDone(t);
                obstructed++;
                continue;
            }
            Item m = material(target);
            if (m != null && m != Items.AIR && missingUntil.getOrDefault(m, 0L) > now) continue; // 冷却中
            first = t;
            item = m;
            break;
        }
        if (first < 0) return false;
        // 同种材料的邻近占位一起带上（省往返）。
        List<Integer> batch = new ArrayList<>();
        batch.add(first);
        // need sums per-slot amounts, so a double slab adds 2; it sizes the extraction and the
        // shortage record.
        int need = amount(target(plan.get(first).state()));
        BlockPos origin = plan.get(first).pos();
        for (int t = first + 1; t < plan.size() && batch.size() < BATCH && t - first < SCAN_WINDOW; t++) {
            if (done[t] || claimed[t]) continue;
            BlockState target = target(plan.get(t).state());
            if (material(target) != item) continue;
            // Manhattan 12 keeps a batch local so one load of cargo serves nearby slots without
            // long hops.
            if (plan.get(t).pos().distManhattan(origin) > 12) continue;
            batch.add(t);
            need += amount(target);
        }
        for (int t : batch) claimed[t] = true;
        a.tasks = batch.stream().mapToInt(Integer::intValue).toArray();
        a.taskIndex = 0;
        if (item == null || item == Items.AIR) {
            // 不耗材料的占位：直接飞去放置位
            leg(a, Agent.PLACING, approach(plan.get(a.tasks[0]).pos()));
            return true;
        }
        BlockPos source = findSource(world, item);
        if (source == null) {
            // Claims are released before ordering so the slots go back to the pool; the drone
            // stays where it is and returns false to its caller.
            release(a);
            // 接口都没货：尝试向复制机下单
            if (orderFromReplicator(world, item, first)) {
                missingUntil.put(item, now + 40); // 已下单：短冷却后再来取
                markSync();
                return false;
            }
            // The entry holds the current shortage, replaced on each failed attempt. It is only
            // removed when a fetch succeeds or an order is placed.
            missing.put(item, need);
            // A 100-tick cooldown, longer than the 40 ticks after a successful order, limits
            // repeated scans for an item no source has.
            missingUntil.put(item, now + 100);
            markSync();
            return false;
        }
        a.source = source;
        leg(a, Agent.TO_SOURCE, approach(source));
        return true;
    }

    /**
     * Runs when a drone reaches its source. need is recomputed over all of the drone's tasks. On
     * failure the shortage is recorded, the tasks are released and a new claim is tried; on
     * success the cargo is taken and the drone heads to its first target.
     */
    private void fetch(ServerLevel world, int i, Agent a) {
        if (a.tasks.length == 0 || plan == null) {
            leg(a, Agent.TO_DOCK, dock(i));
            return;
        }
        Item item = material(target(plan.get(a.tasks[0]).state()));
        int need = 0;
        for (int t : a.tasks) need += amount(target(plan.get(t).state()));
        // A null material or a source that is no longer one of the two known kinds leaves got
        // empty, which takes the failure path.
        BlockEntity sourceEntity = a.source != null && item != null ? world.getBlockEntity(a.source) : null;
        ItemStack got;
        if (sourceEntity instanceof MaterialInterfaceBlockEntity mi) {
            got = mi.extract(item, need);
        } else if (sourceEntity instanceof mio_icif_replicator_elc rep) {
            got = rep.takeOutput(item, need); // 直接从复制机输出格取货
        } else {
            got = ItemStack.EMPTY;
        }
        if (got.isEmpty()) { // 取不到货：记缺料、放下任务
            release(a);
            if (item != null) {
                missing.put(item, need);
                missingUntil.put(item, world.getGameTime() + 100);
            }
            markSync();
            if (!claim(world, i, a)) leg(a, Agent.TO_DOCK, dock(i));
            return;
        }
        // A successful fetch clears this item's shortage; markSync runs only when an entry was
        // actually removed.
        if (item != null && missing.remove(item) != null) markSync();
        // 复制机上该物品的订单做完了就清掉记录
        if (item != null && sourceEntity instanceof mio_icif_replicator_elc rep
                && rep.orderLeft(item) == 0 && replicating.remove(item) != null) markSync();
        a.cargo = got;
        leg(a, Agent.PLACING, approach(plan.get(a.tasks[0]).pos()));
    }

    /**
     * Handles one task per arrival. A slot already matching, obstructed, refused by mayPlace or
     * placed becomes done; lack of cargo frees the slot for a later drone; lack of energy makes
     * the drone hover without advancing taskIndex.
     */
    private void placeNext(ServerLevel world, int i, Agent a, long now) {
        if (plan == null || a.taskIndex >= a.tasks.length) {
            afterBatch(world, i, a);
            return;
        }
        int t = a.tasks[a.taskIndex];
        Blueprint.Entry e = plan.get(t);
        BlockState target = target(e.state());
        BlockState here = world.getBlockState(e.pos());
        boolean finished = true;
        if (!here.equals(target)) {
            if (!here.canBeReplaced()) {
                obstructed++;
            } else {
                Item m = material(target);
                int cost = m == null || m == Items.AIR ? 0 : amount(target);
                if (cost > 0 && (!a.cargo.is(m) || a.cargo.getCount() < cost)) {
                    // 货不够：让出占位，留待之后重新派
                    claimed[t] = false;
                    finished = false;
                } else if (apiGetStoredEnergy() < EU_PER_BLOCK) {
                    // 电量不足：原地悬停 10 tick 后重试
                    a.from = a.to;
                    a.legStart = now;
                    a.legTicks = 10;
                    return;
                } else if (mayPlace(world, e.pos(), target)) {
                    apiConsumeEnergy(EU_PER_BLOCK);
                    if (cost > 0) a.cargo.shrink(cost);
                    // flags() gives two-part blocks lighter update flags; each half has its own
                    // plan entry, and the second half costs no material.
                    world.setBlock(e.pos(), target, flags(target));
                    net.minecraft.world.level.block.SoundType sound =
                            target.getSoundType(world, e.pos(), null);
                    world.playSound(null, e.pos(), sound.getPlaceSound(),
                            net.minecraft.sounds.SoundSource.BLOCKS,
                            (sound.getVolume() + 1) / 2, sound.getPitch() * 0.8f);
                    world.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                            e.pos().getX() + 0.5, e.pos().getY() + 0.8, e.pos().getZ() + 0.5,
                            4, 0.25, 0.1, 0.25, 0.02);
                    placed++;
                } else {
                    obstructed++; // 保护区/插件拦 FakePlayer：记障碍，这块不再碰
                }
            }
        }
        if (finished) markDone(t);
        // A finished slot drops its claim; an unfinished one keeps the value the cargo branch
        // already set to false.
        claimed[t] = !finished && claimed[t];
        a.taskIndex++;
        markSync();
        if (a.taskIndex < a.tasks.length) {
            leg(a, Agent.PLACING, approach(plan.get(a.tasks[a.taskIndex]).pos()));
        } else {
            afterBatch(world, i, a);
        }
    }

    /**
     * Clears the finished batch, returns leftover cargo when possible, drops it at the leg end
     * otherwise, and then tries to claim more work before flying home.
     */
    private void afterBatch(ServerLevel world, int i, Agent a) {
        a.tasks = new int[0];
        a.taskIndex = 0;
        // 货源是复制机时，余货改送最近的材料接口
        if (!a.cargo.isEmpty() && a.source != null
                && world.getBlockEntity(a.source) instanceof mio_icif_replicator_elc) {
            // Replicators are not return targets: leftover from one is sent to the nearest cached
            // interface, or dropped when none is cached.
            a.source = interfaces.isEmpty() ? null : interfaces.get(0);
        }
        if (!a.cargo.isEmpty() && a.source != null) {
            leg(a, Agent.RETURNING, approach(a.source));
            return;
        }
        if (!a.cargo.isEmpty()) { // 无处可回：就地掉落
            Containers.dropItemStack(world, a.to.x, a.to.y, a.to.z, a.cargo);
            a.cargo = ItemStack.EMPTY;
        }
        if (!claim(world, i, a)) leg(a, Agent.TO_DOCK, dock(i));
    }

    /**
     * Bounds-checked because a drone may hold indices from a plan that has since been rebuilt with
     * a different size.
     */
    private void release(Agent a) {
        for (int t : a.tasks) {
            if (t >= 0 && t < claimed.length) claimed[t] = false;
        }
        a.tasks = new int[0];
        a.taskIndex = 0;
    }

    private void leg(Agent a, int phase, Vec3 to) {
        // The new leg starts from the drone's interpolated position, so a drone redirected
        // mid-flight continues from where it is drawn.
        Vec3 from = level == null ? to : a.position(level.getGameTime());
        a.phase = phase;
        a.from = from;
        a.to = to;
        a.legStart = level == null ? 0 : level.getGameTime();
        // A 3-block hop gives ceil(3.75) = 4 ticks; anything shorter is raised to the 4-tick
        // floor.
        a.legTicks = Math.max(4, (int) Math.ceil(from.distanceTo(to) / SPEED));
        markSync();
    }

    /** 目标格中心上方 0.95 格处。 */
    private static Vec3 approach(BlockPos pos) {
        // Drones hover 0.95 above the target block's centre while working there.
        return Vec3.atCenterOf(pos).add(0, 0.95, 0);
    }

    /**
     * Flags both the client update (sent in tickProduction) and the save.
     */
    private void markSync() {
        syncDirty = true;
        setChanged();
    }

    /**
     * The interface and replicator lists are cached and rescanned at most every 100 ticks. The
     * nearest interface holding the item is returned, then the nearest replicator output holding
     * it, else null.
     */
    private @Nullable BlockPos findSource(ServerLevel world, Item item) {
        long now = world.getGameTime();
        if (now - interfacesScanned > 100) { // 每 100 tick 重扫一次周边
            interfacesScanned = now;
            List<BlockPos> found = new ArrayList<>();
            int r = INTERFACE_RANGE;
            // >> 4 converts block coordinates to chunk coordinates; a machine at x 100 with r 16
            // scans chunk columns 5 through 7.
            for (int cx = (worldPosition.getX() - r) >> 4; cx <= (worldPosition.getX() + r) >> 4; cx++) {
                for (int cz = (worldPosition.getZ() - r) >> 4; cz <= (worldPosition.getZ() + r) >> 4; cz++) {
                    // Unloaded chunks are skipped, not loaded, so interfaces there are absent
                    // until a later rescan.
                    if (!world.hasChunk(cx, cz)) continue;
                    for (BlockEntity be : world.getChunk(cx, cz).getBlockEntities().values()) {
                        if (be instanceof MaterialInterfaceBlockEntity
                                && be.getBlockPos().closerThan(worldPosition, r + 0.5)) {
                            found.add(be.getBlockPos());
                        }
                    }
                }
            }
            found.sort(Comparator.comparingDouble(p -> p.distSqr(worldPosition)));
            interfaces = List.copyOf(found);
            // 复制机列表同时刷新（受配置开关与范围控制）
            replicators = supplyEnabled() ? scanReplicators(world) : List.of();
        }
        for (BlockPos p : interfaces) {
            if (world.getBlockEntity(p) instanceof MaterialInterfaceBlockEntity mi && mi.count(item) > 0) {
                return p;
            }
        }
        // 接口都没有时，再看复制机输出格
        for (BlockPos p : replicators) {
            if (world.getBlockEntity(p) instanceof mio_icif_replicator_elc rep && rep.outputCount(item) > 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * Server config switch; when off, findSource ignores replicators and orderFromReplicator
     * orders nothing.
     */
    private static boolean supplyEnabled() {
        return com.beldaria.singularity_iteration.common.Singularity_Iteration_Config.BUILDER_REPLICATOR_SUPPLY.get();
    }

    /**
     * Same chunk walk as the interface scan, but with a configured radius and for replicator block
     * entities, nearest first.
     */
    private List<BlockPos> scanReplicators(ServerLevel world) {
        int r = com.beldaria.singularity_iteration.common.Singularity_Iteration_Config.BUILDER_REPLICATOR_RANGE.get();
        List<BlockPos> found = new ArrayList<>();
        for (int cx = (worldPosition.getX() - r) >> 4; cx <= (worldPosition.getX() + r) >> 4; cx++) {
            for (int cz = (worldPosition.getZ() - r) >> 4; cz <= (worldPosition.getZ() + r) >> 4; cz++) {
                if (!world.hasChunk(cx, cz)) continue;
                for (BlockEntity be : world.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof mio_icif_replicator_elc
                            && be.getBlockPos().closerThan(worldPosition, r + 0.5)) {
                        found.add(be.getBlockPos());
                    }
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.distSqr(worldPosition))); // 近的先排
        return List.copyOf(found);
    }

    /**
     * 自动下单：接口没货时向近处复制机下单（凑齐后续同料占位的需求量，封顶 64 个）。
     *
     * @param from 当前占位，扫它往后的同料占位凑总量
     * @return 是否已有订单在生产
     */
    private boolean orderFromReplicator(ServerLevel world, Item item, int from) {
        // Orders only the shortfall: open counts what replicators already owe for this item, rest
        // is the remaining need capped at 64. Need 100 with 20 open orders 44.
        if (!supplyEnabled() || plan == null) return false;
        ItemStack want = new ItemStack(item);
        // 统计各复制机上该物品尚未完成的订单量
        int open = 0;
        for (BlockPos p : replicators) {
            if (world.getBlockEntity(p) instanceof mio_icif_replicator_elc rep) open += rep.orderLeft(item);
        }
        // 后续同料占位的剩余需求
        int rest = 0;
        // The loop stops once rest reaches 64, so its cost is bounded; a double slab can push it
        // to 65 before the clamp below.
        for (int t = from; t < plan.size() && rest < 64; t++) {
            if (done[t] || claimed[t]) continue;
            BlockState target = target(plan.get(t).state());
            if (material(target) == item) rest += amount(target);
        }
        rest = Math.min(64, rest); // 单次最多 64 个
        if (open >= rest && open > 0) { // 现有订单已够
            replicating.put(item, open);
            return true;
        }
        for (BlockPos p : replicators) // 近的先试
            if (world.getBlockEntity(p) instanceof mio_icif_replicator_elc rep
                    && rep.canTakeOrder(want) && rep.placeOrder(want, rest - open)) {
                replicating.put(item, rest);
                missing.remove(item);
                return true;
            }
        return false;
    }

    /** 以机主身份的假玩家先过原版出生点保护，再发放置事件交给领地类模组判定。 */
    private boolean mayPlace(ServerLevel world, BlockPos pos, BlockState state) {
        // With no owner set, a fixed name-based UUID and a generic name stand in, so the
        // permission checks still have a player to judge.
        com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(
                owner != null ? owner : UUID.nameUUIDFromBytes("mio_icif_builder".getBytes()),
                ownerName.isEmpty() ? "[Blueprint Builder]" : ownerName);
        net.neoforged.neoforge.common.util.FakePlayer fake =
                net.neoforged.neoforge.common.util.FakePlayerFactory.get(world, profile);
        if (world.getServer().isUnderSpawnProtection(world, pos, fake)) return false;
        net.neoforged.neoforge.common.util.BlockSnapshot snapshot =
                net.neoforged.neoforge.common.util.BlockSnapshot.create(world.dimension(), world, pos);
        net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event =
                new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(
                        snapshot, world.getBlockState(pos.below()), fake);
        // A cancelled event means some listener refused; placeNext then counts the slot as
        // obstructed.
        return !net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    // ===== 方块映射 =====

    /** 实际落点：去掉含水状态，按干放。 */
    static BlockState target(BlockState s) {
        // Used both when matching the world and when placing, so a waterlogged plan entry counts
        // as built once the dry state is there.
        return s.hasProperty(BlockStateProperties.WATERLOGGED)
                ? s.setValue(BlockStateProperties.WATERLOGGED, false) : s;
    }

    /** 该状态要消耗的材料物品；空气、液体或无对应物品返回 null，双格方块的另一半返回 Items.AIR。 */
    static @Nullable Item material(BlockState s) {
        // Null means "skip this slot": rebuild leaves such entries out of the plan.
        if (s.getBlock() instanceof LiquidBlock || s.isAir()) return null;
        if (s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return Items.AIR; // 上半不耗材料
        }
        if (s.hasProperty(BlockStateProperties.BED_PART)
                && s.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) {
            return Items.AIR;
        }
        // Blocks with no item form map to null as well, so they never enter the plan.
        Item item = s.getBlock().asItem();
        return item == Items.AIR ? null : item;
    }

    /** 要消耗的材料份数（双层台阶 2 份）。 */
    static int amount(BlockState s) {
        // Only a double slab costs 2; every other state costs 1, including blocks that use
        // Items.AIR as material, which placeNext treats as free.
        return s.hasProperty(BlockStateProperties.SLAB_TYPE)
                && s.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE ? 2 : 1;
    }

    /** 放置标志：双格方块（床/门）只同步客户端并跳过形状更新，不通知邻居；普通方块 UPDATE_ALL。 */
    static int flags(BlockState s) {
        // Two-part here means any state with a door-half or bed-part property, whichever half it
        // is.
        boolean twoPart = s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || s.hasProperty(BlockStateProperties.BED_PART);
        return twoPart ? Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE : Block.UPDATE_ALL;
    }

    /**
     * Drops every drone's cargo one block above the machine centre and empties all cargo slots.
     */
    void dropCargo(Level world) {
        for (Agent a : agents) {
            if (!a.cargo.isEmpty()) {
                Containers.dropItemStack(world, worldPosition.getX() + 0.5, worldPosition.getY() + 1,
                        worldPosition.getZ() + 0.5, a.cargo);
            }
            a.cargo = ItemStack.EMPTY;
        }
    }

    // ===== 槽位与工作契约 =====

    @Override
    public boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Slots other than the two known ones reject everything.
        if (slot == BATTERY_SLOT) return isBattery(stack);
        if (slot == SCHEMATIC_SLOT) return BlueprintReader.isCreateSchematic(stack);
        return false;
    }

    /**
     * Every side gets the same array, so sided access reaches only the battery slot.
     */
    private static final int[] BATTERY_ONLY = {BATTERY_SLOT};

    @Override
    protected int[] getSlotsForDirection(Direction side) {
        return BATTERY_ONLY;
    }

    @Override
    protected int getBatterySlot() {
        return BATTERY_SLOT;
    }

    @Override
    protected boolean canWork() {
        // Returning false keeps the parent's processing loop idle; doWork is empty for the same
        // reason.
        return false; // 不走父类的加工流程，工作全在 tickProduction
    }

    @Override
    protected void doWork() {
    }

    @Override
    public net.minecraft.network.chat.Component getDisplayName() {
        return net.minecraft.network.chat.Component.translatable("block.mio_icif.producer.block_blueprint_builder");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, net.minecraft.world.entity.player.Player player) {
        // An empty file list is filled before the menu opens, and markSync pushes the names to the
        // client.
        if (files.isEmpty()) refreshFiles();
        markSync();
        return new BlueprintBuilderMenu(containerId, inventory, this, data);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BlueprintBuilderBlockEntity be) {
        // Delegates to the parent tick, which calls tickProduction.
        AbstractProcessingMachineBlockEntity.tick(level, pos, state, be);
    }

    // ===== 持久化 =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // plan, done and claimed are not stored; drones are stored with plan indices, and the plan
        // is rebuilt after load through reloadPlan.
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("BuilderOwner", owner);
        tag.putString("BuilderOwnerName", ownerName);
        tag.putString("BuilderFile", fileName);
        tag.putInt("BuilderFileIndex", fileIndex);
        tag.putInt("BuilderRotation", rotation);
        tag.putInt("BuilderMirror", mirror);
        tag.putIntArray("BuilderOffset", new int[]{offX, offY, offZ});
        tag.putBoolean("BuilderCreate", useCreate);
        tag.putBoolean("BuilderRunning", running);
        tag.putBoolean("BuilderPreview", preview);
        ListTag list = new ListTag();
        for (Agent a : agents) list.add(a.save(registries));
        tag.put("BuilderDrones", list);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("BuilderOwner") ? tag.getUUID("BuilderOwner") : null;
        ownerName = tag.getString("BuilderOwnerName");
        fileName = tag.getString("BuilderFile");
        fileIndex = tag.getInt("BuilderFileIndex");
        // floorMod keeps out-of-range saved values valid indices into Rotation and Mirror.
        rotation = Math.floorMod(tag.getInt("BuilderRotation"), 4);
        mirror = Math.floorMod(tag.getInt("BuilderMirror"), 3);
        int[] off = tag.getIntArray("BuilderOffset");
        if (off.length == 3) {
            offX = clampOffset(off[0]);
            offY = clampOffset(off[1]);
            offZ = clampOffset(off[2]);
        }
        useCreate = tag.getBoolean("BuilderCreate");
        running = tag.getBoolean("BuilderRunning");
        // Preview defaults to on when the key is absent.
        preview = !tag.contains("BuilderPreview") || tag.getBoolean("BuilderPreview");
        ListTag list = tag.getList("BuilderDrones", Tag.TAG_COMPOUND);
        for (int i = 0; i < DRONES; i++) {
            agents[i] = new Agent();
            if (i < list.size()) agents[i].load(list.getCompound(i), registries);
            // A target of exactly zero marks a drone with no saved leg, which is placed back at
            // its dock.
            if (agents[i].to.equals(Vec3.ZERO)) agents[i].from = agents[i].to = dock(i);
        }
        // A rebuild is needed whenever a blueprint source was chosen; it runs on the first server
        // tick.
        reloadPlan = useCreate || !fileName.isEmpty();
    }

    // ===== 客户端同步 =====

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries only what rendering and the screen need. Cargo goes as an item id string, Work
        // only for a drone currently placing, file names up to 64, and missing and replicating as
        // the top 4 "id=count" entries by count.
        CompoundTag tag = new CompoundTag();
        ListTag drones = new ListTag();
        for (Agent a : agents) {
            CompoundTag t = new CompoundTag();
            t.putInt("Phase", a.phase);
            putVec(t, "From", a.from);
            putVec(t, "To", a.to);
            t.putLong("LegStart", a.legStart);
            t.putInt("LegTicks", a.legTicks);
            if (!a.cargo.isEmpty()) {
                t.putString("Cargo", BuiltInRegistries.ITEM.getKey(a.cargo.getItem()).toString());
            }
            if (plan != null && a.phase == Agent.PLACING && a.taskIndex < a.tasks.length) {
                t.putLong("Work", plan.get(a.tasks[a.taskIndex]).pos().asLong());
            }
            drones.add(t);
        }
        tag.put("Drones", drones);
        if (bounds != null) {
            // Bounds come from whole block coordinates, so the int casts lose nothing.
            tag.putIntArray("Bounds", new int[]{(int) bounds.minX, (int) bounds.minY, (int) bounds.minZ,
                    (int) bounds.maxX, (int) bounds.maxY, (int) bounds.maxZ});
        }
        tag.putBoolean("Preview", preview);
        tag.putBoolean("Running", running);
        tag.putString("Name", clientName);
        ListTag names = new ListTag();
        for (int i = 0; i < files.size() && i < 64; i++) names.add(StringTag.valueOf(files.get(i)));
        tag.put("Files", names);
        ListTag miss = new ListTag();
        missing.entrySet().stream()
                .sorted((x, y) -> Integer.compare(y.getValue(), x.getValue()))
                .limit(4)
                .forEach(en -> miss.add(StringTag.valueOf(
                        BuiltInRegistries.ITEM.getKey(en.getKey()) + "=" + en.getValue())));
        tag.put("Missing", miss);
        ListTag uu = new ListTag();
        replicating.entrySet().stream()
                .sorted((x, y) -> Integer.compare(y.getValue(), x.getValue()))
                .limit(4)
                .forEach(en -> uu.add(StringTag.valueOf(
                        BuiltInRegistries.ITEM.getKey(en.getKey()) + "=" + en.getValue())));
        tag.put("Replicating", uu);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // The initial chunk tag and later data packets share one reader.
        readClient(tag);
    }

    @Override
    public void onDataPacket(net.minecraft.network.Connection connection,
                             net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        readClient(packet.getTag());
    }

    @Override
    public net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket getUpdatePacket() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    // 渲染端逐帧读取。
    public int droneCount() {
        // Render-side accessors read the Agent fields readClient overwrote, plus the cargo and
        // work arrays below.
        return DRONES;
    }

    public boolean droneDocked(int i) {
        return agents[i].phase == Agent.DOCKED;
    }

    public Vec3 dronePosition(int i, double time) {
        return agents[i].position(time);
    }

    public Vec3 droneHeading(int i) {
        return agents[i].to.subtract(agents[i].from);
    }

    public String droneCargo(int i) {
        return clientCargo.get(i);
    }

    public @Nullable BlockPos droneWork(int i) {
        // Long.MIN_VALUE marks "no work position", since the tag omits Work then.
        return clientWork[i] == Long.MIN_VALUE ? null : BlockPos.of(clientWork[i]);
    }

    /** 距当前航段结束还剩多少 tick。 */
    public double droneArrivalIn(int i, double time) {
        // Negative once the leg has ended, for example for a docked drone.
        return agents[i].legStart + agents[i].legTicks - time;
    }

    // 客户端视图：各蜂所带货物与施工位置
    final List<String> clientCargo = new ArrayList<>(java.util.Collections.nCopies(DRONES, ""));
    /**
     * Client-only views filled by readClient: the cargo item id string and packed work position
     * for each drone.
     */
    final long[] clientWork = new long[DRONES];

    /**
     * Overwrites leg fields only for drones present in the tag; absent Bounds clears the box, and
     * absent Preview or Running read as false.
     */
    private void readClient(CompoundTag tag) {
        ListTag drones = tag.getList("Drones", Tag.TAG_COMPOUND);
        for (int i = 0; i < DRONES && i < drones.size(); i++) {
            CompoundTag t = drones.getCompound(i);
            Agent a = agents[i];
            a.phase = t.getInt("Phase");
            a.from = getVec(t, "From");
            a.to = getVec(t, "To");
            a.legStart = t.getLong("LegStart");
            a.legTicks = Math.max(1, t.getInt("LegTicks"));
            clientCargo.set(i, t.getString("Cargo"));
            clientWork[i] = t.contains("Work") ? t.getLong("Work") : Long.MIN_VALUE;
        }
        int[] b = tag.getIntArray("Bounds");
        bounds = b.length == 6 ? new AABB(b[0], b[1], b[2], b[3], b[4], b[5]) : null;
        preview = tag.getBoolean("Preview");
        running = tag.getBoolean("Running");
        clientName = tag.getString("Name");
        List<String> f = new ArrayList<>();
        ListTag names = tag.getList("Files", Tag.TAG_STRING);
        for (int i = 0; i < names.size(); i++) f.add(names.getString(i));
        files = List.copyOf(f);
        List<String> m = new ArrayList<>();
        ListTag miss = tag.getList("Missing", Tag.TAG_STRING);
        for (int i = 0; i < miss.size(); i++) m.add(miss.getString(i));
        clientMissing = List.copyOf(m);
        List<String> u = new ArrayList<>();
        ListTag uu = tag.getList("Replicating", Tag.TAG_STRING);
        for (int i = 0; i < uu.size(); i++) u.add(uu.getString(i));
        clientReplicating = List.copyOf(u);
    }
}
