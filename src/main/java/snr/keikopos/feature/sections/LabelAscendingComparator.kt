/*
 * Orders SalesGroupRow items by label in ascending order.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

class LabelAscendingComparator : Comparator<SalesGroupRow> {
    /**
     * compareValues puts a null label, if one is possible, first.
     */
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int =
        compareValues(a.label, b.label)
}
