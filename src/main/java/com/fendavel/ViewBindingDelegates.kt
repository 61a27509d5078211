/*
 * Provides a property delegate that gives a Fragment the ViewBinding of its current view. The
 * binding is created by reflectively calling the binding class's static bind(View) and is cached
 * until the fragment's view changes.
 */
package com.fendavel

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

enum class ViewBindingOptions { Default }

/** The binding of the fragment's current view, made on first use; null while there is no view. */
class FragmentViewBinding<T : ViewBinding>(private val bindingClass: Class<T>) : ReadOnlyProperty<Fragment, T?> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
        // Before onCreateView, or after the view is destroyed, this yields null instead of
        // throwing.
        val view = thisRef.view ?: return null
        val current = binding
        // The cache is reused only for the same root view, so a view recreated after a back-stack
        // return gets a fresh binding.
        if (current != null && current.root === view) return current
        @Suppress("UNCHECKED_CAST")
        return (bindingClass.getMethod("bind", View::class.java).invoke(null, view) as T).also { binding = it }
    }
}

fun <T : ViewBinding> Fragment.viewBindingFragment(
    bindingClass: Class<T>,
    options: ViewBindingOptions = ViewBindingOptions.Default,
): FragmentViewBinding<T> = FragmentViewBinding(bindingClass)

/**
 * In this reified form the binding class comes from the type argument, as in
 * viewBindingFragment<ViewErrorEmptyBinding>().
 */
inline fun <reified T : ViewBinding> Fragment.viewBindingFragment(): FragmentViewBinding<T> =
    FragmentViewBinding(T::class.java)
