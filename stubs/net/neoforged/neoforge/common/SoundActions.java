// Stand-in for NeoForge's SoundActions: the fluid sound actions the project names.
package net.neoforged.neoforge.common;

public final class SoundActions {
    private SoundActions() {}

    public static final SoundAction BUCKET_EMPTY = SoundAction.get("bucket_empty");
}
