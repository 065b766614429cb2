// Stand-in for Minecraft's HolderSet: a list of registry holders; a Named set is a tag's contents.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    int size();

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        @Override public int size() { return contents.size(); }
        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
        public java.util.stream.Stream<Holder<T>> stream() { return contents.stream(); }
    }
}
