package com.fendavel

/** A callback that takes nothing and returns T. */
typealias Action0<T> = () -> T

fun Boolean?.orFalse(): Boolean = this ?: false
