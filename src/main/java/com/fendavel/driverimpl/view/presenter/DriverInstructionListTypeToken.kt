/*
 * Holds the generic type List<DriverInstruction?>? so Gson can rebuild instruction arrays.
 */
package com.fendavel.driverimpl.view.presenter

import com.fendavel.DriverInstruction
import com.google.gson.reflect.TypeToken

internal class DriverInstructionListTypeToken : TypeToken<List<DriverInstruction?>?>()
