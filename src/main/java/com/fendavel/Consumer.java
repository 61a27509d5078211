/*
 * A one-argument callback contract whose andThen combines it with another consumer.
 */
package com.fendavel;

public interface Consumer<T> {
    void accept(T object);

    Consumer<T> andThen(Consumer<? super T> after);
}
