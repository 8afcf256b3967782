/*
 * Drives ReportFilterDialog and LocationFilterDropdown in desktop Compose UI tests backed by the
 * shared TestDb data. The dialog receives every value as a parameter and reports changes through
 * callbacks. Each test therefore keeps those values in mutableStateOf holders and reads them back
 * to see what the dialog reported. The tests cover period presets and custom date pickers, export
 * buttons, the customer picker, user chips, the invalid-range warning, and choosing a location by
 * kode.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runDesktopComposeUiTest
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.TestDb
import snr.keikopos.data.SessionManager
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.utils.DateUtils

@OptIn(ExperimentalTestApi::class)
class ReportFilterDialogTest {
    private val db = TestDb.db

    /** The values the program holds for the first dialog, joined to it as Main.kt does. */
    private class Form {
        /**
         * Both dates start from DateUtils.japanDate(), and jenis starts empty so the test can see
         * the dialog fill in a default.
         */
        val dari = mutableStateOf(DateUtils.japanDate())
        val sampai = mutableStateOf(DateUtils.japanDate())
        val jenis = mutableStateOf("")
        val customer = mutableStateOf("")
        var picked: CustomerModel? = null
        /**
         * Collects the key of every export action the dialog reports, in click order.
         */
        val exports = mutableListOf<String>()

        @Composable
        fun Show() = ReportFilterDialog(
            "Sales Sumaries", getFilterConfig("Sales Sumaries"), remember { SessionManager() },
            dari.value, sampai.value, jenis.value, "", "", customer.value, "", "", "", "", false, {}, "", {},
            { dari.value = it }, { sampai.value = it }, { jenis.value = it }, {}, {}, {}, {}, {}, {}, {},
            { exports += it }, {}, { _: SupplierModel -> },
            { c: CustomerModel -> picked = c; customer.value = c.namaCustomer }, { _: v_BarangModel -> }
        )
    }

    @Test
    fun formDialogDefaultsJenisSetsPeriodAndExports() = runDesktopComposeUiTest(1200, 1800) {
        val form = Form()
        setContent { form.Show() }
        // jenis becomes PJ without any test action, so the wait both checks that default and lets
        // the dialog settle before clicking.
        waitUntil(timeoutMillis = 10_000) { form.jenis.value == "PJ" }

        onNodeWithText("Periode").performClick()
        onNodeWithText("Kemarin").performClick()
        val yesterday = LocalDate.now().minusDays(1).toString()
        // Dates come back as ISO yyyy-MM-dd strings, the same form that LocalDate.toString
        // produces.
        assertEquals(yesterday to yesterday, form.dari.value to form.sampai.value)
        onAllNodes(isSelectable())[5].performClick() // the "Bulan sebelum" radio
        val firstOfMonth = LocalDate.now().withDayOfMonth(1)
        // The previous month runs from the first of last month to the day before this month's
        // first, so month lengths need no special handling.
        assertEquals("${firstOfMonth.minusMonths(1)}" to "${firstOfMonth.minusDays(1)}", form.dari.value to form.sampai.value)
        onAllNodes(isSelectable())[6].performClick() // "Custom" opens the dari picker, then the sampai picker
        // Day 10 is picked in the first picker by a substring match on its label. The second
        // picker is confirmed unchanged, so sampai keeps the previous month's last day.
        onNodeWithText(" 10", substring = true).performClick()
        onNodeWithText("OK").performClick()
        onNodeWithText("OK").performClick()
        assertEquals("${firstOfMonth.minusMonths(1).withDayOfMonth(10)}" to "${firstOfMonth.minusDays(1)}", form.dari.value to form.sampai.value)
        onAllNodes(isSelectable())[6].assertIsSelected()

        onNodeWithText("Tampilkan").performClick()
        onNodeWithText("Excel").performClick()
        // In this layout the buttons report upper-case keys, unlike the labels reported by the
        // chip dialog below.
        assertEquals(listOf("TAMPILKAN", "EXCEL"), form.exports)
    }

    @Test
    fun formDialogCustomerPickerHandsModelOn() = runDesktopComposeUiTest(1200, 1800) {
        val form = Form()
        setContent { form.Show() }
        onNodeWithText("Customer").performClick()
        // Customers load from the database asynchronously, so the test waits for the labelled
        // entry before clicking it.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Toko Berkah (C01)").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Toko Berkah (C01)").performClick()
        waitForIdle()
        assertEquals(CustomerModel("C01", "Toko Berkah"), form.picked)
        // After the pick, the list entry with the code is gone and the field shows only the name
        // set by the callback.
        onNodeWithText("Toko Berkah (C01)").assertDoesNotExist()
        onNodeWithText("Toko Berkah").assertExists()
    }

    @Test
    fun chipDialogExportsPrintUsersAndInvalidRange() = runDesktopComposeUiTest(1200, 1200) {
        val name = mutableStateOf("Laporan Penjualan")
        val dari = mutableStateOf("2026-03-01")
        val exports = mutableListOf<String>()
        // This config gives the chip-style dialog, whose export callback receives "PDF", "Excel"
        // and "Print".
        val config = FilterConfig(showPeriode = true, showUserId = true, showCompareMode = true)
        setContent {
            ReportFilterDialog(
                name.value, config, remember { SessionManager() }, dari.value, "2026-03-31", "", "", "", "", "", "",
                "", "", false, {}, "", {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, { exports += it }, {},
                { _: String -> }, { _: String -> }, { _: String -> }
            )
        }
        onNodeWithText("PDF").performClick()
        onNodeWithText("Excel").performClick()
        onNodeWithText("Cetak Nota").assertDoesNotExist()
        // Renaming the report makes the Cetak Nota button appear, and clicking it reports Print.
        name.value = "Nota Penjualan"
        onNodeWithText("Cetak Nota").performClick()
        assertEquals(listOf("PDF", "Excel", "Print"), exports)

        // The user chips include K01 and I01 but not A01.
        onNodeWithText("K01").assertExists()
        onNodeWithText("I01").assertExists()
        onNodeWithText("A01").assertDoesNotExist()

        val warning = "⚠️ Tanggal Invalid: Mulai harus sebelum Selesai"
        onNodeWithText(warning).assertDoesNotExist()
        onNode(isToggleable()).assertIsEnabled()
        // Moving dari past sampai shows the warning and disables both exports and the toggle.
        dari.value = "2026-04-01"
        onNodeWithText(warning).assertExists()
        onNodeWithText("PDF").assertIsNotEnabled()
        onNodeWithText("Excel").assertIsNotEnabled()
        onNode(isToggleable()).assertIsNotEnabled()
    }

    @Test
    fun locationDropdownShowsNamaAndSendsKode() = runDesktopComposeUiTest {
        val lokasi = mutableStateOf("BCC")
        setContent {
            val options by db.lokasiDao().selectAll().collectAsState(emptyList())
            // Options come from the lokasi table. The dropdown shows names but the callback
            // receives the kode, and Semua Lokasi sends an empty kode.
            LocationFilterDropdown(lokasi.value, options, { lokasi.value = it })
        }
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Toko Pusat").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Pilih Lokasi").performClick()
        onNodeWithText("Gudang").performClick()
        assertEquals("GDG", lokasi.value)
        onNodeWithText("Gudang").assertExists()
        onNodeWithContentDescription("Pilih Lokasi").performClick()
        onNodeWithText("Semua Lokasi").performClick()
        assertEquals("", lokasi.value)
    }
}
