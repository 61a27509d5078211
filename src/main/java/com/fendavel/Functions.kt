/*
 * Treats a null Boolean as false so callers get a plain Boolean.
 */
package com.fendavel

fun Boolean?.orFalse(): Boolean = this ?: false
