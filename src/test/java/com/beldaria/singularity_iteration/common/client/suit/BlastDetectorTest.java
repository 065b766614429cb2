/*
 * Checks the suit's blast warning from spawn to list. A foreign entity type is registered, and a
 * data map in a temporary data pack gives it a radius, fuse and label. A game is started with that
 * pack, and a primed TNT, a targeting creeper and the foreign mine are spawned around a player.
 * With no blast warning unit worn SensorTracker lists nothing. Once the helmet carrying the unit
 * is worn, one tick later it lists the three charges soonest first, with their labels, radii and
 * seconds left.
 */
package com.beldaria.singularity_iteration.common.client.suit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.beldaria.singularity_iteration.PlayerActions;
import com.beldaria.singularity_iteration.TestGame;
import com.beldaria.singularity_iteration.common.item.armor.mio_icif_items_armors;
import com.beldaria.singularity_iteration.common.suit.SuitModuleType;
import com.beldaria.singularity_iteration.common.suit.SuitModules;
import com.beldaria.singularity_iteration.common.suit.UnitRef;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

class BlastDetectorTest {
    /**
     * JUnit creates a fresh directory for the test and sets this field; it serves as the data pack
     * root.
     */
    @TempDir
    Path pack;

    /** Another mod's charge, with no fuse accessor the detector could find. */
    static class Mine extends Entity {
        Mine(EntityType<Mine> type, Level level) { super(type, level); }
    }

    /**
     * Registers the type only if its key is absent, so vanilla types such as minecraft:tnt are
     * reused and a second call never registers twice; either way the type is read back from the
     * registry.
     */
    private static <T extends Entity> EntityType<T> type(String id, EntityType.EntityFactory<T> factory) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(key)) {
            Registry.register(BuiltInRegistries.ENTITY_TYPE, key, EntityType.Builder.of(factory, MobCategory.MISC).sized(0.6F, 1.7F).build(id));
        }
        @SuppressWarnings("unchecked") EntityType<T> type = (EntityType<T>) BuiltInRegistries.ENTITY_TYPE.get(key);
        return type;
    }

    @Test
    void theDetectorListsNearbyChargesSoonestFirst() throws IOException {
        EntityType<Mine> mineType = type("othermod:field_mine", Mine::new);
        EntityType<PrimedTnt> tntType = type("minecraft:tnt", PrimedTnt::new);
        EntityType<Creeper> creeperType = type("minecraft:creeper", Creeper::new);
        // The path data/mio_icif/data_maps/entity_type/blast_warning.json makes this the
        // mio_icif:blast_warning data map keyed by entity type.
        Path maps = pack.resolve("data/mio_icif/data_maps/entity_type");
        Files.createDirectories(maps);
        Files.writeString(maps.resolve("blast_warning.json"),
                "{\"values\": {\"othermod:field_mine\": {\"radius\": 6, \"fuse\": 5, \"label\": \"claymore\"}}}");
        ServerPlayer player = TestGame.join(TestGame.start(pack), "Sapper");
        player.setPos(0.5, 64, 0.5);
        ItemStack helmet = new ItemStack(mio_icif_items_armors.ARMOR_NANO_HELMET.get());
        // The helmet gets energy and the unit while only held in a stack, before it is worn.
        mio_icif_items_armors.ARMOR_NANO_HELMET.get().setEnergy(helmet, 100_000);
        assertTrue(SuitModules.install(helmet, UnitRef.of(SuitModuleType.BLAST_WARNING), 1));

        PrimedTnt tnt = tntType.create(player.level());
        tnt.setPos(5.5, 64, 0.5);
        Creeper creeper = creeperType.create(player.level());
        // Along x from the player at 0.5 the creeper is 2 blocks away, the TNT 5 and the mine 9.
        creeper.setPos(2.5, 64, 0.5);
        creeper.setTarget(player);
        Mine mine = mineType.create(player.level());
        mine.setPos(-8.5, 64, 0.5);
        player.level().addFreshEntity(tnt);
        player.level().addFreshEntity(creeper);
        player.level().addFreshEntity(mine);
        // Ten ticks pass with the helmet not worn; they also age the entities.
        TestGame.tick(player.server, 10);
        assertEquals(List.of(), SensorTracker.blasts(), "no blast warning unit worn");

        PlayerActions.wear(player, helmet);
        TestGame.tick(player.server, 1);
        List<SensorTracker.Blast> blasts = SensorTracker.blasts();
        // Soonest first: the creeper under 1.5 s, the TNT at 3.45 s, then the mine at 4.45 s,
        // labelled with the entry's claymore upper-cased.
        assertEquals(List.of("CREEPER", "TNT", "CLAYMORE"), blasts.stream().map(SensorTracker.Blast::label).toList());
        // 69 fuse ticks left at 20 ticks a second give 3.45 s.
        assertEquals(3.45F, blasts.get(1).seconds(), 1e-4, "69 fuse ticks left");
        assertEquals(4F, blasts.get(1).radius());
        assertEquals(6F, blasts.get(2).radius(), "the data entry's radius");
        // The entry's 5 s fuse minus the mine's age of 11 ticks (10 then 1), that is 0.55 s, gives
        // 4.45 s.
        assertEquals(5F - 11 / 20F, blasts.get(2).seconds(), 1e-4, "the entry's fuse, counted from the mine's age");
        assertTrue(blasts.get(0).seconds() < 1.5F && blasts.get(0).timed(), "the creeper is swelling");
    }
}
