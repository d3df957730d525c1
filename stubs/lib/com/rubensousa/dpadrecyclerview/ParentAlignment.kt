// Stand-in for com.rubensousa.dpadrecyclerview's ParentAlignment (not served by any registry here).
package com.rubensousa.dpadrecyclerview

data class ParentAlignment(
    val edge: Edge = Edge.MIN_MAX,
    val offset: Int = 0,
    val fraction: Float = 0.5f,
    val isFractionEnabled: Boolean = true,
    val preferKeylineOverEdge: Boolean = false
) {
    enum class Edge { NONE, MIN, MAX, MIN_MAX }
}
