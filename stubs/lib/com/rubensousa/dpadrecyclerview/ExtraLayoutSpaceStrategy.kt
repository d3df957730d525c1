// Stand-in for com.rubensousa.dpadrecyclerview's ExtraLayoutSpaceStrategy (not served by any registry here).
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int = 0
    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
