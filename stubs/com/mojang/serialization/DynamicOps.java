// Stand-in for Mojang's DataFixerUpper's DynamicOps: how one serialized form (JSON, NBT) makes and reads numbers, booleans, strings, lists and maps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Entries in the order given; keys are strings in every form this stand-in knows. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /**
     * DataFixerUpper's version returns a MapLike.
     */
    DataResult<Map<String, T>> getMap(T input);
}
