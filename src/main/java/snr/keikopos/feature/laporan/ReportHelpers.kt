package snr.keikopos.feature.laporan

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity

data class ListReportData(
    val title: String,
    val subtitle: String,
    val headers: List<String>,
    val rows: List<List<String>>,
    val footer: List<String> = emptyList()
)

private val idSymbols = DecimalFormatSymbols(Locale.forLanguageTag("id-ID"))

/** Amount in the Indonesian style: dot for thousands, comma for decimals, e.g. "1.234,50". */
fun nf(value: Double): String = DecimalFormat("#,##0.00", idSymbols).format(value)

/** Percentage in the same style, e.g. "12,50%"; "-" when there is none. */
fun pctStr(value: Double?): String = if (value == null) "-" else nf(value) + "%"

/** Sort key to chip label, for one report. */
fun getSortOptions(reportName: String): MutableMap<String, String> =
    if (reportName == "Laporan Distribusi") {
        mutableMapOf("nama_barang" to "Nama Barang", "nama_lokasi" to "Nama Lokasi", "qty_total" to "Total Qty")
    } else {
        mutableMapOf("SubTotal" to "Sub Total", "Qty" to "Qty", "Laba" to "Laba", "NamaBrg" to "Nama Barang", "KodeBrg" to "Kode Barang")
    }

/** (kode, nama) of every akun. */
suspend fun loadAkunOptions(): List<Pair<String, String>> = withContext(Dispatchers.IO) {
    DatabaseHelper.getDatabase().selectAkun().executeAsList()
}

suspend fun loadUserOptions(db: KeikoDatabase): List<UserEntity> = db.userDao().getActiveUsers()
