/*
 * Orders SalesGroupRow items by nilai, with the largest value first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

class SalesNilaiDescendingComparator1 : Comparator<SalesGroupRow> {
    /**
     * Rows with equal nilai compare as zero and keep their relative order.
     */
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int =
        compareValues(b.nilai, a.nilai)
}
