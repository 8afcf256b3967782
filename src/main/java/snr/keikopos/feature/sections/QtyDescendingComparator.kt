/*
 * Orders SalesGroupRow items by qty, with the largest value first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

class QtyDescendingComparator : Comparator<SalesGroupRow> {
    /**
     * For qty 5 and 2, this returns negative, so 5 comes first.
     */
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int =
        compareValues(b.qty, a.qty)
}
