/*
 * Offers a debug screen where the API base URL in AppConfig can be replaced at runtime and a typed
 * deep link URI can be opened. onViewCreated wires the views in order: initView sets up the MQTT
 * debug button, then initVar prefills both text fields and attaches their click handlers. Every
 * view access goes through the nullable binding, so each step does nothing when it is null.
 */
package com.fendavel.developeroptions.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendavel.AppConfig
import com.fendavel.crew.R
import com.fendavel.ToastHelper
import com.fendavel.ViewBindingOptions
import com.fendavel.baseclass.fragment.BaseFragment
import com.fendavel.developeroptions.databinding.LayoutDeveloperOptionBinding
import androidx.navigation.findNavController
import com.fendavel.safeNavigate
import com.fendavel.goneIf
import com.fendavel.hideKeyboard
import com.fendavel.viewBindingFragment

class DeveloperOptionsFragment : BaseFragment() {

    private val binding: LayoutDeveloperOptionBinding? by viewBindingFragment(
        LayoutDeveloperOptionBinding::class.java,
        ViewBindingOptions.Default
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated here, and the binding is first read in onViewCreated, after this
        // view exists.
        return layoutInflater.inflate(R.layout.layout_developer_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initVar()
    }

    private fun initView() {
        // A null binding skips the whole setup, leaving the button without a click listener.
        val btnMqtt = binding?.btnMqttDebug ?: return
        // goneIf receives true only when buildEnvironment equals 3; every other value passes
        // false.
        btnMqtt.goneIf(AppConfig.buildEnvironment == 3)
        btnMqtt.setOnClickListener {
            btnMqtt.findNavController()
                .safeNavigate(Uri.parse("astro://mqtt-debug-option"))
        }
    }

    private fun initVar() {
        binding?.etBaseUrl?.setText(AppConfig.API_HRIS_URL)
        binding?.btnBaseUrl?.setOnClickListener {
            val text = binding?.etBaseUrl?.text
            // Only a zero-length field is rejected, so a string of just a space still replaces the
            // URL.
            if (text != null && text.isNotEmpty()) {
                // The flag and the new URL are written together, and an empty field leaves both
                // unchanged.
                AppConfig.isNewUrl = true
                AppConfig.API_HRIS_URL = text.toString()
                binding?.root?.let { view ->
                    view.hideKeyboard()
                    ToastHelper.showMessageToast(
                        view, "Url sukses diganti ${binding?.etBaseUrl?.text}"
                    )
                }
            }
        }

        binding?.etDeeplink?.setText("astro://webview/?url=https://hris-dev.example/attendance")
        binding?.btnDeeplink?.setOnClickListener {
            val editText = binding?.etDeeplink?.text
            if (editText != null) {
                if (editText.isNotEmpty()) {
                    binding?.root?.hideKeyboard()
                    // Uri.parse does not validate its input, so any non-empty text, well-formed or
                    // not, is handed to navigate.
                    val shortcut = Uri.parse(binding?.etDeeplink?.text.toString())
                    navigate(shortcut)
                }
            }
        }
    }

}
