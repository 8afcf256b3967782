package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.data.SessionManager
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

/**
 * Holds no filter values of its own. Every selection comes in as a parameter and every change goes
 * out through a callback. Only the picker flags and the akun menu's open state live here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportFilterDialog(
    reportName: String,
    config: FilterConfig,
    sessionManager: SessionManager,
    dari: String,
    sampai: String,
    selectedJenis: String,
    selectedLokasi: String,
    selectedSupplier: String,
    selectedCustomer: String,
    selectedBarang: String,
    selectedSort: String,
    selectedUserId: String,
    selectedStatus: String,
    selectedCompareMode: Boolean = false,
    onCompareModeChange: (Boolean) -> Unit = {},
    selectedAkun: String = "",
    onAkunChange: (String) -> Unit = {},
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    onJenisChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onSupplierClick: () -> Unit,
    onCustomerClick: () -> Unit,
    onBarangClick: () -> Unit,
    onSortChange: (String) -> Unit,
    onUserIdChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    onExport: (String) -> Unit,
    onDismiss: () -> Unit,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onBarangSelect: (v_BarangModel) -> Unit
) {


    // The database handle is looked up once and reused for the life of this composition.
    val db = remember { snr.keikopos.db.DatabaseHelper.getDatabase() }
    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }
    // This one sheet state is passed to the main sheet and to all three picker sheets. With
    // skipPartiallyExpanded each sheet opens straight to full height.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    // Both lists start empty and fill when the database emits. The first frame therefore never has
    // any jenis options.
    val jenisOptions by db.jenisDao().selectAll().collectAsState(initial = emptyList())
    val lokasiOptions by db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // Set default jenis ke opsi pertama bila belum ada jenis yang dipilih
    LaunchedEffect(jenisOptions) {
        if (selectedJenis.isEmpty() && jenisOptions.isNotEmpty() && config.showJenis) {
            onJenisChange(jenisOptions.first().kode)
        }
    }

    // A picker sheet is composed only while its flag is true. Its own dismiss clears the flag, and
    // the picked value goes straight to the caller's callback.
    if (showSupplierSearch) {
        snr.keikopos.global.CommonResponsiveSheet(
            show = showSupplierSearch,
            onDismiss = { showSupplierSearch = false },
            sheetState = sheetState,
            widthFraction = 0.9f
        ) {
            snr.keikopos.feature.catalog.SupplierDialog(
                show = true,
                onDismiss = { showSupplierSearch = false },
                onSupplierSelected = onSupplierSelect,
                hideTitle = true
            )
        }
    }

    if (showCustomerSearch) {
        snr.keikopos.global.CommonResponsiveSheet(
            show = showCustomerSearch,
            onDismiss = { showCustomerSearch = false },
            sheetState = sheetState,
            widthFraction = 0.9f
        ) {
            snr.keikopos.feature.catalog.CustomerDialog(
                show = true,
                onDismiss = { showCustomerSearch = false },
                onCustomerSelected = onCustomerSelect,
                hideTitle = true
            )
        }
    }

    if (showBarangSearch) {
        snr.keikopos.global.CommonResponsiveSheet(
            show = showBarangSearch,
            onDismiss = { showBarangSearch = false },
            sheetState = sheetState,
            widthFraction = 0.9f
        ) {
            snr.keikopos.feature.catalog.BarangPickerDialog(
                show = true,
                onDismiss = { showBarangSearch = false },
                onBarangSelected = onBarangSelect,
                hideTitle = true
            )
        }
    }


    // show is always true, so this sheet is visible for as long as this composable is composed.
    // onDismiss is the only signal the caller gets to close it.
    snr.keikopos.global.CommonResponsiveSheet(
        show = true,
        onDismiss = onDismiss,
        sheetState = sheetState,
        widthFraction = 0.4f 
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // HEADER: Judul Filter dan Tombol Reset
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("Filter $reportName", fontWeight = FontWeight.Bold, fontSize = 18.sp)

            }
            Spacer(modifier = Modifier.height(20.dp))

            // Range Tanggal (Radio Button Style untuk Quick Filter)
            if (config.showDateRange) {
                Text("Range Tanggal", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))
                
                // Cek apakah pilihan aktif cocok dengan salah satu tombol cepat
                val todayPair = java.time.LocalDate.now().let { d ->
                    java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
                        .format(d) to java.time.format.DateTimeFormatter.ISO_LOCAL_DATE.format(d)
                }
                val yesterdayPair = java.time.LocalDate.now().minusDays(1).let { d ->
                    java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
                        .format(d) to java.time.format.DateTimeFormatter.ISO_LOCAL_DATE.format(d)
                }
                val thisWeekPair = snr.keikopos.utils.DateUtils.getThisWeekRange()
                val lastWeekPair = snr.keikopos.utils.DateUtils.getLastWeekRange()
                val thisMonthPair = snr.keikopos.utils.DateUtils.getThisMonthRange()
                val lastMonthPair = snr.keikopos.utils.DateUtils.getLastMonthRange()

                // A match needs both dari and sampai to equal the range strings exactly. A value
                // in any other date format matches nothing and falls through to Custom.
                fun isActive(range: Pair<String, String>): Boolean = dari == range.first && sampai == range.second
                // Custom is derived, not stored. It is selected whenever none of the six quick
                // ranges matches exactly.
                val isCustomSelected = listOf(
                    todayPair, yesterdayPair, thisWeekPair, lastWeekPair, thisMonthPair, lastMonthPair
                ).none { isActive(it) }

                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(todayPair),
                            onClick = {
                                onDariChange(todayPair.first)
                                onSampaiChange(todayPair.second)
                            }
                        )
                        Text("Hari ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(yesterdayPair),
                            onClick = {
                                onDariChange(yesterdayPair.first)
                                onSampaiChange(yesterdayPair.second)
                            }
                        )
                        Text("Hari sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(thisWeekPair),
                            onClick = {
                                onDariChange(thisWeekPair.first)
                                onSampaiChange(thisWeekPair.second)
                            }
                        )
                        Text("Minggu ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(lastWeekPair),
                            onClick = {
                                onDariChange(lastWeekPair.first)
                                onSampaiChange(lastWeekPair.second)
                            }
                        )
                        Text("Minggu sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(thisMonthPair),
                            onClick = {
                                onDariChange(thisMonthPair.first)
                                onSampaiChange(thisMonthPair.second)
                            }
                        )
                        Text("Bulan ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material3.RadioButton(
                            selected = isActive(lastMonthPair),
                            onClick = {
                                onDariChange(lastMonthPair.first)
                                onSampaiChange(lastMonthPair.second)
                            }
                        )
                        Text("Bulan sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Custom resets both ends to DateUtils.japanDate(). If that string equals
                        // todayPair, the Today radio lights up instead of Custom.
                        androidx.compose.material3.RadioButton(
                            selected = isCustomSelected,
                            onClick = {
                                onDariChange(snr.keikopos.utils.DateUtils.japanDate())
                                onSampaiChange(snr.keikopos.utils.DateUtils.japanDate())
                            }
                        )
                        Text("Custom", fontSize = 13.sp)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Option Toggles (Sort)
            if (config.showSort) {
                Text("Urutkan Berdasarkan", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))
                
                // Maps each sort key to its chip label. A key with no label shows the raw key.
                val baseSortOptions = getSortOptions(reportName)
                
                // Special Case: Laporan Distribusi memiliki sorting khusus (Nama Lokasi, Total)
                // DAN tetap bisa difilter berdasarkan Jenis (Cabang/Gudang)
                val sortOptions = remember(reportName, selectedJenis, jenisOptions) {
                    if (reportName == "Laporan Distribusi") {
                        // Tambahkan pilihan sort khusus distribusi jika belum ada
                        val distributionSort = mutableListOf("nama_lokasi", "nama_barang")
                        
                        // Ambil label dinamis dari jenis transaksi jika user memilih "Semua"
                        (if (selectedJenis == "All") {
                            // With jenis "All", each jenis kode other than "ALL" gets a label in
                            // baseSortOptions, falling back to the kode when label is null.
                            jenisOptions.forEach { j ->
                                if (j.kode != "ALL") {
                                    distributionSort.add(j.kode)
                                    baseSortOptions[j.kode] = j.label ?: j.kode
                                }
                            }
                        } else {
                            // Jika user memilih destinasi spesifik (BCC/GDG), kelompokkan berdasarkan qty
                            distributionSort.add("qty_total")
                        })
                        
                        // Kunci urutan Sort di Distribusi
                        baseSortOptions.keys.sortedWith(compareBy({
                            when (it) {
                                "nama_barang" -> 0
                                "nama_lokasi" -> 1
                                "qty_total" -> 2
                                else -> 3
                            }
                        }, { it }))
                    } else {
                        // Other reports keep the map's own key order.
                        baseSortOptions.keys
                    }
                }


                // Chips scroll sideways instead of wrapping when there are too many for the width.
                Row(modifier = Modifier.horizontalScroll(rememberScrollState()).fillMaxWidth()) {

                    // The chip whose key equals selectedSort is shown as selected. If no key
                    // matches, no chip is highlighted.
                    sortOptions.forEach { sortKey ->
                        FilterChip(
                            selected = selectedSort == sortKey,
                            onClick = { onSortChange(sortKey) },
                            label = { Text(baseSortOptions[sortKey] ?: sortKey) },
                            modifier = Modifier.padding(end = 8.dp)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))
            }

            if (config.showBarang) {
                Spacer(modifier = Modifier.height(10.dp))
                Text("Pilih Barang", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                
                androidx.compose.material3.OutlinedButton(
                    onClick = {
                        showBarangSearch = true
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                ) {
                    // Both an empty value and "All" mean no item filter.
                    Text(
                        text = if (selectedBarang.isEmpty() || selectedBarang == "All") "Semua Barang" else selectedBarang,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))
            }
            // Toggle Mode Perbandingan (hanya untuk Laporan Laba Rugi)
            if (config.showChart && reportName == "Laba Rugi") {
                Spacer(modifier = Modifier.height(12.dp))
                Text("Mode Perbandingan", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))

                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The two radios are exclusive views of one Boolean. Each click sends the
                        // literal value instead of toggling.
                        RadioButton(
                            selected = !selectedCompareMode,
                            onClick = { onCompareModeChange(false) }
                        )
                        Text("Periode Biasa", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = selectedCompareMode,
                            onClick = { onCompareModeChange(true) }
                        )
                        Text("Perbandingan Periode", fontSize = 13.sp)
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))

                // Filter Akun di mode perbandingan
                Spacer(modifier = Modifier.height(12.dp))
                Text("Akun", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)

                // The first value is the code sent to onAkunChange and the second is the label
                // shown. An empty code means all accounts. No remember keys are given, so the list
                // is built once per composition.
                val akunOptions = remember {
                    listOf(
                        "" to "Semua Akun",
                        "Revenue" to "Pendapatan - Penjualan",
                        "Fee Management" to "Pendapatan - Fee Management",
                        "COGS" to "Beban Pokok Penjualan",
                        "Marketing Salary" to "Biaya Gaji Marketing",
                        "Outlet Expense" to "Beban Operasional Outlet",
                        "PPN Masukan" to "Beban PPN Masukan",
                        "KARYAWAN" to "Kasbon Karyawan",
                        "LISTRIK" to "Listrik",
                        "GENERAL Expense" to "Biaya Umum",
                        "BPJS" to "BPJS",
                        "P/L Biaya Lain-lain" to "Laba/Rugi - Biaya Lain-lain"
                    )
                }
                var akunDropdownExpanded by remember { mutableStateOf(false) }
                // A code not in the list shows as "Semua Akun" rather than as the raw code.
                val selectedAkunLabel = akunOptions.find { it.first == selectedAkun }?.second ?: "Semua Akun"

                Box(modifier = Modifier.fillMaxWidth()) {
                    // The field is read-only and ignores edits. Both a tap on the field and the
                    // arrow icon open the menu.
                    OutlinedTextField(
                        value = selectedAkunLabel,
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.fillMaxWidth().clickable { akunDropdownExpanded = true },
                        trailingIcon = {
                            IconButton(onClick = { akunDropdownExpanded = true }) {
                                Icon(Icons.Default.ArrowDropDown, "Pilih Akun")
                            }
                        }
                    )
                    DropdownMenu(
                        expanded = akunDropdownExpanded,
                        onDismissRequest = { akunDropdownExpanded = false },
                        modifier = Modifier.fillMaxWidth(0.9f)
                    ) {
                        // Picking an item sends its code and closes the menu in the same click.
                        akunOptions.forEach { (kode, label) ->
                            DropdownMenuItem(
                                text = { Text(label) },
                                onClick = {
                                    onAkunChange(kode)
                                    akunDropdownExpanded = false
                                }
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(10.dp))
            }

        }
    }
}

@Composable
fun FilterSectionTitle(title: String) {
    // Shared title style for filter sections: labelMedium in the primary color.
    Text(
        text = title,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * Like the akun field, this dropdown keeps only its open state. The chosen lokasi is owned by the
 * caller.
 */
@Composable
fun LocationFilterDropdown(
    selectedLokasi: String,
    lokasiOptions: List<snr.keikopos.db.entities.LokasiEntity>,
    onLokasiChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var expanded by remember { mutableStateOf(false) }
    // An empty value and "All" both show "Semua Lokasi". A code missing from the options is shown
    // raw rather than hidden.
    val displayValue = when {
        selectedLokasi.isEmpty() || selectedLokasi == "All" -> "Semua Lokasi"
        else -> lokasiOptions.firstOrNull { it.kode == selectedLokasi }?.nama_lokasi ?: selectedLokasi
    }

    Box(modifier = modifier) {
        OutlinedTextField(
            value = displayValue,
            onValueChange = { },
            label = { Text("Lokasi") },
            readOnly = true,
            trailingIcon = {
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Default.ArrowDropDown, contentDescription = "Pilih Lokasi")
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = true }
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.fillMaxWidth(0.9f)
        ) {
            // "Semua Lokasi" sends an empty string, not "All". The display logic treats both the
            // same.
            DropdownMenuItem(
                text = { Text("Semua Lokasi") },
                onClick = {
                    onLokasiChange("")
                    expanded = false
                }
            )
            // Each entry sends its kode, while the field displays nama_lokasi for that kode.
            lokasiOptions.forEach { lokasi ->
                DropdownMenuItem(
                    text = { Text(lokasi.nama_lokasi) },
                    onClick = {
                        onLokasiChange(lokasi.kode)
                        expanded = false
                    }
                )
            }
        }
    }
}
