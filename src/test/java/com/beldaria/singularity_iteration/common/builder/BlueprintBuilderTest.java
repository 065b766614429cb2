/*
 * Runs the blueprint builder end to end on a server with its client. Schematic files written into
 * a temporary game folder are listed, loaded, rotated, mirrored and offset. Drones then build from
 * a material interface, a chest beside it, or a replicator, while the tests check energy,
 * obstruction and shortfall counts. Each test writes its files first, then calls boot, which
 * starts the server, places the builder with a wire-fed creative generator and opens its screen;
 * act sends one screen action and ticks once. Tags are encoded by hand into the gzipped binary
 * form that structure files use.
 */
package com.beldaria.singularity_iteration.common.builder;

import static com.beldaria.singularity_iteration.common.builder.BlueprintBuilderBlockEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.block.environment.fluid.mio_icif_fluids;
import com.beldaria.singularity_iteration.common.blockentity.producer.mio_icif_replicator_elc;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;
import com.simibubi.create.AllDataComponents;

import com.beldaria.singularity_iteration.common.client.builder.BlueprintBuilderRenderer;
import com.beldaria.singularity_iteration.common.client.builder.BlueprintBuilderScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.network.PacketDistributor;

class BlueprintBuilderTest {
    private static final BlockPos BUILDER = new BlockPos(0, 64, 0);

    @TempDir
    Path game;
    /**
     * Set by boot; stop relies on boot having run.
     */
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void start() {
        // Points the mod's game folder at the temp dir, so schematics/ resolves inside it. The
        // property is cleared in stop, so each test gets its own folder.
        System.setProperty("mio_icif.gameDir", game.toString());
        ModLoader.load(Dist.CLIENT); // the registries, for the test's files
    }

    @AfterEach
    void stop() {
        server.stopServer();
        System.clearProperty("mio_icif.gameDir");
    }

    private void boot(Path... packs) {
        // Extra data packs, such as the replicator test's recipes, go to the server as it starts.
        server = TestGame.start(packs);
        player = TestGame.join(server, "Architect");
        player.setPos(0.5, 64, 5.5);
        level = server.overworld();
        // The builder sits at the origin. Copper wire at z -1 and -2 carries EU from the creative
        // generator at z -3, and one test cuts the power by removing the first wire.
        PlayerActions.place(player, BUILDER, BuilderRegistry.BUILDER_ITEM.get(), 0);
        TestGame.place(server, BUILDER.offset(0, 0, -1), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, BUILDER.offset(0, 0, -2), mio_icif_blocks.COPPER_WIRE.get());
        TestGame.place(server, BUILDER.offset(0, 0, -3), mio_icif_blocks.CREATIVE_GENERATOR.get());
        // Opening the screen here gives act and menu an open container menu to work with.
        TestGame.use(player, BUILDER);
    }

    private BlueprintBuilderBlockEntity builder() {
        return (BlueprintBuilderBlockEntity) level.getBlockEntity(BUILDER);
    }

    private BlueprintBuilderMenu menu() {
        // Read from the client player, so it holds what the server last synced; the cast works
        // only while the builder's screen is open.
        return (BlueprintBuilderMenu) Minecraft.getInstance().player.containerMenu;
    }

    /** The screen's button: the action packet for the open menu. */
    private void act(int action, int index) {
        PacketDistributor.sendToServer(new BuilderActionPacket(menu().containerId, action, index));
        // One tick lets the server handle the packet and sync the menu before the caller asserts.
        TestGame.tick(server, 1);
    }

    private static String id(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    private static CompoundTag state(Block block) {
        // It has a Name but no Properties, so the palette entry is the block's default state.
        CompoundTag t = new CompoundTag();
        t.putString("Name", id(block));
        return t;
    }

    /**
     * Builds a list of int tags, not an int array tag, by putting each value into a throwaway
     * compound and taking the tag back out. Structure files store pos and size in this form.
     */
    private static ListTag ints(int... v) {
        ListTag l = new ListTag();
        for (int i : v) {
            CompoundTag c = new CompoundTag();
            c.putInt("v", i);
            l.add(c.get("v"));
        }
        return l;
    }

    /** A structure-block file: palette, then (palette index, x, y, z) per block. */
    private void nbt(String name, List<Block> palette, int[][] blocks) throws IOException {
        CompoundTag root = new CompoundTag();
        ListTag p = new ListTag();
        palette.forEach(b -> p.add(state(b)));
        root.put("palette", p);
        ListTag list = new ListTag();
        for (int[] b : blocks) {
            CompoundTag e = new CompoundTag();
            e.putInt("state", b[0]);
            e.put("pos", ints(b[1], b[2], b[3]));
            list.add(e);
        }
        root.put("blocks", list);
        // Size is fixed at 1,1,1 whatever the blocks span. The bounds the tests expect, such as
        // two blocks wide, follow the block positions instead.
        root.put("size", ints(1, 1, 1));
        // The name may contain subfolders, as in uploaded/Architect/house.nbt; write creates them.
        write(game.resolve("schematics").resolve(name), root);
    }

    private static void write(Path file, CompoundTag root) throws IOException {
        Files.createDirectories(file.getParent());
        // Writes the root's type byte, an empty name in modified UTF-8, then the payload, all
        // gzipped.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            payload(out, root);
        }
    }

    private static void payload(DataOutputStream out, Tag tag) throws IOException {
        // Each compound entry is written as its type byte, its key and its payload, and TAG_END
        // closes the compound.
        if (tag instanceof CompoundTag c) {
            for (String k : c.getAllKeys()) {
                out.writeByte(c.get(k).getId());
                out.writeUTF(k);
                payload(out, c.get(k));
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag l) {
            // The element type comes before the count; an empty list reports TAG_END as its
            // element type.
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) payload(out, t);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value());
        } else if (tag instanceof LongArrayTag a) {
            out.writeInt(a.getAsLongArray().length);
            for (long v : a.getAsLongArray()) out.writeLong(v);
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.getAsIntArray().length);
            for (int v : a.getAsIntArray()) out.writeInt(v);
        } else {
            // Any other tag is taken as numeric and written as a 4-byte int. That matches the only
            // numeric tags these helpers create, which are ints.
            out.writeInt(((NumericTag) tag).getAsNumber().intValue());
        }
    }

    private static Block bronze() {
        return mio_icif_blocks.BRONZE_BLOCK.get();
    }

    private static Block glass() {
        return mio_icif_blocks.ALLOY_GLASS.get();
    }

    /**
     * Prints the min corner, then the max corner, where max is one past the last block. For
     * example, bronze at x 1..2, y 64..65, z 1 prints as 1,64,1 3,66,2.
     */
    private static String bounds(BlueprintBuilderBlockEntity be) {
        var b = be.bounds();
        return (int) b.minX + "," + (int) b.minY + "," + (int) b.minZ + " " + (int) b.maxX + "," + (int) b.maxY + "," + (int) b.maxZ;
    }

    @Test
    void anNbtSchematicIsListedLoadedRotatedAndOffset_airAndLiquidsDropped_tooFarPast64() throws IOException {
        // bronze at (0,0,0) and (1,0,0), glass above the first, air above the second, water in front
        nbt("house.nbt", List.of(bronze(), glass(), Blocks.AIR, Blocks.WATER),
                new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {1, 0, 1, 0}, {2, 1, 1, 0}, {3, 0, 0, 1}});
        // The second bronze sits 70 along x. With the default +1 offset it lands 71 past the
        // builder, beyond the 64 limit.
        nbt("far.nbt", List.of(bronze()), new int[][] {{0, 0, 0, 0}, {0, 70, 0, 0}});
        boot();
        // The list comes back as far.nbt, then house.nbt, so a load with the selection at its
        // start picks far.nbt.
        act(A_REFRESH, 0);
        assertEquals(List.of("far.nbt", "house.nbt"), builder().files());

        act(A_LOAD, 0);
        assertEquals(TOO_FAR, menu().status(), "a block 71 past the machine");
        act(A_START, 0);
        assertEquals(TOO_FAR, menu().status(), "too far does not start");

        // Moves the selection to house.nbt before loading again.
        act(A_FILE_NEXT, 0);
        act(A_LOAD, 0);
        assertEquals(READY, menu().status());
        // Of the five entries, the air and the water are left out, leaving two bronze and one
        // glass.
        assertEquals(3, menu().total(), "air and water dropped");
        assertEquals("1,64,1 3,66,2", bounds(builder()), "pinned at the default offset +1,0,+1");
        act(A_ROTATE, 0);
        assertEquals(1, menu().rotation());
        assertEquals("2,64,1 3,66,3", bounds(builder()), "a quarter turn lays the row along z (the water, turned to x -1, pins the corner)");
        // Together the two steps move the plan one block along +x and one along +y, with z
        // unchanged. offset(0), the x offset, goes from its default 1 to 2.
        act(A_OFFSET, 1);
        act(A_OFFSET, 3);
        assertEquals(2, menu().offset(0));
        assertEquals("3,65,1 4,67,3", bounds(builder()));
    }

    @Test
    void aLitematicLoadsTheSamePlanAsItsNbtTwin() throws IOException {
        // The first test's house without the water: bronze at 0,0,0 and 1,0,0, glass above the
        // first, air above the second.
        nbt("house.nbt", List.of(bronze(), glass(), Blocks.AIR), new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {1, 0, 1, 0}, {2, 1, 1, 0}});
        CompoundTag region = new CompoundTag();
        CompoundTag pos = new CompoundTag();
        // The region spans x 4..5, y 0..1, z 5, away from the origin, while its nbt twin spans
        // 0..1. The equality below needs both plans to land in the same frame.
        pos.putInt("x", 5);
        pos.putInt("y", 0);
        pos.putInt("z", 5);
        CompoundTag size = new CompoundTag();
        size.putInt("x", -2); // a negative size reaches back from the position: x 4..5
        size.putInt("y", 2);
        size.putInt("z", 1);
        region.put("Position", pos);
        region.put("Size", size);
        // Palette index 0 is air, so the unused bits of the packed long read as air.
        ListTag palette = new ListTag();
        palette.add(state(Blocks.AIR));
        palette.add(state(bronze()));
        palette.add(state(glass()));
        region.put("BlockStatePalette", palette);
        // 2 bits each, x fastest then z then y: bronze, bronze, glass, air
        region.putLongArray("BlockStates", new long[] {1 | 1 << 2 | 2 << 4});
        // The packed value above is 1 + 4 + 32 = 37. Slots 0 and 1 hold palette 1 (bronze), slot 2
        // holds 2 (glass) and slot 3 holds 0 (air). With x 2 wide and z 1 deep, slots 0 and 1 form
        // the bottom row and slots 2 and 3 the row above.
        CompoundTag regions = new CompoundTag();
        regions.put("main", region);
        CompoundTag root = new CompoundTag();
        root.put("Regions", regions);
        write(game.resolve("schematics").resolve("house.litematic"), root);
        boot();

        // The reader resolves palette names through the level's block lookup.
        var blocks = level.holderLookup(Registries.BLOCK);
        var fromNbt = BlueprintReader.readFile("house.nbt", blocks);
        var fromLitematic = BlueprintReader.readFile("house.litematic", blocks);
        assertEquals(3, fromNbt.entries().size());
        // Compared as sets, so the two readers may list entries in different orders.
        assertEquals(new HashSet<>(fromNbt.entries()), new HashSet<>(fromLitematic.entries()));
        assertEquals(null, BlueprintReader.readFile("../house.nbt", blocks), "no way out of the folder");
    }

    @Test
    void dronesBuildFromTheInterfaceAndTheChestBesideIt_payingPerBlock_listingTheShortfallOnce() throws IOException {
        // a row: bronze x0..2, glass x3; mirrored front-back the glass comes first
        nbt("row.nbt", List.of(bronze(), glass()), new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 2, 0, 0}, {1, 3, 0, 0}});
        boot();
        // The interface sits two blocks west of the builder and the barrel one further west. Each
        // holds one bronze: two in all, for three bronze targets.
        BlockPos iface = new BlockPos(-2, 64, 0);
        TestGame.place(server, iface, BuilderRegistry.MATERIAL_INTERFACE.get());
        TestGame.place(server, iface.offset(-1, 0, 0), Blocks.BARREL);
        ((MaterialInterfaceBlockEntity) level.getBlockEntity(iface)).container().setItem(0, new ItemStack(bronze(), 1));
        ((BarrelBlockEntity) level.getBlockEntity(iface.offset(-1, 0, 0))).setItem(4, new ItemStack(bronze(), 1));
        // x 4 is where the mirrored row puts its last bronze, so one target is blocked.
        TestGame.place(server, new BlockPos(4, 64, 1), Blocks.STONE); // an occupied slot
        // Twenty ticks with the generator attached charge the buffer. Removing the first wire then
        // freezes it, so any later drop is exactly what placing cost.
        TestGame.tick(server, 20);
        level.setBlock(BUILDER.offset(0, 0, -1), Blocks.AIR.defaultBlockState(), 3); // cut the power
        long eu = builder().apiGetStoredEnergy();

        act(A_LOAD, 0);
        // After two mirror presses the row runs reversed along x: glass at x 1 and bronze at x 2
        // to 4, as the checks below find.
        act(A_MIRROR, 0);
        act(A_MIRROR, 0);
        // A second start while running pauses the builder, so the status reads PAUSED.
        act(A_START, 0);
        act(A_START, 0);
        assertEquals(PAUSED, menu().status());
        TestGame.tick(server, 200);
        assertEquals(Blocks.AIR, level.getBlockState(new BlockPos(2, 64, 1)).getBlock(), "paused: nothing placed");
        // A third start resumes from the pause.
        act(A_START, 0);
        TestGame.tick(server, 700);

        assertEquals(bronze(), level.getBlockState(new BlockPos(2, 64, 1)).getBlock());
        assertEquals(bronze(), level.getBlockState(new BlockPos(3, 64, 1)).getBlock());
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(4, 64, 1)).getBlock());
        assertEquals(Blocks.AIR, level.getBlockState(new BlockPos(1, 64, 1)).getBlock(), "no glass anywhere");
        // Only the two placed blocks are paid for; the blocked target and the missing glass cost
        // nothing.
        assertEquals(eu - 2 * EU_PER_BLOCK, builder().apiGetStoredEnergy());
        assertEquals(1, menu().obstructed());
        assertEquals(2, menu().placed());
        assertEquals(List.of(BuiltInRegistries.ITEM.getKey(glass().asItem()) + "=1"), builder().missingNames());
        assertEquals(1, menu().missing(), "the shortfall, not a sum of retries");
        // Two bronze were placed from two in stock, so the barrel's bronze was used as well as
        // this one.
        assertTrue(((MaterialInterfaceBlockEntity) level.getBlockEntity(iface)).container().isEmpty());

        act(A_STOP, 0);
        assertEquals(PAUSED, menu().status());
    }

    @Test
    void aBuilderLoadedAfterItsFileShrankDropsTheTasksItsDronesHeld() throws IOException {
        // Twelve bronze in a row along x, with twelve bronze in the interface, so supply never
        // runs short.
        int[][] row = new int[12][];
        for (int x = 0; x < row.length; x++) row[x] = new int[] {0, x, 0, 0};
        nbt("row.nbt", List.of(bronze()), row);
        boot();
        BlockPos iface = new BlockPos(-2, 64, 0);
        TestGame.place(server, iface, BuilderRegistry.MATERIAL_INTERFACE.get());
        ((MaterialInterfaceBlockEntity) level.getBlockEntity(iface)).container().setItem(0, new ItemStack(bronze(), 12));
        act(A_LOAD, 0);
        act(A_START, 0);
        // The save is taken mid-build, and the assert checks that a drone then holds more than one
        // task.
        TestGame.tick(server, 30);
        CompoundTag saved = builder().saveWithFullMetadata(level.registryAccess());
        assertTrue(saved.getList("BuilderDrones", Tag.TAG_COMPOUND).stream()
                .anyMatch(d -> ((CompoundTag) d).getIntArray("Tasks").length > 1), "a drone holds a batch: " + saved);

        // The file shrinks to one block before the builder is rebuilt, so the restored drones hold
        // tasks for blocks the new plan lacks.
        nbt("row.nbt", List.of(bronze()), new int[][] {{0, 0, 0, 0}});
        // loadStatic makes a fresh block entity from the saved tag and setBlockEntity swaps it in,
        // the way reloading a chunk would.
        level.setBlockEntity(BlockEntity.loadStatic(BUILDER, builder().getBlockState(), saved, level.registryAccess()));
        TestGame.tick(server, 400);

        assertEquals(1, builder().total(), "the plan as the file now has it");
        // The single remaining block lands at x 1, z 1, the default offset from the builder.
        assertEquals(bronze(), level.getBlockState(new BlockPos(1, 64, 1)).getBlock());
    }

    @Test
    void theInterfacesChestViewClosesOnceTheInterfaceIsBroken() {
        boot();
        BlockPos iface = new BlockPos(-2, 64, 0);
        TestGame.place(server, iface, BuilderRegistry.MATERIAL_INTERFACE.get());
        ((MaterialInterfaceBlockEntity) level.getBlockEntity(iface)).container().setItem(0, new ItemStack(bronze(), 5));
        // Using the interface opens a plain chest view on its container.
        TestGame.use(player, iface);
        assertInstanceOf(ChestMenu.class, player.containerMenu);

        assertEquals(5, PlayerActions.breakBlock(player, iface).stream().filter(s -> s.is(bronze().asItem())).mapToInt(ItemStack::getCount).sum());
        // Within one tick the view must close and return the player to the inventory menu.
        TestGame.tick(server, 1);

        assertEquals(player.inventoryMenu, player.containerMenu, "the dropped bronze is not still to be had through the view");
    }

    @Test
    void withNoInterfaceTheBuilderOrdersFromAReplicatorThatMakesItFromUuAndEuAtTheCatalogsPriceInMb() throws IOException {
        Path pack = game.resolve("pack");
        String bronze = id(bronze());
        Files.createDirectories(pack.resolve("data/testpack/recipe"));
        Files.createDirectories(pack.resolve("data/testpack/uu_replication"));
        // A replicator recipe turns one bronze into two, and a catalog entry prices bronze at 1.25
        // UU.
        Files.writeString(pack.resolve("data/testpack/recipe/bronze.json"),
                "{\"type\":\"mio_icif:replicator\",\"ingredient\":{\"item\":\"" + bronze + "\"},\"result\":{\"id\":\"" + bronze + "\",\"count\":2}}");
        Files.writeString(pack.resolve("data/testpack/uu_replication/bronze.json"),
                "{\"entries\":[{\"item\":\"" + bronze + "\",\"uu\":1.25}]}");
        // Three bronze, so one run of two is not enough and exactly two runs are needed.
        nbt("row.nbt", List.of(bronze()), new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {0, 2, 0, 0}});
        boot(pack);
        BlockPos rep = new BlockPos(2, 64, -2);
        TestGame.place(server, rep, mio_icif_blocks.REPLICATOR_ELC.get());
        mio_icif_replicator_elc replicator = (mio_icif_replicator_elc) level.getBlockEntity(rep);
        // Energy for exactly two runs at 12,800 EU each, so no third run can happen.
        replicator.getEnergyStorage().setEnergy(2 * 12_800);
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, rep, null);
        // 10 mB of UU matter, filled for real rather than simulated.
        tank.fill(new FluidStack(mio_icif_fluids.UUMATTER.get(), 10), IFluidHandler.FluidAction.EXECUTE);

        act(A_LOAD, 0);
        act(A_START, 0);
        TestGame.tick(server, 600);

        for (int x = 1; x <= 3; x++) assertEquals(bronze(), level.getBlockState(new BlockPos(x, 64, 1)).getBlock());
        assertEquals(DONE, menu().status());
        assertEquals(4, tank.getFluidInTank(0).getAmount(), "two runs of 2 at 1.25 mB each: 3 mB a run (2.5 rounded up)");
        assertEquals(0, replicator.getEnergyStorage().getAmount(), "12,800 EU a run (2.5 mB at 5,120 EU)");
        assertEquals(0, replicator.orderLeft(bronze().asItem()));
    }

    private static String text() {
        return Minecraft.getInstance().render(0, 0).allText();
    }

    /**
     * Finds the first visible widget whose text equals the label, failing with the label if there
     * is none, then left-clicks one pixel inside its corner. Labels match as rendered here:
     * translation keys, or short texts such as R and X+.
     */
    private static void press(String label) {
        Screen screen = Minecraft.getInstance().screen;
        AbstractWidget button = screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.visible && w.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
        screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
    }

    @Test
    void theScreenShowsStatusProgressMissingAndFile_itsButtonsSendTheActions() throws IOException {
        nbt("house.nbt", List.of(bronze(), glass()), new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {1, 0, 1, 0}});
        boot();
        assertInstanceOf(BlueprintBuilderScreen.class, Minecraft.getInstance().screen);
        // The builder also has its own block entity renderer registered on the client.
        assertInstanceOf(BlueprintBuilderRenderer.class, Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(builder()));
        // Two ticks let the server send the menu's first values to the screen.
        TestGame.tick(server, 2);
        assertTrue(text().contains("gui.mio_icif.builder.status.0 [64]"), text());
        assertTrue(text().contains("house.nbt"), text());

        press("gui.mio_icif.builder.load");
        // R turns the plan a quarter turn and X+ adds one to the x offset. The placement line then
        // shows 90 and 2, 0, 1, up from the default 1, 0, 1.
        press("R");
        press("X+");
        TestGame.tick(server, 2);
        String text = text();
        assertTrue(text.contains("gui.mio_icif.builder.status.1 [64]"), text);
        assertTrue(text.contains("gui.mio_icif.builder.progress [0, 3, 0]"), text);
        assertTrue(text.contains("gui.mio_icif.builder.placement [90, gui.mio_icif.builder.mirror.0, 2, 0, 1]"), text);

        press("gui.mio_icif.builder.start");
        // No interface or replicator is present, so once started the screen lists missing
        // materials and shows pause.
        TestGame.tick(server, 40);
        text = text();
        assertTrue(text.contains("gui.mio_icif.builder.status.2 [64]"), text);
        assertTrue(text.contains("gui.mio_icif.builder.missing"), text);
        assertTrue(text.contains("gui.mio_icif.builder.pause"), text);
    }

    @Test
    void aDeployedCreateSchematicCardIsPrintedAtItsAnchorTurnedAsPlaced() throws IOException {
        // Saved under uploaded/Architect, which matches the owner named on the card below.
        nbt("uploaded/Architect/house.nbt", List.of(bronze(), glass()), new int[][] {{0, 0, 0, 0}, {0, 1, 0, 0}, {1, 0, 1, 0}});
        boot();
        ItemStack card = new ItemStack(Items.STICK);
        // The card's Create data components give the file, the owner, the deployed flag, the
        // anchor and a clockwise quarter turn.
        card.set(AllDataComponents.SCHEMATIC_FILE, "house.nbt");
        card.set(AllDataComponents.SCHEMATIC_OWNER, "Architect");
        card.set(AllDataComponents.SCHEMATIC_DEPLOYED, true);
        card.set(AllDataComponents.SCHEMATIC_ANCHOR, new BlockPos(5, 64, 5));
        card.set(AllDataComponents.SCHEMATIC_ROTATION, Rotation.CLOCKWISE_90);
        assertTrue(builder().getItemHandler().insertItem(SCHEMATIC_SLOT, card, false).isEmpty());

        act(A_LOAD, 0);
        assertEquals(READY, menu().status());
        assertEquals(3, menu().total());
        // Clockwise 90 maps (x, z) to (−z, x). So bronze at 1,0,0 lands at 5,64,6 and the plan
        // spans x 5, y 64..65, z 5..6, which prints as 5,64,5 6,66,7 with no default offset added.
        assertEquals("5,64,5 6,66,7", bounds(builder()), "turned about the card's anchor");
        act(A_ROTATE, 0);
        assertEquals("5,64,5 6,66,7", bounds(builder()), "the card's placement is Create's");
    }
}
