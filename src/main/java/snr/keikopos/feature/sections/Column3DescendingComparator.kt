/*
 * Orders string rows by their fourth element, largest first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

class Column3DescendingComparator : Comparator<List<String>> {
    /**
     * A row with fewer than four elements throws IndexOutOfBoundsException.
     */
    override fun compare(a: List<String>, b: List<String>): Int = compareValues(b[3], a[3])
}
