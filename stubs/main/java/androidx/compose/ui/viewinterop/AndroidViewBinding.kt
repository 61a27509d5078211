/*
 * Stand-in for androidx.compose.ui:ui-viewbinding, which the registry does not serve: shows a view
 * binding's layout in Compose, on AndroidView.
 */
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.viewbinding.ViewBinding

/**
 * Removes no fragments on disposal, unlike the library, which removes those its
 * FragmentContainerViews added.
 */
@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {},
) {
    AndroidView(
        factory = { context ->
            val binding = factory(LayoutInflater.from(context), FrameLayout(context), false)
            binding.root.tag = binding
            binding.root
        },
        modifier = modifier,
        update = { view ->
            @Suppress("UNCHECKED_CAST")
            (view.tag as T).update()
        },
    )
}
