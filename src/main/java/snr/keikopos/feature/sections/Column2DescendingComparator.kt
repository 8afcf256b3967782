/*
 * Orders string rows by their third element, largest first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

class Column2DescendingComparator : Comparator<List<String>> {
    /**
     * Values compare as text, so "9" sorts before "10".
     */
    override fun compare(a: List<String>, b: List<String>): Int = compareValues(b[2], a[2])
}
