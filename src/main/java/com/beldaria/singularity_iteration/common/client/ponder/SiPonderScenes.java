/*
 * Builds four Ponder storyboards as scripted sequences. Each one titles the scene, lays a base
 * plate, reveals blocks with showSection and shows text overlays that point at them, with idle
 * pauses between the steps. Coordinates from util.grid and util.select are relative to the plate.
 * Each text overlay is followed by an idle 10 ticks longer than its display time, so the next step
 * starts after the text is gone. Every method ends with markAsFinished.
 */
package com.beldaria.singularity_iteration.common.client.ponder;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
final class SiPonderScenes {

    private SiPonderScenes() { }

    static void armory(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("armory", "Store and summon suits with the Armory");
        // A 5 by 5 plate from x=0,z=0, so the blocks placed at x and z from 1 to 3 stay on it.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The armory is at the plate centre; y=1 is the first layer above the plate.
        BlockPos armory = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(armory), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("The Armory stores six suits. Each suit has six pieces: four armor pieces and two hand items.")
                .pointAt(util.vector().topOf(armory))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The power block is west of the armory at x=1, which is why the next text points at the
        // armory's WEST face.
        BlockPos power = util.grid().at(1, 1, 2);
        scene.world().showSection(util.select().position(power), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Supply power to the Armory. The first player who opens a powered Armory becomes its owner.")
                .pointAt(util.vector().blockSurface(armory, Direction.WEST))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The projector is at x=3, directly east of the armory, so it is adjacent to it as the
        // text says.
        BlockPos projector = util.grid().at(3, 1, 2);
        scene.world().showSection(util.select().position(projector), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("A Holo Display Projector next to the Armory adds suit positions. It shows its suit as a hologram.")
                .pointAt(util.vector().topOf(projector))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // independent(40) places the text without pointing at a block, because the remote and the
        // panel are not blocks in the scene.
        scene.overlay().showText(80)
                .text("Pair an Armory Remote with the Armory. Then use the Singularity Management Panel to summon a suit, "
                        + "to deploy a Wingman or to equip a companion.")
                .independent(40)
                .attachKeyFrame();
        scene.idle(90);

        scene.markAsFinished();
    }

    static void nuclearReactor(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("nuclear_reactor", "Build a nuclear reactor");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        BlockPos core = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(core), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("The Nuclear Reactor Generator makes EU and heat from fuel rods. Without chambers, it has three columns of slots.")
                .pointAt(util.vector().topOf(core))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The five chambers are at the west, east, north and south of the core, plus one on top;
        // chambers[4] is the top one at (2,2,2), where the text points.
        BlockPos[] chambers = {
                util.grid().at(1, 1, 2), util.grid().at(3, 1, 2),
                util.grid().at(2, 1, 1), util.grid().at(2, 1, 3), util.grid().at(2, 2, 2)
        };
        // Each chamber appears 6 ticks after the one before, so all five show one by one over 30
        // ticks.
        for (BlockPos c : chambers) {
            scene.world().showSection(util.select().position(c), Direction.DOWN);
            scene.idle(6);
        }
        scene.overlay().showText(70)
                .text("Each Reactor Chamber on a side of the generator adds one column of slots. The maximum is six chambers.")
                .pointAt(util.vector().topOf(chambers[4]))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.overlay().showText(70)
                .text("Do a check of each design in the Reactor Simulator page of the manual before you put fuel rods in the reactor.")
                .independent(40)
                .attachKeyFrame();
        scene.idle(80);
        
        // fromTo(1,1,1,3,2,3) is the 3 by 2 by 3 box that holds the core and all five chambers, so
        // the red outline frames the whole reactor.
        Selection all = util.select().fromTo(1, 1, 1, 3, 2, 3);
        // The outline and the warning both last 70 ticks, so the box and the text go away
        // together.
        scene.overlay().showOutline(PonderPalette.RED, "heat", all, 70);
        scene.overlay().showText(70)
                .colored(PonderPalette.RED)
                .text("WARNING: A reactor with too much hull heat explodes. The explosion destroys the blocks near it.")
                .pointAt(util.vector().topOf(core))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.markAsFinished();
    }

    static void blueprintBuilder(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("blueprint_builder", "Build a blueprint with drones");
        // A larger 7 by 7 plate leaves room for the builder, the interface column and a 3 by 3 by
        // 3 work area.
        scene.configureBasePlate(0, 0, 7);
        scene.showBasePlate();
        scene.idle(10);

        // The builder is in the corner at (1,1,1), away from the work area that starts at z=3.
        BlockPos builder = util.grid().at(1, 1, 1);
        scene.world().showSection(util.select().position(builder), Direction.DOWN);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("The Blueprint Builder has four drones. The drones place the blocks of a blueprint, one block at a time.")
                .pointAt(util.vector().topOf(builder))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // iface is only the text's target. The section shown is the two-block column (5,1,1) to
        // (5,1,2): the interface and the block next to it.
        BlockPos iface = util.grid().at(5, 1, 1);
        scene.world().showSection(util.select().fromTo(5, 1, 1, 5, 1, 2), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Put an Armory Material Interface within 16 blocks. The drones take material from it and from the "
                        + "storages next to it.")
                .pointAt(util.vector().topOf(iface))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(90);
        
        // x 2 to 4, y 1 to 3 and z 3 to 5 form a 3 by 3 by 3 cube. The blue outline marks it for
        // 60 ticks before any block in it appears.
        Selection area = util.select().fromTo(2, 1, 3, 4, 3, 5);
        scene.overlay().showOutline(PonderPalette.BLUE, "area", area, 60);
        scene.overlay().showText(60)
                .text("Load a Create schematic or a file of the schematics folder. The hologram shows the work area.")
                .pointAt(util.vector().centerOf(3, 2, 4))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(70);

        // y is the outer loop, so blocks appear layer by layer from the bottom, as the later text
        // describes, and in z-then-x order within each layer. The 27 positions minus the one
        // skipped give 26 blocks at 2 ticks each, 52 ticks in all.
        for (int y = 1; y <= 3; y++) {
            for (int z = 3; z <= 5; z++) {
                for (int x = 2; x <= 4; x++) {
                    // The cube centre (3,2,4), where the earlier text pointed, is never revealed.
                    if (y == 2 && x == 3 && z == 4) {
                        continue;
                    }
                    scene.world().showSection(util.select().position(x, y, z), Direction.DOWN);
                    scene.idle(2);
                }
            }
        }
        // The text points at the top of (3,3,4), the centre of the top layer, which is the last
        // layer placed.
        scene.overlay().showText(70)
                .text("The drones place the bottom layer first. They do not break blocks: a position with a different block is skipped.")
                .pointAt(util.vector().topOf(3, 3, 4))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        scene.markAsFinished();
    }

    static void ejectorPipe(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("ejector_pipe", "Eject items and fluids into the world");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(10);

        // The chest is at x=1, directly west of the pipe at x=2.
        BlockPos chest = util.grid().at(1, 1, 2);
        BlockPos pipe = util.grid().at(2, 1, 2);
        scene.world().showSection(util.select().position(chest), Direction.DOWN);
        scene.idle(10);
        // The pipe's reveal uses Direction.WEST rather than DOWN, unlike every other section in
        // these scenes.
        scene.world().showSection(util.select().position(pipe), Direction.WEST);
        scene.idle(15);
        scene.overlay().showText(70)
                .text("Put the Ejector Pipe on a container. The nozzle points away from the container.")
                .pointAt(util.vector().topOf(pipe))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The line runs east along x from the pipe centre to (4,1,2), away from the chest. It
        // shows the throw direction for 60 ticks.
        scene.overlay().showLine(PonderPalette.OUTPUT, util.vector().centerOf(pipe), util.vector().centerOf(4, 1, 2), 60);
        scene.overlay().showText(70)
                .text("The pipe takes up to 16 items from the container and throws them out of the nozzle every 8 ticks.")
                .pointAt(util.vector().centerOf(3, 1, 2))
                .placeNearTarget()
                .attachKeyFrame();
        scene.idle(80);

        // The text stands alone because no fluid or redstone is shown in the scene.
        scene.overlay().showText(70)
                .text("With one full bucket of fluid, the pipe puts a source block in front of the nozzle. "
                        + "A redstone signal stops the pipe.")
                .independent(40)
                .attachKeyFrame();
        scene.idle(80);

        scene.markAsFinished();
    }
}
