// Stand-in for Mojang's DataFixerUpper's DataResult: a decoded/encoded value or an error message, with map/flatMap and the usual ways out.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {
    record Success<R>(R value) implements DataResult<R> {}

    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        @Override public String toString() { return "DataResult.Error[" + message() + "]"; }
    }

    static <R> DataResult<R> success(R value) { return new Success<>(value); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message); }

    default Optional<R> result() { return this instanceof Success<R> s ? Optional.of(s.value()) : Optional.empty(); }

    default Optional<Error<R>> error() { return this instanceof Error<R> e ? Optional.of(e) : Optional.empty(); }

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    default <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return this instanceof Success<R> s ? success(f.apply(s.value())) : error(((Error<R>) this).messageSupplier());
    }

    default <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return this instanceof Success<R> s ? f.apply(s.value()) : error(((Error<R>) this).messageSupplier());
    }

    default R getOrThrow() {
        if (this instanceof Success<R> s) return s.value();
        throw new IllegalStateException(((Error<R>) this).message());
    }

    /**
     * On an error this always gives empty, unlike DataFixerUpper, where an error may carry a
     * partial value that resultOrPartial returns.
     */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) onError.accept(e.message());
        return result();
    }
}
