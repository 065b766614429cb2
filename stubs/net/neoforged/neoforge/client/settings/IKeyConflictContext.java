// Stand-in for NeoForge's IKeyConflictContext: where a key mapping is active, and which other contexts it conflicts with.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
