package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard

/**
 * Filter sheet for one report. Sections appear based on config flags and on exact report names
 * compared case-insensitively. Every filter value belongs to the caller and changes only through
 * the callbacks; this function keeps only which pickers, search dialogs and menus are open.
 */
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
    onSupplierSelect: (String) -> Unit,
    onCustomerSelect: (String) -> Unit,
    onBarangSelect: (String) -> Unit
) {
    // Read once, because remember has no key. If sessionManager.database is replaced later, this
    // sheet keeps the first instance.
    val db: KeikoDatabase = remember { sessionManager.database }

    // Opsi jenis setelah dipetakan lewat jenisMapping, opsi lokasi tanpa "Semua"
    val jenisOptions by remember(config.jenisOptions, config.jenisMapping) { derivedStateOf { config.jenisOptions?.map { config.jenisMapping[it] ?: it } } }
    // A null list stays null and turns into an empty option list below. "Semua" is removed, so the
    // size check further down counts only real locations.
    val lokasiOptions by remember(config.lokasiOptions) { derivedStateOf { config.lokasiOptions?.filter { it != "Semua" } } }

    // Each search dialog is drawn only while its flag is true. Picking an item or dismissing the
    // dialog clears the flag, so only the caller's value survives.
    var showSupplierSearch by remember { mutableStateOf(false) }
    var showCustomerSearch by remember { mutableStateOf(false) }
    var showBarangSearch by remember { mutableStateOf(false) }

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

    CommonResponsiveSheet(onDismiss = onDismiss) {
        CommonSurfaceCard {
            // These flags are remembered inside the sheet content, so both pickers start closed
            // whenever the sheet is composed again.
            var showDariPicker by remember { mutableStateOf(false) }
            var showSampaiPicker by remember { mutableStateOf(false) }

            // Compute unique user IDs for filter options (KASIR/ISI only)
            val userIdOptions = remember {
                // Queried synchronously during composition, and only once because there is no key.
                // Users added while the sheet is open will not appear. "Semua" is always the first
                // option.
                listOf("Semua") + db.userQueries.selectKasirIsiUserIds().executeAsList()
            }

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
            val endDate = snr.keikopos.global.toDateSafe(sampai)
            // The range counts as invalid only when both dates parse and the start is later. For
            // example, a start one day after the end is invalid. An empty or unparsable date
            // counts as valid, so export stays enabled.
            val isInvalidRange = startDate != null && endDate != null && startDate > endDate
            val dailyComparisonTitleStatusDetail = "Catatan: dibandingkan hari ke-i s/d ke-i waktu kemarin"
            // Only the daily profit-loss report compares against the previous day; every other
            // report compares against the previous period.
            val dailyComparisonTitle = if (reportName.equals("Laporan Laba Rugi Harian", ignoreCase = true)) {
                "$reportName (Bandingkan dgn Hari Kemarin)"
            } else {
                "$reportName (Bandingkan dgn Periode Kemarin)"
            }

            // Opsi sort dinamis
            val sortOptions = if (reportName.equals("Laporan Laba Rugi Harian", ignoreCase = true)) {
                // The daily profit-loss list leaves out "Nama Z-A"; otherwise it matches the
                // general list below.
                listOf("Laba Tertinggi", "Laba Terendah", "Harga Termurah", "Harga Termahal", "Nama A-Z", "Kuantitas Tertinggi")
            } else {
                listOf("Laba Tertinggi", "Laba Terendah", "Harga Termurah", "Harga Termahal", "Nama A-Z", "Nama Z-A", "Kuantitas Tertinggi")
            }

            // UX: tombol compare hanya aktif jika range tanggal valid dan bukan Daftar Harga Barang
            val canCompare = !reportName.equals("Daftar Harga Barang", ignoreCase = true) && !isInvalidRange
            // Export depends only on the date range. Other filters never disable it.
            val exportEnabled = !isInvalidRange

            // An empty string and "Semua" both mean no filter, so both show the bracketed
            // all-label.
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
                    CommonTextButton(text = Strings.export_excel, onClick = { onExport("Excel") }, modifier = Modifier.weight(1f), enabled = exportEnabled)
                    // Print Receipt hanya muncul khusus untuk Laporan Nota Penjualan
                    if (reportName.equals("Laporan Nota Penjualan", ignoreCase = true) || reportName.equals("Nota Penjualan", ignoreCase = true)) {
                        CommonTextButton(text = Strings.print_nota, onClick = { onExport("Print") }, modifier = Modifier.weight(1f), enabled = exportEnabled)
                    }
                }
                HorizontalDivider(color = Theme.colors.border)

                // Peringatan rentang tanggal
                val isDateRangeInvalid = isInvalidRange
                if (isDateRangeInvalid) {
                    Text("⚠️ Tanggal Invalid: Mulai harus sebelum Selesai", color = Theme.colors.error, style = ThemeTypography.labelSmall)
                }

                // 1. Status Picker Dinamis
                if (config.showStatus) {
                    // "Laporan Pesanan" uses its own payment statuses, with "Semua" last. Every
                    // other report uses PMODE_STATUSES.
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
                if (config.sort) {
                    // The top-ten options appear only when the rank flag is set and the name
                    // matches exactly. Otherwise the general sortOptions list is used.
                    if (config.rank && reportName.equals("Sepuluh Besar Penjualan", ignoreCase = true)) {
                        // An empty sort is sent to the caller as "Kuantitas Tertinggi" during
                        // composition. This repeats on every composition until the caller's value
                        // is no longer empty.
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
                    // The options are the mapped labels, so onJenisChange receives a mapped label
                    // rather than the raw config value. An empty selection is displayed as
                    // Strings.all.
                    SelectableChipFilter(
                        label = Strings.transaction_type,
                        options = jenisOptions ?: emptyList(),
                        selectedOption = selectedJenis.ifEmpty { Strings.all },
                        onOptionSelected = { onJenisChange(it) }
                    )
                }

                // 4. User Filter
                if (config.showUserId) {
                    // User ids come from the query above. An empty selection is displayed as
                    // Strings.all.
                    SelectableChipFilter(
                        label = Strings.filter_user_id,
                        options = userIdOptions,
                        selectedOption = selectedUserId.ifEmpty { Strings.all },
                        onOptionSelected = { onUserIdChange(it) }
                    )
                }

				// 5. Checklists & Secondary Options
                if (config.showCompareMode) {
                    // When comparing is not allowed, the box shows unchecked and disabled, but the
                    // caller's selectedCompareMode is left as it is. Once the range becomes valid
                    // again, the box shows the caller's value.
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
                    // With one location or none, the selector is hidden and the caller's current
                    // selectedLokasi is kept unchanged.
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
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = spacedBy(4.dp)) {
                        Text(
                            "Filter Akun (Buku Besar):",
                            style = ThemeTypography.labelSmall,
                            color = Theme.colors.textSecondary
                        )
                        val dummyAccounts = listOf(
                            "1-10101 Kas Tunai",
                            "1-10201 Bank BCA",
                            "2-20101 Hutang Usaha",
                            "3-30100 Modal Pemilik",
                            "4-40100 Pendapatan Penjualan",
                            "5-50101 Beban Gaji",
                            "6-60101 Beban Listrik"
                        )
                        // Remembered only while this report's account section is composed, so the
                        // menu starts closed each time the section appears.
                        var expanded by remember { mutableStateOf(false) }
                        Box(modifier = Modifier.fillMaxWidth()) {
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
                            CommonDropdownMenu(
                                expanded = expanded,
                                onDismissRequest = { expanded = false },
                                offset = DpOffset(4.dp, 2.dp)
                            ) {
                                // "[Semua Akun]" sends an empty string. This matches the
                                // empty-selection label shown in the field above.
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
                    // Both date buttons carry the same error, because the problem is the order of
                    // the pair rather than either date alone.
                    CommonButton(text = snr.keikopos.global.p3.toDisplayDateSafe(dari), onClick = { showDariPicker = true }, modifier = Modifier.weight(1f), isError = isDateRangeInvalid, errorMsg = if (isDateRangeInvalid) "Dari > Sampai" else null)
                    Text("s/d", color = Theme.colors.textPrimary)
                    CommonButton(text = snr.keikopos.global.p3.toDisplayDateSafe(sampai), onClick = { showSampaiPicker = true }, modifier = Modifier.weight(1f), isError = isDateRangeInvalid, errorMsg = if (isDateRangeInvalid) "Dari > Sampai" else null)
                }

                // 8. Smart Selection Fields
                if (config.showSupplier) {
                    // The button shows the selected name or the all-label. The chosen value
                    // arrives through onSupplierSelect from the search dialog, not through
                    // onSupplierClick.
                    SelectionField(label = supplierLabel, onClick = { showSupplierSearch = true }, icon = Icons.Default.Storefront)
                }
                if (config.showCustomer) {
                    SelectionField(label = customerLabel, onClick = { showCustomerSearch = true }, icon = Icons.Default.Person)
                }
                if (config.showBarang) {
                    SelectionField(label = barangLabel, onClick = { showBarangSearch = true }, icon = Icons.Default.Inventory2)
                }

                // Closing calls the same onDismiss as dismissing the sheet, so neither path
                // applies or resets any filter here.
                CommonTextButton(
                    text = Strings.close,
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}
