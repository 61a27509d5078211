package com.fendavel;

public interface Consumer2<T> {
    void accept(T object);

    Consumer2<T> andThen(Consumer2<? super T> after);
}
