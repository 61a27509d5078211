/*
 * A RecyclerView adapter assembled from row delegates, each claiming items by class. A row's view
 * type is the index of the first delegate whose class takes the item, so the order of Builder.add
 * calls decides which delegate wins when more than one could. The same index then chooses the
 * delegate that creates the holder and binds it. submitList swaps the whole list and redraws every
 * row.
 */
package com.fendavel

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One kind of row: the items it draws, its view, and how an item fills it. */
abstract class AdapterDelegate<T : Any>(private val itemClass: Class<T>) {
    /**
     * isInstance also accepts subclasses of the delegate's class.
     */
    fun isForItem(item: Any): Boolean = itemClass.isInstance(item)

    abstract fun onCreateView(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBind(item: T, holder: RecyclerView.ViewHolder)

    /**
     * The unchecked cast holds because bind is reached only through the delegate whose isForItem
     * took the item.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun bind(item: Any, holder: RecyclerView.ViewHolder) = onBind(item as T, holder)
}

/** A list whose rows are drawn by the first delegate that takes each item. */
class CompositeAdapter private constructor(private val delegates: List<AdapterDelegate<*>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<Any> = emptyList()

    fun submitList(list: List<Any>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every item must be taken by some delegate; an unclaimed one gives -1, which is then used as
     * an index into delegates.
     */
    override fun getItemViewType(position: Int): Int = delegates.indexOfFirst { it.isForItem(items[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates[viewType].onCreateView(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the delegate index chosen when this holder was created.
        delegates[holder.itemViewType].bind(items[position], holder)
    }

    class Builder {
        private val delegates = mutableListOf<AdapterDelegate<*>>()

        fun add(delegate: AdapterDelegate<*>) = apply { delegates += delegate }

        /**
         * Copied, so adding to the builder later does not change an adapter already built.
         */
        fun build() = CompositeAdapter(delegates.toList())
    }
}

/** A row that only shows a text. */
open class TextRowDelegate<T : Any>(itemClass: Class<T>, private val text: (T) -> CharSequence) : AdapterDelegate<T>(itemClass) {
    override fun onCreateView(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(0, 8, 0, 8) }) {}

    override fun onBind(item: T, holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).text = text(item)
    }
}

/** A place to pick up at, by its name. */
data class PickupLocationItem(val placeHolder: String)

class PickupPlaceholderItem : TextRowDelegate<PickupLocationItem>(PickupLocationItem::class.java, { it.placeHolder })
