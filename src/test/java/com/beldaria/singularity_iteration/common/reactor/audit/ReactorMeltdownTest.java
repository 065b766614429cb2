/*
 * Runs a whole meltdown in a test game and follows it through to the audit. A generator is loaded
 * with the parts of a layout string. ReactorSimulation predicts the meltdown cycle from that
 * string, and the server is ticked to exactly that moment. The test then checks the blast's reach
 * on blocks and players, the single incident record, and the dropped blackbox tied to it by id.
 * Finally, using the blackbox opens ReactorAuditScreen, and an item with an unknown id gives a
 * "missing" message instead.
 */
package com.beldaria.singularity_iteration.common.reactor.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.screen.ReactorAuditScreen;
import com.beldaria.singularity_iteration.common.item.reactor.mio_icif_reactors;
import com.beldaria.singularity_iteration.common.reactor.ReactorSimulation;
import com.beldaria.singularity_iteration.common.registry.mio_icif_blocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

class ReactorMeltdownTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void anOverheatedReactorBlowsUpRecordsItsCausesAndItsBlackboxOpensTheAudit() {
        MinecraftServer server = TestGame.start();
        ServerLevel level = server.overworld();
        ServerPlayer owner = TestGame.join(server, "Builder");
        ServerPlayer bystander = TestGame.join(server, "Bystander");
        PlayerActions.place(owner, POS, mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get(), 0F);
        owner.setPos(62, 64, 0);
        bystander.setPos(6, 64, 0);
        level.setBlock(new BlockPos(10, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(50, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        // A quad rod among three reflectors: 336 heat a cycle, which the simulator melts down in cycle 30.
        IItemHandler parts = level.getCapability(Capabilities.ItemHandler.BLOCK, POS, Direction.UP);
        parts.insertItem(0, new ItemStack(mio_icif_reactors.NEUTRON_REFLECTOR.get()), false);
        parts.insertItem(1, new ItemStack(mio_icif_reactors.QUAD_URANIUM_FUEL_ROD.get()), false);
        parts.insertItem(2, new ItemStack(mio_icif_reactors.NEUTRON_REFLECTOR.get()), false);
        parts.insertItem(10, new ItemStack(mio_icif_reactors.NEUTRON_REFLECTOR.get()), false);
        // A one-element array lets parse hand back the column count beside its result, and run
        // then takes that count.
        int[] columns = {0};
        int cycle = ReactorSimulation.run(ReactorSimulation.parse(
                "neutron_reflector,quad_uranium_fuel_rod,neutron_reflector/_,neutron_reflector,_", columns), columns[0]).meltdownCycle();
        // A cycle is 20 ticks. With the cycle of 30 named above, the test ticks 599 times, then
        // once more to reach tick 600, where the meltdown is due.
        TestGame.tick(server, 20 * cycle - 1);
        assertTrue(level.getBlockState(POS).is(mio_icif_blocks.NUCLEAR_REACTOR_GENERATOR.get()), "still whole a tick before");
        TestGame.tick(server, 1);

        assertTrue(level.getBlockState(POS).isAir());
        // Stone 10 blocks away is destroyed and stone 50 away survives. Likewise the bystander at
        // 6 is killed and the owner at 62 is untouched.
        assertTrue(level.getBlockState(new BlockPos(10, 64, 0)).isAir(), "the blast took the block 10 away");
        assertTrue(level.getBlockState(new BlockPos(50, 64, 0)).is(Blocks.STONE));
        assertEquals(0F, bystander.getHealth());
        assertEquals(20F, owner.getHealth(), "out of reach");

        List<CompoundTag> incidents = ReactorIncidents.all(server);
        assertEquals(1, incidents.size());
        CompoundTag incident = incidents.get(0);
        assertEquals(ReactorIncidents.NUCLEAR, incident.getString("Type"));
        assertEquals("Builder", incident.getString("OwnerName"));
        // In NBT, list element type 8 is a string tag and 10 is a compound tag. Nearby holds the
        // two joined players' names.
        assertEquals(2, incident.getList("Nearby", 8).size());
        assertEquals(cycle, incident.getList("Samples", 10).size(), "one sample a cycle");
        assertEquals(List.of("heat_runaway", "automation"), incident.getList("Findings", 10).stream()
                .map(t -> ((CompoundTag) t).getString("Code")).toList());

        // The blackbox is found among loaded entities. The assertion below expects it to be
        // invulnerable and glowing.
        ItemEntity box = level.getEntities().stream().filter(e -> e instanceof ItemEntity i
                && i.getItem().is(mio_icif_reactors.REACTOR_BLACKBOX.get())).map(ItemEntity.class::cast).findFirst().orElseThrow();
        assertTrue(box.isInvulnerable() && box.hasGlowingTag());
        // The item carries the incident's Id, so the record can be fetched again later.
        assertEquals(incident.getInt("Id"), ReactorIncidents.idOf(box.getItem()));

        // The owner picks it up and uses it: the server sends the record, the client opens the audit.
        PlayerActions.hold(owner, box.getItem().copy());
        owner.gameMode.useItem(owner, level, owner.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
        assertInstanceOf(ReactorAuditScreen.class, Minecraft.getInstance().screen);
        String text = Minecraft.getInstance().render(0, 0).allText();
        assertTrue(text.contains("gui.mio_icif.reactor_audit.main [reactor_audit.cause.heat_runaway]"), text);
        assertTrue(text.contains("reactor_audit.type.nuclear"));
        // The owner's name comes first, followed by both nearby names, so Builder is listed twice.
        assertTrue(text.contains("gui.mio_icif.reactor_audit.people [Builder, Builder, Bystander]"), text);

        // The screen is cleared first so the null check below reflects only the second use.
        Minecraft.getInstance().setScreen(null);
        ItemStack unknown = box.getItem().copy();
        CompoundTag data = new CompoundTag();
        // 999 names no stored incident. Using this item opens no screen, and the missing-record
        // message appears instead.
        data.putInt(ReactorIncidents.ITEM_ID, 999);
        unknown.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(data));
        PlayerActions.hold(owner, unknown);
        owner.gameMode.useItem(owner, level, unknown, InteractionHand.MAIN_HAND);
        assertNull(Minecraft.getInstance().screen);
        assertTrue(Minecraft.getInstance().render(0, 0).allText().contains("message.mio_icif.reactor_audit.missing"));
        server.stopServer();
    }
}
