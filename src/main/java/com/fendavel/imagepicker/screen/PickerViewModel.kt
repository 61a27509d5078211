/*
 * Holds one PickerState in LiveData. getCameraConfig replaces it with a successful config built
 * from the device manufacturer, and resetCameraConfig puts back the default.
 */
package com.fendavel.imagepicker.screen

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fendavel.DataResult

/** The camera set-up of this device. */
data class CameraConfig(val deviceManufacturer: String)

/**
 * The defaults read Build fields each time a state is made, and a null cameraConfig means no
 * config has been loaded.
 */
data class PickerState(
    val cameraConfig: DataResult<CameraConfig>? = null,
    val deviceManufacturer: String = Build.MANUFACTURER,
    val deviceModel: String = Build.MODEL,
)

class PickerViewModel : ViewModel() {
    private val _state = MutableLiveData(PickerState())
    val state: LiveData<PickerState> = _state

    fun getCameraConfig() {
        _state.value = PickerState(cameraConfig = DataResult.Success(CameraConfig(Build.MANUFACTURER)))
    }

    fun resetCameraConfig() {
        _state.value = PickerState()
    }
}
