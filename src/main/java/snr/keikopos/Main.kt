package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.laporan.ReportFilterDialog
import snr.keikopos.feature.laporan.buildReportRoute
import snr.keikopos.feature.laporan.getFilterConfig
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.utils.DateUtils

/**
 * Opens the filter sheet of the report named by the first argument; any second argument opens the
 * chip sheet instead. Each export prints one line; closing the sheet ends the program.
 */
fun main(args: Array<String>) = application {
    Window(onCloseRequest = ::exitApplication, title = "Laporan", state = rememberWindowState(width = 1200.dp, height = 960.dp)) {
        MaterialTheme {
            ReportFilterScreen(args.getOrElse(0) { "Sales Sumaries" }, args.size > 1, ::exitApplication)
        }
    }
}

@Composable
private fun ReportFilterScreen(reportName: String, chipSheet: Boolean, onClose: () -> Unit) {
    val sessionManager = remember { SessionManager() }
    var dari by remember { mutableStateOf(DateUtils.japanDate()) }
    var sampai by remember { mutableStateOf(DateUtils.japanDate()) }
    var jenis by remember { mutableStateOf("") }
    var lokasi by remember { mutableStateOf("") }
    var supplier by remember { mutableStateOf("") }
    var customer by remember { mutableStateOf("") }
    var barang by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf("") }
    var userId by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    var compare by remember { mutableStateOf(false) }
    var akun by remember { mutableStateOf("") }
    val onExport = { action: String ->
        println(
            "$action ${buildReportRoute(reportName) ?: reportName} dari=$dari sampai=$sampai jenis=$jenis lokasi=$lokasi " +
                "supplier=$supplier customer=$customer barang=$barang sort=$sort user=$userId status=$status " +
                "akun=$akun compare=$compare"
        )
    }
    if (chipSheet) {
        val jenisRows by sessionManager.database.jenisDao().selectAll().collectAsState(emptyList())
        val lokasiRows by sessionManager.database.lokasiDao().selectAll().collectAsState(emptyList())
        val config = getFilterConfig(reportName).copy(
            jenisOptions = jenisRows.map { it.kode },
            lokasiOptions = lokasiRows.map { it.nama ?: it.kode }
        )
        ReportFilterDialog(
            reportName, config, sessionManager, dari, sampai, jenis, lokasi, supplier, customer, barang, sort,
            userId, status, compare, { compare = it }, akun, { akun = it }, { dari = it }, { sampai = it },
            { jenis = it }, { lokasi = it }, {}, {}, {}, { sort = it }, { userId = it }, { status = it },
            onExport, onClose, { name: String -> supplier = name }, { name: String -> customer = name },
            { name: String -> barang = name }
        )
    } else {
        ReportFilterDialog(
            reportName, getFilterConfig(reportName), sessionManager, dari, sampai, jenis, lokasi, supplier, customer,
            barang, sort, userId, status, compare, { compare = it }, akun, { akun = it }, { dari = it },
            { sampai = it }, { jenis = it }, { lokasi = it }, {}, {}, {}, { sort = it }, { userId = it },
            { status = it }, onExport, onClose, { picked: SupplierModel -> supplier = picked.namaSupplier },
            { picked: CustomerModel -> customer = picked.namaCustomer }, { picked: v_BarangModel -> barang = picked.namaBarang }
        )
    }
}
