/*
 * Orders string-long pairs ascending by their long value, ignoring the string.
 */
package com.zaldevo.simplestreamingtvboxapp.fragment

class LiveFavouritesComparator : Comparator<Pair<String, Long>> {
    override fun compare(o1: Pair<String, Long>, o2: Pair<String, Long>): Int {
        return o1.second.compareTo(o2.second)
    }
}
