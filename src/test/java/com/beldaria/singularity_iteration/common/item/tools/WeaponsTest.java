/*
 * Fires the mod's weapons on a test server and checks what their shots do. Before each test the
 * shooter stands at a block centre facing +x, so targets placed further along x lie in the line of
 * fire, and the server is stopped after each test. The fire helper puts a weapon in the main hand
 * and uses it. The tests cover the energy gun's cost, damage and fire-rate gating, a lance and a
 * bolt crossing in flight and being drawn, and a rocket destroying a wall.
 */
package com.beldaria.singularity_iteration.common.item.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.client.render.SiRenderTypes;
import com.beldaria.singularity_iteration.common.item.normal.mio_icif_normal;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

class WeaponsTest {
    private MinecraftServer server;
    private ServerPlayer shooter;

    @BeforeEach
    void start() {
        server = TestGame.start();
        shooter = TestGame.join(server, "Gunner");
        // The 0.5 offsets centre the shooter on its block, so the target at x 8.5 and the lancer
        // at x 16.5 stand on the same line along +x.
        shooter.setPos(0.5, 64, 0.5);
        shooter.setYRot(-90F); // looking east, along +x
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private InteractionResult fire(ItemStack weapon) {
        // Holding the stack first makes the stack passed to useItem the same one the shooter has
        // in hand.
        PlayerActions.hold(shooter, weapon);
        return shooter.gameMode.useItem(shooter, shooter.level(), weapon, InteractionHand.MAIN_HAND);
    }

    @Test
    void theEnergyGunsBoltHurtsWhatItHitsAndPaysEuOncePerFireRate() {
        ServerPlayer target = TestGame.join(server, "Target");
        target.setPos(8.5, 64, 0.5);
        ItemStack gun = new ItemStack(mio_icif_normal.ELECTRIC_PLASMA_GUN.get());
        var item = (mio_icif_electric_plasma_gun) gun.getItem();
        // Charge is taken from the stack before firing so the cost can be checked as charge minus
        // getEnergyPerShot.
        long charge = item.getEnergy(gun);

        assertTrue(fire(gun).consumesAction());
        assertEquals(charge - item.getEnergyPerShot(), item.getEnergy(gun), "the shot's EU is paid");
        // Five ticks let the bolt cover the 8 blocks to the target before health is checked.
        TestGame.tick(server, 5);
        // Players start at 20 health, so the target must lose exactly getDamage, within 1e-4.
        assertEquals(20F - item.getDamage(), target.getHealth(), 1e-4, "the bolt hurt the target");
        assertEquals(20F, shooter.getHealth(), "not the shooter");

        // This second try comes 5 ticks after the first shot, still inside the fire rate, so it
        // must PASS and spend no EU.
        assertEquals(InteractionResult.PASS, fire(gun), "within its fire rate the gun does nothing");
        assertEquals(charge - item.getEnergyPerShot(), item.getEnergy(gun), "and spends nothing");
        // Waiting getFireRate minus 5 more ticks brings the total since the first shot to a full
        // fire rate; with a rate of 20 that is 5 + 15.
        TestGame.tick(server, item.getFireRate() - 5);
        assertTrue(fire(gun).consumesAction(), "after its fire rate it fires");
        TestGame.tick(server, item.getFireRate());
        // A full fire rate has passed again, so the only thing left to refuse the shot is the
        // charge, set one EU below a shot's cost.
        item.setEnergy(gun, item.getEnergyPerShot() - 1);
        assertEquals(InteractionResult.FAIL, fire(gun), "too little EU for a shot");
    }

    @Test
    void aLanceInFlightIsDrawnAndItAndABoltFiredAtEachOtherFlyOnToTheirTargets() {
        ServerPlayer lancer = TestGame.join(server, "Lancer");
        // Sixteen blocks east of the gunner on the same line, so the lance and the bolt meet head
        // on.
        lancer.setPos(16.5, 64, 0.5);
        lancer.setYRot(90F); // looking west, at the gunner
        ItemStack launcher = new ItemStack(mio_icif_normal.PLASMA_LAUNCHER.get());
        PlayerActions.hold(lancer, launcher);
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Vertex count of the beam render type before the lance exists, so the later count can
        // only grow if the lance is drawn.
        int beam = buffers.vertices(SiRenderTypes.ENERGY_BEAM);
        assertTrue(lancer.gameMode.useItem(lancer, lancer.level(), launcher, InteractionHand.MAIN_HAND).consumesAction());
        TestGame.tick(server, 2);
        // Renders one frame so the level drawing adds the lance's vertices to the buffer.
        Minecraft.getInstance().render(0, 0);
        assertTrue(buffers.vertices(SiRenderTypes.ENERGY_BEAM) > beam, "the level drawing draws the lance in flight through its renderer");
        // The gunner fires while the lance is still in flight, so the two shots have to pass each
        // other.
        assertTrue(fire(new ItemStack(mio_icif_normal.ELECTRIC_PLASMA_GUN.get())).consumesAction());
        TestGame.tick(server, 10);
        assertTrue(lancer.getHealth() < 20F, "the bolt reached the lancer");
        assertTrue(shooter.getHealth() < 20F, "the lance reached the gunner");
    }

    @Test
    void theRocketLaunchersRocketExplodes() {
        // A two-high stone wall at x 12 on the shooter's line of fire.
        BlockPos wall = new BlockPos(12, 64, 0);
        TestGame.place(server, wall, Blocks.STONE);
        TestGame.place(server, wall.above(), Blocks.STONE);

        assertTrue(fire(new ItemStack(mio_icif_normal.ROCKET_LAUNCHER.get())).consumesAction());
        // The rocket is looked up straight after firing; orElseThrow fails the test if no rocket
        // entity was spawned.
        var rocket = server.overworld().getEntities().stream().filter(mio_icif_rocket_entity.class::isInstance).findFirst().orElseThrow();
        TestGame.tick(server, 10);
        assertTrue(rocket.isRemoved(), "spent on the wall");
        assertTrue(server.overworld().getBlockState(wall).isAir() && server.overworld().getBlockState(wall.above()).isAir(), "blown away");
    }
}
