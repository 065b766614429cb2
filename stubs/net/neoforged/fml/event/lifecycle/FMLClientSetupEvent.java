// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus after common setup on a client; queued work runs at once.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // FML runs queued work after every listener; this runs it here.
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
