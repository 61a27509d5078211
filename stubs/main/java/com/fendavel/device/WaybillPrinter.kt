/*
 * Stand-in for the waybill label printer, a device that isn't here: it keeps what it is given to
 * print, in order, instead of printing it.
 */
package com.fendavel.device

import java.util.concurrent.CopyOnWriteArrayList

object WaybillPrinter {
    private val printed = CopyOnWriteArrayList<String>()

    /** What has been printed so far, oldest first. */
    val labels: List<String> get() = printed

    fun print(label: String) {
        printed += label
    }
}
