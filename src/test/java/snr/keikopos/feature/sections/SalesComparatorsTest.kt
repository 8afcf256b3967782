/*
 * Sorts the same three SalesGroupRow values with each sales comparator and checks the expected
 * order. It then checks the two column comparators on rows of strings.
 */
package snr.keikopos.feature.sections

import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

class SalesComparatorsTest {
    @Test
    fun eachComparatorOrdersAsNamed() {
        val a = SalesGroupRow("b", 2.0, 30.0, 1.0)
        val b = SalesGroupRow("c", 3.0, 10.0, 2.0)
        val c = SalesGroupRow("a", 1.0, 20.0, 3.0)
        // The second field is highest in b and lowest in c, so every nilai-descending comparator,
        // including the five numbered variants, must give b, a, c.
        val byNilai = listOf(b, a, c)
        listOf(
            NilaiDescendingComparator() to byNilai,
            QtyDescendingComparator() to listOf(a, c, b),
            ProfitDescendingComparator() to listOf(c, b, a),
            LabelAscendingComparator() to listOf(c, a, b),
            SalesNilaiDescendingComparator1() to byNilai,
            SalesNilaiDescendingComparator2() to byNilai,
            SalesNilaiDescendingComparator3() to byNilai,
            SalesNilaiDescendingComparator4() to byNilai,
            SalesNilaiDescendingComparator5() to byNilai
        ).forEach { (cmp, want) -> assertEquals(cmp.javaClass.simpleName, want, listOf(a, b, c).sortedWith(cmp)) }

        // Columns 2 and 3 compare as text, so "9" ranks above "10".
        val r0 = listOf("x", "y", "10", "5")
        val r1 = listOf("x", "y", "9", "7")
        val r2 = listOf("x", "y", "5", "10")
        assertEquals(listOf(r1, r2, r0), listOf(r0, r1, r2).sortedWith(Column2DescendingComparator()))
        // Column 3 holds 5, 7 and 10; as text "7" > "5" > "10", giving r1, r0, r2.
        assertEquals(listOf(r1, r0, r2), listOf(r0, r1, r2).sortedWith(Column3DescendingComparator()))
    }
}
