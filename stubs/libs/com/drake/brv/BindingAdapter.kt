// Stand-in for BRV's BindingAdapter: a RecyclerView adapter over a model list (one item layout, a bind callback).
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    private val items = ArrayList<Any?>()

    /** Item layout; 0 shows each model's text in a TextView. */
    var itemLayout: Int = 0

    var onBind: (BindingViewHolder.() -> Unit)? = null

    val models: List<Any?> get() = items

    fun setModels(models: List<Any?>?) {
        items.clear()
        models?.let(items::addAll)
        notifyDataSetChanged()
    }

    fun addModels(models: List<Any?>?) {
        if (models.isNullOrEmpty()) return
        val start = items.size
        items.addAll(models)
        notifyItemRangeInserted(start, models.size)
    }

    override fun getItemCount(): Int = items.size

    /**
     * viewType is ignored: every row uses the one itemLayout, whereas BRV picks a layout per model
     * type registered with addType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val view = if (itemLayout != 0) LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        else TextView(parent.context)
        return BindingViewHolder(view)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = items[position]
        val bind = onBind
        if (bind != null) holder.bind()
        else (holder.itemView as? TextView)?.text = holder.model?.toString()
    }

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var model: Any? = null
            internal set
    }
}
