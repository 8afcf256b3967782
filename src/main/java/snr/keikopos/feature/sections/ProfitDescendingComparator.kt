/*
 * Orders SalesGroupRow items by profit, with the largest value first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

class ProfitDescendingComparator : Comparator<SalesGroupRow> {
    /**
     * Swapped arguments make rows with higher profit sort earlier.
     */
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int =
        compareValues(b.profit, a.profit)
}
