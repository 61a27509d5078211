package com.fendavel.baseclass.fragment

import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AstroWebViewFragment : WebViewFragment() {

    companion object {
        const val PARAM_URL = "url"
        const val PARAM_TITLE = "title"
    }

    private val urlParam by lazy {
        arguments?.getString(PARAM_URL) ?: ""
    }
    private val title by lazy {
        arguments?.getString(PARAM_TITLE) ?: ""
    }

    override fun initView() {
        setToolbar(title)

        if ((urlParam.length > 0)) {
            setUrl(urlParam)
        } else {
            findNavController().popBackStack()
        }
    }

}
