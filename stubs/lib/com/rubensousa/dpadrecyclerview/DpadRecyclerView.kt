// Stand-in for com.rubensousa.dpadrecyclerview's DpadRecyclerView (not served by any registry here):
// a RecyclerView with a linear layout that keeps the focused item at the parent alignment.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DpadRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int
        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    private var parentAlignment = ParentAlignment()
    private var smoothAlignment = false
    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private var focusOutFront = true
    private var focusOutBack = true
    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()
    private val orientation = if (attrs == null) VERTICAL
        else LayoutManager.getProperties(context, attrs, defStyle, 0).orientation

    init {
        // The library's DpadRecyclerView lays out its items through its own pivot layout manager,
        // which supports grid spans and child alignment; this stub installs a plain
        // LinearLayoutManager, so it only lays out a single row or column.
        layoutManager = DpadLayoutManager()
    }

    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean = false) {
        parentAlignment = alignment
        smoothAlignment = smooth
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        val next = super.focusSearch(focused, direction)
        if (next != null && isDescendant(next)) return next
        val backward = if (orientation == HORIZONTAL) {
            if (layoutDirection == LAYOUT_DIRECTION_RTL) FOCUS_RIGHT else FOCUS_LEFT
        } else FOCUS_UP
        val forward = if (orientation == HORIZONTAL) {
            if (layoutDirection == LAYOUT_DIRECTION_RTL) FOCUS_LEFT else FOCUS_RIGHT
        } else FOCUS_DOWN
        return when (direction) {
            backward -> if (focusOutFront) next else focused
            forward -> if (focusOutBack) next else focused
            else -> next
        }
    }

    private fun isDescendant(view: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent === this) return true
            parent = parent.parent
        }
        return false
    }

    /** Scrolls by [dx], [dy] with the configured duration and interpolator, or smoothly by default. */
    private fun alignBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior
        when {
            !smoothAlignment -> scrollBy(dx, dy)
            behavior == null -> smoothScrollBy(dx, dy)
            else -> smoothScrollBy(dx, dy, behavior.configSmoothScrollByInterpolator(dx, dy),
                behavior.configSmoothScrollByDuration(dx, dy))
        }
    }

    private inner class DpadLayoutManager : LinearLayoutManager(context, orientation, false) {

        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            val strategy = extraLayoutSpaceStrategy ?: return super.calculateExtraLayoutSpace(state, extraLayoutSpace)
            extraLayoutSpace[0] = strategy.calculateStartExtraLayoutSpace(state)
            extraLayoutSpace[1] = strategy.calculateEndExtraLayoutSpace(state)
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            layoutCompletedListeners.toList().forEach { it.onLayoutCompleted(state) }
        }

        // Puts the focused child's start edge on the keyline: the alignment offset plus, when
        // enabled, the fraction of the parent's size. Scrolling stops at the list's ends.
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
        ): Boolean {
            // Every edge other than NONE (MIN, MAX and MIN_MAX alike) aligns the child to the
            // keyline in this stub, and preferKeylineOverEdge is never read, unlike the library,
            // which uses the edge to decide whether the first and last items rest at the list's
            // edge or at the keyline.
            if (parentAlignment.edge == ParentAlignment.Edge.NONE) {
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
            }
            val size = if (orientation == HORIZONTAL) width - paddingLeft - paddingRight else height - paddingTop - paddingBottom
            val keyline = parentAlignment.offset + if (parentAlignment.isFractionEnabled) (size * parentAlignment.fraction).toInt() else 0
            val delta = if (orientation == HORIZONTAL) {
                if (layoutDirection == LAYOUT_DIRECTION_RTL) (width - paddingRight - keyline) - getDecoratedRight(child)
                else getDecoratedLeft(child) - paddingLeft - keyline
            } else getDecoratedTop(child) - paddingTop - keyline
            if (delta == 0) return false
            if (orientation == HORIZONTAL) alignBy(delta, 0) else alignBy(0, delta)
            return true
        }
    }
}
