// Stand-in for NeoForge's TagsUpdatedEvent: posted after a data reload has bound the tags.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
