/*
 * Exercises the report helpers without a database. It covers filter configs and web routes chosen
 * by report name, URL encoding, the HTML report wrapper and its embedded script, and the
 * conversion of accounting data into ReportData rows. The interactive HTML is loaded into an
 * HtmlUnit browser through a mock connection, so the sorting, CSV export, search and print
 * handlers run as real JavaScript. Amounts are expected in Indonesian style, with dots grouping
 * thousands and a comma before two decimals.
 */
package snr.keikopos.feature.laporan

import org.htmlunit.MockWebConnection
import org.htmlunit.WebClient
import org.htmlunit.html.HtmlElement
import org.htmlunit.html.HtmlPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.feature.laporan.AkuntansiExportConverter.bukuBesarToReportData
import snr.keikopos.feature.laporan.AkuntansiExportConverter.labaRugiToReportData
import snr.keikopos.feature.laporan.AkuntansiExportConverter.neracaMutasiToReportData
import snr.keikopos.feature.laporan.AkuntansiExportConverter.neracaToReportData
import snr.keikopos.shared.repository.BukuBesarInfo
import snr.keikopos.shared.repository.BukuBesarItem
import snr.keikopos.shared.repository.LabaRugiData
import snr.keikopos.shared.repository.LabaRugiItem
import snr.keikopos.shared.repository.NeracaItem
import snr.keikopos.shared.repository.NeracaMutasiItem
import snr.keikopos.shared.repository.NilaiPerbandingan

class LaporanHelpersTest {
    @Test
    fun filterConfigByReportName() {
        assertEquals(FilterConfig(showPeriode = true, showLokasi = true, showBarang = true, showStatus = true), getFilterConfig("SPK"))
        assertEquals(
            FilterConfig(showPeriode = true, showJenis = true, showLokasi = true, showCustomer = true, showBarang = true),
            getFilterConfig("Sales Sumaries")
        )
        // An unknown report name yields the default FilterConfig, so every filter flag keeps its
        // default.
        assertEquals(FilterConfig(), getFilterConfig("Laporan Tak Dikenal"))
    }

    @Test
    fun reportRouteAndEncoding() {
        // Routes are fixed per name rather than derived by one rule: "Sales Sumaries" gets a
        // repeated last segment, "Sales & Stock" becomes SalesAndStock, and SPK has a filter
        // config but no web route, so it gives null.
        assertEquals("api/WebReport/Sales/Sumaries/Sumaries", buildReportRoute("Sales Sumaries"))
        assertEquals("api/WebReport/Sales/SalesAndStock", buildReportRoute("Sales & Stock"))
        assertNull(buildReportRoute("SPK"))
        // enc percent-encodes reserved characters and writes a space as %20, not as +.
        assertEquals("Sales%20%26%20Stock", "Sales & Stock".enc())
        assertEquals("a%3Fb%3D1", "a?b=1".enc())
    }

    @Test
    fun reportHtmlHeaderSubtitleScriptAndEscaping() {
        // Title and subtitle are HTML-escaped while the body argument is inserted as is; without
        // the interactive flag no script is emitted.
        val plain = buildReportHtml("A & <B>", "Per \"1\"", "<table></table>")
        assertTrue(plain.contains("<div class=\"header\"><h1>A &amp; &lt;B&gt;</h1></div><p class=\"subtitle\">Per &quot;1&quot;</p><table></table>"))
        assertFalse(plain.contains("<script>"))

        // Passing a company name switches the layout: the escaped company name becomes the h1 with
        // a phone line, the report title and subtitle move into divs, and the paragraph subtitle
        // is dropped.
        val withCompany = buildReportHtml("Neraca", "Per 1", "<table></table>", "Toko <K>", companyPhone = "0812", interactive = true)
        assertTrue(withCompany.contains("<h1>Toko &lt;K&gt;</h1><div class=\"info\">Telp: 0812</div>"))
        assertTrue(withCompany.contains("<div class=\"title\" style=\"margin-top:4px;\">Neraca</div><div class=\"subtitle\">Per 1</div></div><table>"))
        assertFalse(withCompany.contains("<p class=\"subtitle\">"))
        assertTrue(withCompany.contains("<script>"))
    }

    @Test
    fun reportPageSortsTextNumbersAndPercentsAndExportsEveryTable() {
        // Splits each row string on spaces into cells, so every row string must hold exactly three
        // words to match the three headers.
        fun table(vararg rows: String) = "<table><thead><tr><th>Kode</th><th>Nilai</th><th>Prev</th></tr></thead><tbody>" +
            rows.joinToString("") { r -> "<tr>" + r.split(" ").joinToString("") { "<td>$it</td>" } + "</tr>" } + "</tbody></table>"
        // The first table mixes account codes, formatted negative amounts and percentages. The
        // second sits in a wrapper div after a label div, which the search and print checks later
        // toggle.
        val html = buildReportHtml("Neraca", "", table("2-10130 1.234,50 33,33%", "1-10129 -1.000,00 9,50%", "1-10101 250,00 -2,00%") +
            "<div style=\"margin-top:4px\"><div>JENIS RJ</div>" + table("A 4,00 1", "B 3,00 2", "C 2,00 3", "D 1,00 4") + "</div>", interactive = true)
        WebClient().use { client ->
            client.webConnection = MockWebConnection().apply { setDefaultResponse(html) }
            val page = client.getPage<HtmlPage>("http://localhost/")
            fun js(code: String) = page.executeJavaScript(code).javaScriptResult.toString()
            // Reads one column of the given tbody as space-joined text, so the order after a sort
            // can be compared.
            fun column(table: Int, cell: Int) = js("Array.from(document.querySelectorAll('tbody')[$table].rows).map(function(r){return r.cells[$cell].textContent}).join(' ')")
            // Header indices run across both tables: 0 to 2 belong to the first table and 3 to 5
            // to the second.
            fun click(header: Int) = (page.querySelectorAll("th")[header] as HtmlElement).click<HtmlPage>()

            // A first click sorts ascending. Codes compare as text, the amount column orders
            // -1.000,00 below 250,00 despite the dots and commas, and the percent column puts
            // -2,00% first.
            click(0)
            assertEquals("1-10101 1-10129 2-10130", column(0, 0))
            click(1)
            assertEquals("-1.000,00 250,00 1.234,50", column(0, 1))
            click(2)
            assertEquals("-2,00% 9,50% 33,33%", column(0, 2))
            // The sorted header gets a caret appended to its text.
            assertEquals("Prev ^", page.querySelectorAll("th")[2].textContent)
            // Header 4 is the second table's Nilai column; sorting ascending puts D (1,00) first.
            click(4)
            assertEquals("D C B A", column(1, 0))

            // Blob and createObjectURL are replaced so the export button's CSV text is captured in
            // window.csv instead of being downloaded.
            js("window.Blob=function(parts){window.csv=parts[0]};URL.createObjectURL=function(){return '#'}")
            (page.querySelector("button.ctrl") as HtmlElement).click<HtmlPage>()
            val csv = js("window.csv").lines()
            assertEquals("\"Kode\";\"Nilai\";\"Prev\"", csv[1])
            // The count is written as 2 + 3 + 4: the three and four data rows of the two tables
            // plus two more lines, with the column headers on the second line, quoted and
            // separated by semicolons.
            assertEquals(2 + 3 + 4, csv.size)

            // Searching for a code that appears only in the first table must hide the second
            // table's wrapper, its label div and its header.
            js("var s=document.querySelector('input');s.value='2-10130';s.dispatchEvent(new Event('input'))")
            val secondTable = "var t=document.querySelectorAll('table')[1];[t.parentNode,t.previousElementSibling,t.tHead].map(function(e){return e.style.display}).join()"
            assertEquals("none,none,none", js(secondTable))
            // onbeforeprint clears those inline display values, so a printout shows every table
            // whatever the current search is.
            js("onbeforeprint()")
            assertEquals(",,", js(secondTable))
        }
    }

    @Test
    fun neracaWithAndWithoutCompare() {
        // The first item carries previous, difference and percent values; the second passes only
        // the current amount and takes the rest from the constructor defaults.
        val items = listOf(
            NeracaItem("1-101", "Kas", "Aset", "Lancar", "Kas", 1234.5, 1000.0, 234.5, 23.45),
            NeracaItem("1-102", "Bank", "Aset", "Lancar", "Bank", 1_000_000.0)
        )
        val plain = neracaToReportData(items, "Per 1")
        assertEquals(listOf("NERACA", "Per 1"), listOf(plain.title, plain.subtitle))
        assertEquals(6, plain.headers.size)
        assertEquals(listOf("1-101", "Kas", "Aset", "Lancar", "Kas", "1.234,50"), plain.rows[0])
        // The total 1.001.234,50 is 1.234,50 plus 1.000.000,00, with blanks under the text
        // columns.
        assertEquals(listOf("", "TOTAL", "", "", "", "1.001.234,50"), plain.footer)

        val compare = neracaToReportData(items, "Per 1", showCompare = true)
        assertEquals(9, compare.headers.size)
        assertEquals(listOf("1.234,50", "1.000,00", "234,50", "23,45%"), compare.rows[0].drop(5))
        // The item without compare values shows a dash in the percent column.
        assertEquals("-", compare.rows[1][8])
        // With compare on, the footer totals both the current and previous columns, and leaves
        // difference and percent blank.
        assertEquals(listOf("", "TOTAL", "", "", "", "1.001.234,50", "1.000,00", "", ""), compare.footer)
    }

    @Test
    fun labaRugiSectionsAndNeracaMutasi() {
        val data = LabaRugiData(
            listOf(LabaRugiItem("4-1", "Penjualan", 5000.0)),
            listOf(LabaRugiItem("5-1", "HPP Barang", 3000.0)),
            listOf(LabaRugiItem("6-1", "Gaji", 1000.0)),
            NilaiPerbandingan(999.0, 800.0, 199.0, 25.0)
        )
        val lr = labaRugiToReportData(data, "Jan")
        // Each section's items become rows tagged in the third column with the section name, in
        // the order pendapatan, HPP, biaya.
        assertEquals(listOf("PENDAPATAN", "HPP", "BIAYA"), lr.rows.map { it[2] })
        // Laba bersih is taken from the supplied NilaiPerbandingan (999), not computed as 5000 −
        // 3000 − 1000, which would give 1000.
        assertEquals(listOf("", "LABA BERSIH", "", "999,00"), lr.footer)
        // With the compare flag set, previous, difference and percent follow the current figure in
        // the footer.
        assertEquals(listOf("999,00", "800,00", "199,00", "25,00%"), labaRugiToReportData(data, "Jan", true).footer.drop(3))

        val mutasi = neracaMutasiToReportData(listOf(NeracaMutasiItem("1-1", "Kas", "Aset", "Lancar", 100.0, 50.0, 20.0, 130.0)), "Jan")
        assertEquals(listOf("1-1", "Kas", "Aset", "Lancar", "100,00", "50,00", "20,00", "130,00"), mutasi.rows.single())
        // Neraca mutasi produces no totals row.
        assertTrue(mutasi.footer.isEmpty())
    }

    @Test
    fun bukuBesarDatesAndClosingSaldo() {
        val info = BukuBesarInfo(
            "1-1", "Kas", 100.0, listOf(
                BukuBesarItem("2026-03-05 10:00:00", "J1", "Jual", 50.0, 0.0, 150.0),
                BukuBesarItem("2026-03-06", "J2", "Beli", 0.0, 30.0, 120.0)
            )
        )
        val bb = bukuBesarToReportData(info, "Mar")
        assertEquals("BUKU BESAR - 1-1 Kas", bb.title)
        // A timestamp is cut to its date and reordered to day-month-year; a plain date converts
        // the same way.
        assertEquals(listOf("05-03-2026", "J1", "Jual", "50,00", "0,00", "150,00"), bb.rows[0])
        // The footer shows the opening saldo as text and the closing saldo as the last item's
        // running balance, 120,00.
        assertEquals(listOf("", "", "Saldo Awal: 100,00", "", "", "120,00"), bb.footer)
        // With no items, the closing saldo falls back to the opening saldo.
        assertEquals("100,00", bukuBesarToReportData(info.copy(items = emptyList()), "Mar").footer.last())
    }
}
