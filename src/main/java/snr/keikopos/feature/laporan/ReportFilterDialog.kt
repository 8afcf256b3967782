/*
 * Builds the filter sheet for a report screen in two overloads of ReportFilterDialog. Both are
 * fully controlled: every selected value comes in as a parameter and every change goes out through
 * a callback, so a selection only shows once the caller recomposes with the new value. The first
 * overload reads jenis and lokasi lists from the database as flows. It draws the date presets,
 * sort chips, barang button and compare and akun controls, then hands the rest of the form to
 * ReportFilterContent together with the shared picker flags. The second overload works on plain
 * strings from FilterConfig and shows chip filters, a date range check that disables export and
 * comparison, and search dialogs for supplier, customer and barang. The small private helpers turn
 * a picked label or option into the value the callbacks expect, for example a kode cut from "kode
 * - name" text.
 */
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
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.LokasiEntity
import kotlinx.datetime.LocalDate
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.unit.DpOffset
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.feature.catalog.BarangSearchDialog
import snr.keikopos.feature.catalog.SearchItemType
import snr.keikopos.global.CommonButton
import snr.keikopos.global.CommonCheckbox
import snr.keikopos.global.CommonDropdownMenu
import snr.keikopos.global.CommonIcon
import snr.keikopos.global.CommonTextButton
import snr.keikopos.global.DatePickerHelper
import snr.keikopos.global.SelectableChipFilter
import snr.keikopos.global.SelectionField
import snr.keikopos.global.Strings
import snr.keikopos.global.toStatusLabel
import snr.keikopos.theme.Theme
import snr.keikopos.theme.ThemeTypography

/**
 * The dialog itself only keeps short-lived UI flags: which picker is open and whether a dropdown
 * is expanded. For example, clicking "Hari ini" calls onDariChange and then onSampaiChange as two
 * separate calls, and the radio lights only after the caller passes back matching dari and sampai.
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


    // Remembered once, so the DAO flows below are built from the same database instance on every
    // recomposition of this dialog.
    val db = remember { snr.keikopos.db.DatabaseHelper.getDatabase() }
    // The picker flags and option lists are kept as State objects so the filter form can share them.
    val showSupplierSearch = remember { mutableStateOf(false) }
    val showCustomerSearch = remember { mutableStateOf(false) }
    val showBarangSearch = remember { mutableStateOf(false) }
    // The main sheet's state. Each picker sheet keeps its own, so hiding a picker leaves the main
    // sheet open. With skipPartiallyExpanded each sheet opens straight to full height.
    val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
    
    // Both lists start empty until their flows emit. Until then no jenis can be defaulted, and the
    // effect below waits for a non-empty list.
    val jenisOptions = db.jenisDao().selectAll().collectAsState(initial = emptyList())
    val lokasiOptions = db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // Set default jenis ke opsi pertama bila belum ada jenis yang dipilih
    LaunchedEffect(jenisOptions.value) {
        // The effect is keyed only on the jenis list, so it runs again when the list changes, not
        // when selectedJenis changes. Once the caller stores the first kode, selectedJenis is
        // non-empty and the check stops firing. If the caller clears the selection later, the
        // default comes back only on the next list emission.
        if (selectedJenis.isEmpty() && jenisOptions.value.isNotEmpty() && config.showJenis) {
            onJenisChange(jenisOptions.value.first().kode)
        }
    }

    // Each picker sheet is in composition only while its flag is true, and show receives that same
    // flag, so it is always true inside this branch. Clearing the flag removes the sheet.
    if (showSupplierSearch.value) {
        CommonResponsiveSheet(
            show = showSupplierSearch.value,
            onDismiss = { showSupplierSearch.value = false },
            widthFraction = 0.9f
        ) {
            // The pick goes straight to the caller's onSupplierSelect. This lambda does not clear
            // showSupplierSearch; only the onDismiss path does.
            snr.keikopos.feature.catalog.SupplierDialog(
                show = true,
                onDismiss = { showSupplierSearch.value = false },
                onSupplierSelected = onSupplierSelect,
                hideTitle = true
            )
        }
    }

    // Same pattern as the supplier picker, driven by showCustomerSearch.
    if (showCustomerSearch.value) {
        CommonResponsiveSheet(
            show = showCustomerSearch.value,
            onDismiss = { showCustomerSearch.value = false },
            widthFraction = 0.9f
        ) {
            snr.keikopos.feature.catalog.CustomerDialog(
                show = true,
                onDismiss = { showCustomerSearch.value = false },
                onCustomerSelected = onCustomerSelect,
                hideTitle = true
            )
        }
    }

    // Same pattern again for barang, driven by showBarangSearch. BarangPickerDialog's selection
    // goes straight to onBarangSelect.
    if (showBarangSearch.value) {
        CommonResponsiveSheet(
            show = showBarangSearch.value,
            onDismiss = { showBarangSearch.value = false },
            widthFraction = 0.9f
        ) {
            snr.keikopos.feature.catalog.BarangPickerDialog(
                show = true,
                onDismiss = { showBarangSearch.value = false },
                onBarangSelected = onBarangSelect,
                hideTitle = true
            )
        }
    }


    // show is fixed at true, so the caller decides whether the sheet is visible by composing this
    // function or not. The main sheet takes 0.4 of the width, while each picker sheet takes 0.9.
    CommonResponsiveSheet(
        show = true,
        onDismiss = onDismiss,
        sheetState = sheetState,
        widthFraction = 0.4f 
    ) {
        // The filter form below keeps its own height; this column takes what is left and scrolls.
        Column(modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // HEADER: Judul Filter dan Tombol Reset
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // reportName is interpolated as given, and the same string also decides the
                // special cases below.
                Text("Filter $reportName", fontWeight = FontWeight.Bold, fontSize = 18.sp)

            }
            Spacer(modifier = Modifier.height(20.dp))

            // Range Tanggal (Radio Button Style untuk Quick Filter)
            if (config.showPeriode) {
                // The period block is drawn only when config.showPeriode is set. Its custom-picker
                // flags live inside this block and are dropped if it leaves composition.
                Text("Range Tanggal", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))
                
                // Cek apakah pilihan aktif cocok dengan salah satu tombol cepat
                val todayPair = java.time.LocalDate.now().let { d ->
                    java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
                        .format(d) to java.time.format.DateTimeFormatter.ISO_LOCAL_DATE.format(d)
                }
                // Today's pair uses the same date for both ends, giving a one-day range in ISO
                // year-month-day form. Yesterday subtracts one day through java.time, so month and
                // year boundaries roll over correctly.
                val yesterdayPair = java.time.LocalDate.now().minusDays(1).let { d ->
                    java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
                        .format(d) to java.time.format.DateTimeFormatter.ISO_LOCAL_DATE.format(d)
                }
                // These DateUtils pairs are compared with dari and sampai as plain strings. A
                // preset can only show as selected if DateUtils returns the exact same text format
                // that the caller stores.
                val thisWeekPair = snr.keikopos.utils.DateUtils.getThisWeekRange()
                val lastWeekPair = snr.keikopos.utils.DateUtils.getLastWeekRange()
                val thisMonthPair = snr.keikopos.utils.DateUtils.getThisMonthRange()
                val lastMonthPair = snr.keikopos.utils.DateUtils.getLastMonthRange()

                // This is an exact string match on both ends. A sampai that carries a time suffix,
                // such as the "23:59:59" that onYearSelected appends, never matches a preset. All
                // the pairs are rebuilt on every recomposition, so after midnight the presets
                // shift to the new day.
                fun isActive(range: Pair<String, String>): Boolean = dari == range.first && sampai == range.second
                // Custom is selected exactly when none of the six preset pairs matches. So an
                // empty dari/sampai, or any hand-picked range, shows as Custom.
                val isCustomSelected = listOf(
                    todayPair, yesterdayPair, thisWeekPair, lastWeekPair, thisMonthPair, lastMonthPair
                ).none { isActive(it) }
                // These flags drive the two-step custom picker below. They start false each time
                // the period block first enters composition.
                var showCustomDari by remember { mutableStateOf(false) }
                var showCustomSampai by remember { mutableStateOf(false) }

                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Each preset radio sends both ends in the order dari then sampai. The
                        // radio itself holds no state; its selected flag comes only from isActive.
                        RadioButton(
                            selected = isActive(todayPair),
                            onClick = {
                                onDariChange(todayPair.first)
                                onSampaiChange(todayPair.second)
                            }
                        )
                        Text("Hari ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = isActive(yesterdayPair),
                            onClick = {
                                onDariChange(yesterdayPair.first)
                                onSampaiChange(yesterdayPair.second)
                            }
                        )
                        Text("Hari sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = isActive(thisWeekPair),
                            onClick = {
                                onDariChange(thisWeekPair.first)
                                onSampaiChange(thisWeekPair.second)
                            }
                        )
                        Text("Minggu ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = isActive(lastWeekPair),
                            onClick = {
                                onDariChange(lastWeekPair.first)
                                onSampaiChange(lastWeekPair.second)
                            }
                        )
                        Text("Minggu sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = isActive(thisMonthPair),
                            onClick = {
                                onDariChange(thisMonthPair.first)
                                onSampaiChange(thisMonthPair.second)
                            }
                        )
                        Text("Bulan ini", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = isActive(lastMonthPair),
                            onClick = {
                                onDariChange(lastMonthPair.first)
                                onSampaiChange(lastMonthPair.second)
                            }
                        )
                        Text("Bulan sebelum", fontSize = 13.sp)
                    }
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Custom opens the date picker for dari and then the one for sampai. It
                        // lights up once the picked range matches none of the quick ranges.
                        RadioButton(
                            selected = isCustomSelected,
                            onClick = { showCustomDari = true }
                        )
                        Text("Custom", fontSize = 13.sp)
                    }
                }
                // Confirming the dari picker closes it and opens the sampai picker in the same
                // callback, which chains the two dialogs. Dismissing the dari picker ends the
                // chain and leaves sampai untouched.
                if (showCustomDari) {
                    DatePickerHelper.ShowDatePicker(
                        initialDate = dari,
                        onDateSelected = { onDariChange(it); showCustomDari = false; showCustomSampai = true },
                        onDismiss = { showCustomDari = false }
                    )
                }
                // Confirming or dismissing here never touches dari. After a dismiss the new dari
                // stays, even if it is later than sampai, because this overload does not check the
                // order.
                if (showCustomSampai) {
                    DatePickerHelper.ShowDatePicker(
                        initialDate = sampai,
                        onDateSelected = { onSampaiChange(it); showCustomSampai = false },
                        onDismiss = { showCustomSampai = false }
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Option Toggles (Sort)
            if (config.showSort) {
                Text("Urutkan Berdasarkan", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))
                
                // A map from sort key to label. Its keys give the chip order, and its values are
                // used as chip labels. The Distribusi branch below writes extra entries into it.
                val baseSortOptions = getSortOptions(reportName)
                
                // Special Case: Laporan Distribusi memiliki sorting khusus (Nama Lokasi, Total)
                // DAN tetap bisa difilter berdasarkan Jenis (Cabang/Gudang)
                val sortOptions = remember(reportName, selectedJenis, jenisOptions.value) {
                    // Distribusi is matched by exact, case-sensitive name. Every other report
                    // keeps the map's own key order.
                    if (reportName == "Laporan Distribusi") {
                        // Tambahkan pilihan sort khusus distribusi jika belum ada
                        val distributionSort = mutableListOf("nama_lokasi", "nama_barang")
                        
                        // Ambil label dinamis dari jenis transaksi jika user memilih "Semua"
                        if (selectedJenis == "All") {
                            jenisOptions.value.forEach { j ->
                                if (j.kode != "ALL") {
                                    distributionSort.add(j.kode)
                                    // Each jenis except the row whose kode is "ALL" becomes a sort
                                    // key labelled with its label, or its kode when the label is
                                    // null. This only happens when selectedJenis is exactly "All".
                                    baseSortOptions[j.kode] = j.label ?: j.kode
                                }
                            }
                        } else {
                            // Jika user memilih destinasi spesifik (BCC/GDG), kelompokkan berdasarkan qty
                            distributionSort.add("qty_total")
                        }
                        
                        // Kunci urutan Sort di Distribusi
                        baseSortOptions.keys.sortedWith(compareBy({
                            // Keys are ranked nama_barang first, then nama_lokasi, then qty_total,
                            // and everything else last; keys with the same rank fall back to
                            // natural String order. For example, the keys nama_lokasi, BCC,
                            // nama_barang and qty_total come out as nama_barang, nama_lokasi,
                            // qty_total, BCC. Among rank-3 keys, uppercase letters sort before
                            // lowercase.
                            when (it) {
                                "nama_barang" -> 0
                                "nama_lokasi" -> 1
                                "qty_total" -> 2
                                else -> 3
                            }
                        }, { it }))
                    } else {
                        baseSortOptions.keys
                    }
                }


                // The chips scroll sideways, so a long key list does not wrap or squeeze the sheet
                // width.
                Row(modifier = Modifier.horizontalScroll(rememberScrollState()).fillMaxWidth()) {

                    // A chip is selected only by exact equality with selectedSort, and clicking it
                    // sends the raw key. A key with no label in the map shows the key text itself.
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

            // The button only opens the barang picker sheet at the top of this function. Both an
            // empty value and "All" display as "Semua Barang".
            if (config.showBarang) {
                Spacer(modifier = Modifier.height(10.dp))
                Text("Pilih Barang", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                
                androidx.compose.material3.OutlinedButton(
                    onClick = {
                        showBarangSearch.value = true
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                ) {
                    Text(
                        text = if (selectedBarang.isEmpty() || selectedBarang == "All") "Semua Barang" else selectedBarang,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))
            }
            // Toggle Mode Perbandingan (hanya untuk Laporan Laba Rugi)
            if (config.showCompareMode && reportName == "Laba Rugi") {
                Spacer(modifier = Modifier.height(12.dp))
                Text("Mode Perbandingan", fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                Spacer(modifier = Modifier.height(8.dp))

                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Both radios read the one selectedCompareMode boolean, so exactly one of
                        // them is always selected.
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

                // Unkeyed remember, so the list is built once. Each pair is the value sent through
                // onAkunChange and the label shown; the "" value stands for all accounts.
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
                // Any selectedAkun not found among the pair values is displayed as "Semua Akun".
                // The caller's value itself is kept unchanged.
                val selectedAkunLabel = akunOptions.find { it.first == selectedAkun }?.second ?: "Semua Akun"

                Box(modifier = Modifier.fillMaxWidth()) {
                    // The field is read-only, so it only displays a label. Both tapping the field
                    // and the trailing icon set akunDropdownExpanded to open the menu.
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
                        // Each item sends its value, not its label, and then closes the menu.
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
        // This call sits outside the scrolling Column, so its content is laid out below it. The
        // arguments are positional and must follow ReportFilterContent's parameter order exactly.
        // Several neighbouring parameters share a type, such as the String callbacks, so swapping
        // two of them would still compile. The three MutableState flags are passed so that content
        // can open the picker sheets declared above.
        ReportFilterContent(
            reportName, config, onDariChange, onSampaiChange, selectedJenis, onJenisChange,
            selectedLokasi, onLokasiChange, selectedSort, onSortChange, selectedAkun, onAkunChange,
            db, selectedUserId, onUserIdChange, selectedStatus, onStatusChange, onCompareModeChange,
            dari, sampai, jenisOptions, lokasiOptions, selectedSupplier, showSupplierSearch,
            selectedCustomer, showCustomerSearch, selectedBarang, showBarangSearch,
            selectedCompareMode, onDismiss, onExport
        )
    }
}

/**
 * Uses the same labelMedium and primary-colour style as the "Pilih Barang" and "Akun" captions in
 * the sheet.
 */
@Composable
fun FilterSectionTitle(title: String) {
    Text(
        text = title,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * The caller keeps the lokasi kode. The field shows the matching entity's nama, then the raw kode
 * when there is no match or the nama is null; both "" and "All" display as "Semua Lokasi".
 */
@Composable
fun LocationFilterDropdown(
    selectedLokasi: String,
    lokasiOptions: List<LokasiEntity>,
    onLokasiChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only local menu state; the selection itself is never stored here.
    var expanded by remember { mutableStateOf(false) }
    val displayValue = when {
        selectedLokasi.isEmpty() || selectedLokasi == "All" -> "Semua Lokasi"
        else -> lokasiOptions.firstOrNull { it.kode == selectedLokasi }?.nama ?: selectedLokasi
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
            // The "all" entry sends "", not "All", although both values display the same way.
            DropdownMenuItem(
                text = { Text("Semua Lokasi") },
                onClick = {
                    onLokasiChange("")
                    expanded = false
                }
            )
            // Each entry sends its kode, while the field displays nama for that kode.
            lokasiOptions.forEach { lokasi ->
                DropdownMenuItem(
                    text = { Text(lokasi.nama ?: lokasi.kode) },
                    onClick = {
                        onLokasiChange(lokasi.kode)
                        expanded = false
                    }
                )
            }
        }
    }
}

// Simple callbacks and the supplier, customer and barang search sections.

private val onBooleanIgnored: (Boolean) -> Unit = { }

/**
 * A no-op (String) -> Unit kept in a top-level value, so every use shares one instance.
 */
private val onStringIgnored: (String) -> Unit = { }

@Composable
private fun ColumnScope.SupplierSearchContent(
    onSupplierSelect: (SupplierModel) -> Unit,
    showSupplierSearch: MutableState<Boolean>
) {
    // Unkeyed, so one lambda instance is reused across recompositions and SupplierDialog always
    // gets the same reference.
    val onBack = remember { { showSupplierSearch.value = false } }
    // Keyed on onSupplierSelect, so a new caller callback yields a new wrapper. The caller is
    // notified before the flag is cleared, so during the callback showSupplierSearch is still
    // true.
    val onSelect = remember(onSupplierSelect) { { supplier: SupplierModel ->
        onSupplierSelect(supplier)
        showSupplierSearch.value = false
    }}
    // No hideTitle is passed here, so SupplierDialog uses its default for that parameter.
    snr.keikopos.feature.catalog.SupplierDialog(show = true, onDismiss = onBack, onSupplierSelected = onSelect)
}

// Passes the chosen customer on and closes the customer search.
private fun selectCustomer(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>,
    customer: CustomerModel
) {
    // The caller runs first, then the search is closed by setting its flag to false.
    onCustomerSelect(customer)
    showCustomerSearch.value = false
}

@Composable
private fun ColumnScope.CustomerSearchSection(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>
) {
    // Tutup pop-up saat bg diklik
    val onBgClick = remember { { showCustomerSearch.value = false } }

    // Rebuilt only when onCustomerSelect changes. Confirming goes through selectCustomer, which
    // notifies the caller and then closes the search.
    val onCustomerConfirm = remember(onCustomerSelect) {
        { customer: CustomerModel -> selectCustomer(onCustomerSelect, showCustomerSearch, customer) }
    }

    snr.keikopos.feature.catalog.CustomerDialog(
        show = true,
        onDismiss = onBgClick,
        onCustomerSelected = onCustomerConfirm
    )
}

/**
 * Passes the chosen barang on and closes the barang search, in that order.
 */
private fun onBarangPicked(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>,
    barang: v_BarangModel
) {
    onBarangSelect(barang)
    showBarangSearch.value = false
}

@Composable
private fun ColumnScope.BarangSearchSection(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>
) {
    // Tutup pop-up saat bg diklik
    val onBgClick = remember { { showBarangSearch.value = false } }

    // Rebuilt only when onBarangSelect changes; the confirm path runs through onBarangPicked.
    val onBarangConfirm = remember(onBarangSelect) {
        { barang: v_BarangModel -> onBarangPicked(onBarangSelect, showBarangSearch, barang) }
    }

    snr.keikopos.feature.catalog.BarangPickerDialog(
        show = true,
        onDismiss = onBgClick,
        onBarangSelected = onBarangConfirm
    )
}

/**
 * Stores the year label and sets a whole-year range. For yr Y it sends "Y-01-01" as dari and
 * "Y-12-31 23:59:59" as sampai, so only sampai carries a time. yr is not checked, so any text is
 * passed into both strings as is.
 */
private fun onYearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    yr: String
) {
    selectedYear.value = yr
    onDariChange("$yr-01-01")
    onSampaiChange("$yr-12-31 23:59:59")
}

/**
 * The label is turned into a filter, and the filter into a range relative to today. take(10) keeps
 * at most the first ten characters of each end, which is the year-month-day prefix of an ISO
 * timestamp. A shorter string is passed through whole.
 */
private fun onPeriodSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String
) {
    selectedPeriod.value = opt
    val filter = mapLabelToDateFilter(label = opt)
    val range = resolveDateRange(filter = filter, today = today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

/**
 * Same computation as onPeriodSelected, but it writes to its own MutableState, so the two period
 * selectors each remember their own label.
 */
private fun onPeriodRegularSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriodRegular: MutableState<String>,
    opt: String
) {
    selectedPeriodRegular.value = opt
    val filter = mapLabelToDateFilter(label = opt)
    val range = resolveDateRange(filter = filter, today = today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

/**
 * The all label maps to "". Otherwise the text before the first " - " is used as the kode, so "BCC
 * - Cabang" becomes "BCC". Text without " - " is sent unchanged.
 */
private fun onJenisSelected(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onJenisChange(kode)
}

/**
 * Accepts text and discards it; the two functions below do the same.
 */
private fun ignoreText(text: String) { /* no-op */
}

private fun ignoreTextSecond(text: String) { /* no-op */
}

private fun ignoreTextThird(text: String) { /* no-op */
}

/**
 * Same parsing as onJenisSelected: the all label maps to "", and otherwise the part before the
 * first " - " is sent through onAkunChange.
 */
private fun onAkunSelected(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onAkunChange(kode)
}

/**
 * An empty value stays "", and "K01 - Name" becomes "K01". There is no all label here, so "Semua"
 * or Strings.all would be sent as it is.
 */
private fun onUserIdSelected(onUserIdChange: (String) -> Unit, v: String) {
    val kode = if (v.isEmpty()) "" else v.split(" - ").firstOrNull() ?: v
    onUserIdChange(kode)
}

/**
 * statusLabels and statusOptions must be parallel lists, where index i of one matches index i of
 * the other. For example, with labels [Lunas, Belum] and options [PAID, UNPAID], picking "Belum"
 * finds index 1 and sends "UNPAID". With duplicate labels, the first match wins.
 */
private fun onStatusSelected(
    statusLabels: List<String>,
    onStatusChange: (String) -> Unit,
    statusOptions: List<String>,
    v: String
) {
    // Dropdown pakai label, kembalikan value asli sesuai indeksnya
    val originalIndex = statusLabels.indexOf(v)
    // A label not found in the list gives -1 and is sent as is. A found index must also exist in
    // statusOptions, or the lookup throws.
    onStatusChange(if (originalIndex >= 0) statusOptions[originalIndex] else v)
}

private fun onCompareModeSelected(
    onCompareModeChange: (Boolean) -> Unit,
    selectedComparison: MutableState<String>,
    opt: String
) {
    // Aktif jika "No Comparison" BUKAN yang dipilih
    selectedComparison.value = opt
    // Any option other than exactly "No Comparison" turns comparison on, including an empty
    // string.
    onCompareModeChange(opt != "No Comparison")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
@JvmName("ReportFilterChipDialog")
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
    onSupplierSelect: (String) -> Unit,
    onCustomerSelect: (String) -> Unit,
    onBarangSelect: (String) -> Unit
) {
    // Remembered once per dialog. A later change to sessionManager.database is not picked up while
    // the dialog stays composed.
    val db: KeikoDatabase = remember { sessionManager.database }

    // Opsi jenis setelah dipetakan lewat jenisMapping, opsi lokasi tanpa "Semua"
    val jenisOptions by remember(config.jenisOptions, config.jenisMapping) { derivedStateOf { config.jenisOptions?.map { config.jenisMapping[it] ?: it } } }
    val lokasiOptions by remember(config.lokasiOptions) { derivedStateOf { config.lokasiOptions?.filter { it != "Semua" } } }

    // Plain local booleans are enough here, because only this function reads or clears them.
    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }

    // Each picker forwards item.namaSupplier to its callback and then clears its flag. Dismissing
    // only clears the flag.
    if (showSupplierSearch) {
        BarangSearchDialog(
            db = db,
            onItemSelected = { item ->
                onSupplierSelect(item.namaSupplier)
                showSupplierSearch = false
            },
            onDismiss = { showSupplierSearch = false },
            title = "Pilih Supplier",
            itemType = SearchItemType.SUPPLIER
        )
    }

    if (showCustomerSearch) {
        BarangSearchDialog(
            db = db,
            onItemSelected = { item ->
                onCustomerSelect(item.namaSupplier)
                showCustomerSearch = false
            },
            onDismiss = { showCustomerSearch = false },
            title = "Pilih Pelanggan",
            itemType = SearchItemType.CUSTOMER
        )
    }

    if (showBarangSearch) {
        BarangSearchDialog(
            db = db,
            onItemSelected = { item ->
                onBarangSelect(item.namaSupplier)
                showBarangSearch = false
            },
            onDismiss = { showBarangSearch = false },
            title = "Pilih Barang",
            itemType = SearchItemType.BARANG
        )
    }

    // Only onDismiss is passed, so width and sheet state come from CommonResponsiveSheet's
    // defaults.
    CommonResponsiveSheet(onDismiss = onDismiss) {
        CommonSurfaceCard {
            // These two flags open each date picker on its own. Unlike the Custom option in the
            // first overload, picking dari does not open sampai.
            var showDariPicker by remember { mutableStateOf(false) }
            var showSampaiPicker by remember { mutableStateOf(false) }

            // Compute unique user IDs for filter options (KASIR/ISI only)
            val userIdOptions = remember {
                // Runs the query synchronously during the first composition and keeps the result
                // while the card stays composed. Users added later do not appear until the dialog
                // is opened again. "Semua" is put first.
                listOf("Semua") + db.userQueries.selectKasirIsiUserIds().executeAsList()
            }

            // Confirming sends the picked date and closes the picker. Dismissing only closes it.
            if (showDariPicker) {
                DatePickerHelper.ShowDatePicker(
                    initialDate = dari,
                    onDateSelected = { onDariChange(it); showDariPicker = false },
                    onDismiss = { showDariPicker = false }
                )
            }

            if (showSampaiPicker) {
                DatePickerHelper.ShowDatePicker(
                    initialDate = sampai,
                    onDateSelected = { onSampaiChange(it); showSampaiPicker = false },
                    onDismiss = { showSampaiPicker = false }
                )
            }

            // Validasi tanggal
            val startDate = snr.keikopos.global.toDateSafe(dari)
            // The range counts as invalid only when both ends parse and the start comes after the
            // end. If either end fails to parse, or both are the same day, the range is treated as
            // valid.
            val endDate = snr.keikopos.global.toDateSafe(sampai)
            val isInvalidRange = startDate != null && endDate != null && startDate > endDate
            // Shown as the checkbox status only for the daily profit report; see toStatusLabel
            // below.
            val dailyComparisonTitleStatusDetail = "Catatan: dibandingkan hari ke-i s/d ke-i waktu kemarin"
            // The daily report's checkbox compares with the previous day, and every other report
            // compares with the previous period.
            val dailyComparisonTitle = if (reportName.equals("Laporan Laba Rugi Harian", ignoreCase = true)) {
                "$reportName (Bandingkan dgn Hari Kemarin)"
            } else {
                "$reportName (Bandingkan dgn Periode Kemarin)"
            }

            // Opsi sort dinamis
            val sortOptions = if (reportName.equals("Laporan Laba Rugi Harian", ignoreCase = true)) {
                // The daily list has no "Nama Z-A". A selectedSort of "Nama Z-A" carried over from
                // another report therefore matches no chip here.
                listOf("Laba Tertinggi", "Laba Terendah", "Harga Termurah", "Harga Termahal", "Nama A-Z", "Kuantitas Tertinggi")
            } else {
                listOf("Laba Tertinggi", "Laba Terendah", "Harga Termurah", "Harga Termahal", "Nama A-Z", "Nama Z-A", "Kuantitas Tertinggi")
            }

            // UX: tombol compare hanya aktif jika range tanggal valid dan bukan Daftar Harga Barang
            val canCompare = !reportName.equals("Daftar Harga Barang", ignoreCase = true) && !isInvalidRange
            val exportEnabled = !isInvalidRange

            // An empty value or "Semua" shows the bracketed all text. Any other value is shown as
            // the name itself.
            val supplierLabel = if (selectedSupplier.isEmpty() || selectedSupplier == "Semua") "[Semua Supplier]" else selectedSupplier
            val customerLabel = if (selectedCustomer.isEmpty() || selectedCustomer == "Semua") "[Semua Pelanggan]" else selectedCustomer
            val barangLabel = if (selectedBarang.isEmpty() || selectedBarang == "Semua") "[Semua Barang]" else selectedBarang

            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = spacedBy(12.dp)
            ) {
                // Export Buttons
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = spacedBy(12.dp, Alignment.CenterHorizontally)) {
                    // Tampilkan PDF/Excel selalu, Print hanya untuk Nota Penjualan
                    CommonTextButton(text = Strings.export_pdf, onClick = { onExport("PDF") }, modifier = Modifier.weight(1f), enabled = exportEnabled)
                    // onExport receives the fixed keys "PDF", "Excel" and "Print". The caller
                    // branches on these exact strings.
                    CommonTextButton(text = Strings.export_excel, onClick = { onExport("Excel") }, modifier = Modifier.weight(1f), enabled = exportEnabled)
                    // Print Receipt hanya muncul khusus untuk Laporan Nota Penjualan
                    if (reportName.equals("Laporan Nota Penjualan", ignoreCase = true) || reportName.equals("Nota Penjualan", ignoreCase = true)) {
                        CommonTextButton(text = Strings.print_nota, onClick = { onExport("Print") }, modifier = Modifier.weight(1f), enabled = exportEnabled)
                    }
                }
                HorizontalDivider(color = Theme.colors.border)

                // Peringatan rentang tanggal
                if (isInvalidRange) {
                    // The same condition also puts the error marker on both date buttons below.
                    Text("⚠️ Tanggal Invalid: Mulai harus sebelum Selesai", color = Theme.colors.error, style = ThemeTypography.labelSmall)
                }

                // 1. Status Picker Dinamis
                if (config.showStatus) {
                    // Laporan Pesanan gets a fixed three-item list, and every other report uses
                    // the shared status list. The chip sends the picked option text itself, not a
                    // mapped value.
                    val options = if (reportName.equals("Laporan Pesanan", ignoreCase = true)) {
                         listOf("BELUM LUNAS", "SUDAH LUNAS", "Semua")
                    } else {
                        snr.keikopos.global.SystemRules.OrderStatus.PMODE_STATUSES
                    }
                    SelectableChipFilter(
                        label = Strings.transaction_status,
                        options = options,
                        selectedOption = selectedStatus,
                        onOptionSelected = { onStatusChange(it) }
                    )
                }

                // 2. Sort Filter
                if (config.showSort) {
                    // Both config.rank and the report name are required before the top-ten sort
                    // options are used.
                    if (config.rank && reportName.equals("Sepuluh Besar Penjualan", ignoreCase = true)) {
                        // If no sort is set yet, the default is sent to the caller during
                        // composition. The chip shows it as selected on the next recomposition,
                        // once selectedSort holds it.
                        if (selectedSort.isEmpty()) onSortChange("Kuantitas Tertinggi")
                        SelectableChipFilter(
                            label = "Urutkan (Sepuluh Besar)",
                            options = listOf("Kuantitas Tertinggi", "Kuantitas Terendah"),
                            selectedOption = selectedSort,
                            onOptionSelected = { onSortChange(it) }
                        )
                    } else {
                        SelectableChipFilter(
                            label = Strings.sort_by,
                            options = sortOptions,
                            selectedOption = selectedSort,
                            onOptionSelected = { onSortChange(it) }
                        )
                    }
                }

                // 3. Jenis Filter
                if (config.showJenis) {
                    // An empty selection is displayed as Strings.all. The options are the
                    // jenisMapping results computed above.
                    SelectableChipFilter(
                        label = Strings.transaction_type,
                        options = jenisOptions ?: emptyList(),
                        selectedOption = selectedJenis.ifEmpty { Strings.all },
                        onOptionSelected = { onJenisChange(it) }
                    )
                }

                // 4. User Filter
                if (config.showUserId) {
                    // An empty user id is displayed as Strings.all, while the option list itself
                    // starts with the literal "Semua".
                    SelectableChipFilter(
                        label = Strings.filter_user_id,
                        options = userIdOptions,
                        selectedOption = selectedUserId.ifEmpty { Strings.all },
                        onOptionSelected = { onUserIdChange(it) }
                    )
                }

				// 5. Checklists & Secondary Options
                if (config.showCompareMode) {
                    // The checkbox shows checked only when comparison is both requested and
                    // allowed. An invalid range therefore shows it unchecked without changing the
                    // caller's value.
                    CommonCheckbox(
                        checked = selectedCompareMode && canCompare,
                        onCheckedChange = { onCompareModeChange(it) },
                        label = dailyComparisonTitle,
                        status = reportName.equals("Laporan Laba Rugi Harian", ignoreCase = true).toStatusLabel(dailyComparisonTitleStatusDetail),
                        enabled = canCompare,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                }

                // 6. Secondary selectors (Lokasi, Akun)
                // Lokasi
                if (config.showLokasi) {
                    // Sembunyikan dropdown lokasi jika hasil filter hanya 1 lokasi (atau kosong)
                    val filteredLokasiOptions = lokasiOptions ?: emptyList()
                    // The count is taken after "Semua" has been removed, so [Semua, A] leaves one
                    // entry and the chips are hidden. The caller's selectedLokasi is kept
                    // unchanged.
                    if (filteredLokasiOptions.size > 1) {
                        SelectableChipFilter(
                            label = Strings.location,
                            options = filteredLokasiOptions,
                            selectedOption = selectedLokasi.ifEmpty { "Semua" },
                            onOptionSelected = { onLokasiChange(it) }
                        )
                    }
                }

                // Akun
                if (reportName.equals("Buku Besar & Jurnal Harian", ignoreCase = true)) {
                    // This block appears only for this exact report name, compared ignoring case.
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = spacedBy(4.dp)) {
                        Text(
                            "Filter Akun (Buku Besar):",
                            style = ThemeTypography.labelSmall,
                            color = Theme.colors.textSecondary
                        )
                        // Each entry's whole text, number and name together, is what onAkunChange
                        // receives. Nothing is split into a code here.
                        val dummyAccounts = listOf(
                            "1-10101 Kas Tunai",
                            "1-10201 Bank BCA",
                            "2-20101 Hutang Usaha",
                            "3-30100 Modal Pemilik",
                            "4-40100 Pendapatan Penjualan",
                            "5-50101 Beban Gaji",
                            "6-60101 Beban Listrik"
                        )
                        // Local to this block, so the menu starts closed whenever the Akun section
                        // re-enters composition.
                        var expanded by remember { mutableStateOf(false) }
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // The surface acts as the dropdown trigger: tapping anywhere on it
                            // opens the menu.
                            snr.keikopos.global.p3.CommonSurface(
                                onClick = { expanded = true },
                                modifier = Modifier.fillMaxWidth(),
                                color = Theme.colors.surface,
                                paddingValues = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                                borderWidth = 1.dp,
                                borderColor = Theme.colors.border,
                                shape = RoundedCornerShape(6.dp)
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        text = selectedAkun.ifEmpty { "[Semua Akun]" },
                                        style = ThemeTypography.labelSmall,
                                        color = Theme.colors.textPrimary,
                                        modifier = Modifier.weight(1f)
                                    )
                                    CommonIcon(Icons.Filled.ArrowDropDown, null, Theme.colors.textSecondary, 20)
                                }
                            }
                            // The menu is anchored to the surrounding Box and shifted by a small
                            // fixed offset.
                            CommonDropdownMenu(
                                expanded = expanded,
                                onDismissRequest = { expanded = false },
                                offset = DpOffset(4.dp, 2.dp)
                            ) {
                                // Sends "", which the trigger above shows as "[Semua Akun]"
                                // through ifEmpty.
                                DropdownMenuItem(
                                    text = { Text("[Semua Akun]", style = ThemeTypography.bodySmall) },
                                    onClick = { onAkunChange(""); expanded = false }
                                )
                                dummyAccounts.forEach { acc ->
                                    DropdownMenuItem(
                                        text = { Text(acc, style = ThemeTypography.bodySmall) },
                                        onClick = { onAkunChange(acc); expanded = false }
                                    )
                                }
                            }
                        }
                    }
                }

                // 7. Date Selectors
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Each button shows its date through toDisplayDateSafe and opens its own
                    // picker. Both buttons carry the same error text when the range is invalid.
                    CommonButton(text = snr.keikopos.global.p3.toDisplayDateSafe(dari), onClick = { showDariPicker = true }, modifier = Modifier.weight(1f), isError = isInvalidRange, errorMsg = if (isInvalidRange) "Dari > Sampai" else null)
                    Text("s/d", color = Theme.colors.textPrimary)
                    CommonButton(text = snr.keikopos.global.p3.toDisplayDateSafe(sampai), onClick = { showSampaiPicker = true }, modifier = Modifier.weight(1f), isError = isInvalidRange, errorMsg = if (isInvalidRange) "Dari > Sampai" else null)
                }

                // 8. Smart Selection Fields
                if (config.showSupplier) {
                    // Each field only opens its search dialog. The picked name comes back through
                    // the matching onSupplierSelect, onCustomerSelect or onBarangSelect.
                    SelectionField(label = supplierLabel, onClick = { showSupplierSearch = true }, icon = Icons.Default.Storefront)
                }
                if (config.showCustomer) {
                    SelectionField(label = customerLabel, onClick = { showCustomerSearch = true }, icon = Icons.Default.Person)
                }
                if (config.showBarang) {
                    SelectionField(label = barangLabel, onClick = { showBarangSearch = true }, icon = Icons.Default.Inventory2)
                }

                // Closing goes through the caller's onDismiss, just like dismissing the sheet.
                CommonTextButton(
                    text = Strings.close,
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
