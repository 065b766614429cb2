// Stand-in for NeoForge's DataMapsUpdatedEvent: posted after a data reload has loaded the data maps.
package net.neoforged.neoforge.registries.datamaps;

import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's, this carries no fields.
 */
public class DataMapsUpdatedEvent extends Event {
}
