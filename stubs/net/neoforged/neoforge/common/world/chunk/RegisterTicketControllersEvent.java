// Stand-in for NeoForge's RegisterTicketControllersEvent: posted on the mod bus so mods register their chunk ticket controllers.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    public void register(TicketController controller) { controller.registered = true; }
}
