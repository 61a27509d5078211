/*
 * Opens the page named in the fragment arguments. It reads the address, title and optional cookie
 * lazily, stores the cookie for that address before loading, and leaves the screen at once when no
 * address is given.
 */
package com.fendavel.baseclass.fragment

import android.webkit.CookieManager
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AstroWebViewFragment : Hilt_AstroWebViewFragment() {

    companion object {
        const val PARAM_URL = "url"
        const val PARAM_TITLE = "title"
        const val PARAM_COOKIE = "cookie"
    }

    private val urlParam by lazy {
        arguments?.getString(PARAM_URL) ?: ""
    }
    private val title by lazy {
        arguments?.getString(PARAM_TITLE) ?: ""
    }
    private val cookie by lazy {
        arguments?.getString(PARAM_COOKIE)
    }

    override fun initView() {
        setToolbar(title)

        if (urlParam.isNotEmpty()) {
            // A blank cookie or the literal "{cookie}" is skipped, so the cookie store gets only a
            // real value, and it gets it before the first request.
            cookie?.takeIf { it.isNotEmpty() && it != "{cookie}" }?.let { CookieManager.getInstance().setCookie(urlParam, it) }
            setUrl(urlParam)
        } else {
            findNavController().popBackStack()
        }
    }

}
