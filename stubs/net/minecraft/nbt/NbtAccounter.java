// Stand-in for Minecraft's NbtAccounter: a quota of bytes an NBT read may take.
package net.minecraft.nbt;

import java.io.IOException;

public class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    void accountBytes(long bytes) throws IOException {
        used += bytes;
        if (used > quota) throw new IOException("NBT larger than the quota of " + quota + " bytes");
    }
}
