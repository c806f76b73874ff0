package status

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.service.ServiceRegistry
import behavior.BarBehavior

/**
 * Wraps [target] in a frame that shows either the target or one status page over its place.
 * Pages are inflated on first show; a tap on a page reaches [listener] unless its behavior keeps it.
 */
class UiStatusManager<T : View>(
    private val target: T,
    behaviors: List<BarBehavior>,
    private val listener: BarBehavior.StatusClickListener?,
) {
    private val behaviors = behaviors.associateBy { it.javaClass }
    private val pages = mutableMapOf<Class<*>, View>()
    private val binders = mutableMapOf<Class<*>, StatusViewBinder>()
    private var current: Class<*> = ServiceRegistry::class.java
    private val frame = FrameLayout(target.context)

    init {
        val parent = target.parent as? ViewGroup
        if (parent != null) {
            val index = parent.indexOfChild(target)
            val params = target.layoutParams
            parent.removeView(target)
            parent.addView(frame, index, params)
        } else {
            target.layoutParams?.let { frame.layoutParams = it }
        }
        frame.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** The frame that now stands where the target stood. */
    fun rootView(): View = frame

    /** Sets how [type]'s page is filled when it is shown. */
    fun register(type: Class<out BarBehavior>, binder: StatusViewBinder): UiStatusManager<T> {
        binders[type] = binder
        return this
    }

    /** Shows [type]'s page over the target; the content state shows the target. */
    fun show(type: Class<out BarBehavior>) {
        val behavior = behaviors[type]
        if (behavior == null || behavior.getResourceId() == 0) {
            dismiss()
            return
        }
        val page = pages.getOrPut(type) {
            behavior.createView(frame.context).also { view ->
                view.setOnClickListener { clicked ->
                    if (!behavior.shouldShow(clicked.context, clicked)) listener?.onStatusClick(clicked)
                }
                frame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        binders[type]?.bindView(frame.context, page)
        pages.forEach { (key, view) -> view.visibility = if (key == type) View.VISIBLE else View.GONE }
        target.visibility = View.INVISIBLE
        current = type
    }

    /** Hides any status page and shows the target again. */
    fun dismiss() {
        pages.values.forEach { it.visibility = View.GONE }
        target.visibility = View.VISIBLE
        current = ServiceRegistry::class.java
    }

    fun hide() = dismiss()

    /** The class of the page shown now; ServiceRegistry when the content is shown. */
    fun currentType(): Class<*> = current

    fun currentStatus(): Class<*> = current
}
