// Stand-in for NeoForge's IPayloadContext: the receiving side's player, its work queue (run at once here) and a reply path.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    default RegistryAccess registries() { return player().level().registryAccess(); }

    /** Sends a payload back to the side the handled one came from. */
    void reply(CustomPacketPayload payload);
}
