/*
 * Builds the body of a report filter dialog as a Compose form whose values all live with the
 * caller: every field reads a passed-in value and reports edits through a matching callback. The
 * FilterConfig flags decide which sections appear. Substrings of reportName pick which period
 * picker and which comparison control are shown. Period choices are turned into ISO yyyy-MM-dd
 * strings with kotlinx-datetime LocalDate and pushed as dari/sampai. Supplier, customer and barang
 * fields only raise caller-owned flags to open a search. The account and user lists load
 * asynchronously, and the bottom buttons hand back dismissal or an export mode.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonExposedDropdown
import snr.keikopos.global.CommonInputDate
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

// This part of the report filter dialog lays out the filter form: the title, the
// period, jenis, lokasi, supplier, customer, barang, sort, akun, user, status and
// compare-mode fields, and the action buttons.
@Composable
internal fun ReportFilterContent(
    reportName: String,
    config: FilterConfig,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedJenis: String,
    onJenisChange: (String) -> Unit,
    selectedLokasi: String,
    onLokasiChange: (String) -> Unit,
    selectedSort: String,
    onSortChange: (String) -> Unit,
    selectedAkun: String,
    onAkunChange: (String) -> Unit,
    db: KeikoDatabase,
    selectedUserId: String,
    onUserIdChange: (String) -> Unit,
    selectedStatus: String,
    onStatusChange: (String) -> Unit,
    onCompareModeChange: (Boolean) -> Unit,
    dari: String,
    sampai: String,
    jenisOptions: State<List<JenisEntity>>,
    lokasiOptions: State<List<LokasiEntity>>,
    selectedSupplier: String,
    showSupplierSearch: MutableState<Boolean>,
    selectedCustomer: String,
    showCustomerSearch: MutableState<Boolean>,
    selectedBarang: String,
    showBarangSearch: MutableState<Boolean>,
    selectedCompareMode: Boolean,
    onDismiss: () -> Unit,
    onExport: (String) -> Unit
) {
    // The outer column holds the title, the scrollable fields and the button row, so the title and
    // buttons stay in view while the fields scroll.
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = "Filter Laporan: $reportName",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // Only this inner column scrolls, so a long list of enabled filters cannot push the action
        // buttons off screen.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {

            if (config.showPeriode) {
                // The report kind is detected only by substrings of the display name, so renaming
                // a report changes which period picker it gets.
                val isMultiBulan = reportName.contains("Multi-Bulan")
                val isAccountingReport = reportName.contains("Neraca") ||
                                        reportName.contains("Laba Rugi") ||
                                        reportName.contains("Buku Besar") ||
                                        reportName.contains("Arus Kas") ||
                                        reportName.contains("Perubahan Modal")

                // Read from the system clock in the device's default time zone on every
                // recomposition, so period shortcuts are relative to the local calendar day.
                val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

                if (isMultiBulan) {
                    // Multi Bulan: hanya pilihan tahun
                    val currentYear = today.year
                    // Holds the current year Y and the five before it, newest first: six entries,
                    // Y down to Y-5.
                    val yearOptions = (currentYear downTo currentYear - 5).map { it.toString() }
                    // Starts at the current year but pushes no dates until the user picks, so dari
                    // and sampai keep whatever the caller passed in until then.
                    var selectedYear by remember { mutableStateOf(today.year.toString()) }

                    CommonExposedDropdown(
                        selectedYear, "Tahun", yearOptions, { newYear ->
                            selectedYear = newYear
                            // Set to January 1st of selected year
                            val startDate = "$newYear-01-01"
                            // Set to December 31st of selected year
                            val endDate = "$newYear-12-31"
                            // A chosen year Y becomes the full range Y-01-01 to Y-12-31.
                            onDariChange(startDate)
                            onSampaiChange(endDate)
                        }, Modifier.width(180.dp)
                    )
                } else if (isAccountingReport) {
                    // Laporan Neraca/Laba Rugi/Buku Besar: Current Date + MTD + YTD
                    val periodOptions = listOf("Current Date", "MTD", "YTD", "Custom Range")
                    // This local selection is remembered across recompositions. Its initial
                    // "Current Date" pushes nothing by itself.
                    var selectedPeriod by remember { mutableStateOf("Current Date") }

                    CommonExposedDropdown(
                        selectedPeriod, "Periode", periodOptions, { newPeriod ->
                            selectedPeriod = newPeriod
                            val todayStr = today.toString()
                            // "Custom Range" has no branch here, so picking it keeps the current
                            // dari/sampai and only reveals the date inputs below.
                            when (newPeriod) {
                                "Current Date" -> {
                                    onDariChange(todayStr)
                                    onSampaiChange(todayStr)
                                }
                                "MTD" -> {
                                    // Month-to-date: the first of the current month, with the
                                    // month padded to two digits so the string stays in yyyy-MM-dd
                                    // form, through today.
                                    onDariChange("${today.year}-${today.monthNumber.toString().padStart(2, '0')}-01")
                                    onSampaiChange(todayStr)
                                }
                                "YTD" -> {
                                    onDariChange("${today.year}-01-01")
                                    onSampaiChange(todayStr)
                                }
                            }
                        }, Modifier.width(180.dp)
                    )

                    // The manual date inputs appear only for the custom choice. The other choices
                    // set both ends themselves.
                    if (selectedPeriod == "Custom Range") {
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                            verticalAlignment = Alignment.Top
                        ) {
                            // take(10) keeps the first ten characters, the length of a yyyy-MM-dd
                            // date, so a value with anything after the date shows just its date
                            // part.
                            CommonInputDate(dari.take(10), onDariChange, "Dari", Modifier.weight(1f))
                            CommonInputDate(sampai.take(10), onSampaiChange, "Sampai", Modifier.weight(1f))
                        }
                    }
                } else {
                    // Laporan Reguler: Hari Ini, Kemarin, Minggu Ini, Bulan Ini, Bulan Lalu, Custom
                    val periodOptions = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Custom")
                    // Regular reports start on "Hari Ini" in the dropdown, but, as with the other
                    // pickers, no dates are sent until a choice is made.
                    var selectedPeriod by remember { mutableStateOf("Hari Ini") }

                    CommonExposedDropdown(
                        selectedPeriod, "Periode", periodOptions, { newPeriod ->
                            selectedPeriod = newPeriod
                            val todayStr = today.toString()
                            when (newPeriod) {
                                "Hari Ini" -> {
                                    onDariChange(todayStr)
                                    onSampaiChange(todayStr)
                                }
                                "Kemarin" -> {
                                    // Subtracting a day through LocalDate handles month and year
                                    // boundaries, so the first of a month yields the last day of
                                    // the previous month.
                                    val yesterday = today.minus(1, DateTimeUnit.DAY)
                                    onDariChange(yesterday.toString())
                                    onSampaiChange(yesterday.toString())
                                }
                                "Minggu Ini" -> {
                                    // kotlinx-datetime's DayOfWeek enum starts at MONDAY with
                                    // ordinal 0, so the week starts on Monday. On a Thursday
                                    // (ordinal 3), three days are subtracted to reach that Monday.
                                    val startOfWeek = today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY)
                                    onDariChange(startOfWeek.toString())
                                    onSampaiChange(todayStr)
                                }
                                "Bulan Ini" -> {
                                    onDariChange("${today.year}-${today.monthNumber.toString().padStart(2, '0')}-01")
                                    onSampaiChange(todayStr)
                                }
                                "Bulan Lalu" -> {
                                    // First day of last month
                                    val firstDayOfMonth = today.year.toString() + "-" + today.monthNumber.toString().padStart(2, '0') + "-01"
                                    // Parses the first of the current month back into a LocalDate
                                    // so both ends of last month come from calendar arithmetic
                                    // instead of string edits.
                                    val firstDayDate = LocalDate.parse(firstDayOfMonth)
                                    // In month 3, this gives the first of month 2. In month 1, it
                                    // rolls back to the first of month 12 of the previous year.
                                    val firstDayLastMonth = firstDayDate.minus(1, DateTimeUnit.MONTH)
                                    // Last day of last month
                                    val lastDayLastMonth = firstDayDate.minus(1, DateTimeUnit.DAY)
                                    // Unlike the other shortcuts, sampai here is not today but the
                                    // day before the first of this month, so the range covers
                                    // exactly one whole past month.
                                    onDariChange(firstDayLastMonth.toString())
                                    onSampaiChange(lastDayLastMonth.toString())
                                }
                            }
                        }, Modifier.width(180.dp)
                    )

                    // The regular list's manual option is named "Custom", not "Custom Range" as in
                    // the accounting list, so each check must match its own list.
                    if (selectedPeriod == "Custom") {
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                            verticalAlignment = Alignment.Top
                        ) {
                            CommonInputDate(dari.take(10), onDariChange, "Dari", Modifier.weight(1f))
                            CommonInputDate(sampai.take(10), onSampaiChange, "Sampai", Modifier.weight(1f))
                        }
                    }
                }
            }

            // Jenis values are stored as the bare kode, while the dropdown shows "kode - nama"
            // labels plus a trailing all-items label that maps to an empty string.
            if (config.showJenis) {
                val allLabel = "— Semua —"
                // A chosen jenis is displayed as its bare kode, not its full label. An empty
                // selection shows the all-items label.
                val displayValue = if (selectedJenis.isEmpty()) allLabel else selectedJenis
                CommonExposedDropdown(
                    displayValue,
                    "Jenis",
                    jenisOptions.value.map { "${it.kode} - ${it.nama ?: it.kode}" } + allLabel,
                    { typed ->
                        val newVal = if (typed == allLabel) "" else typed.substringBefore(" - ")
                        onJenisChange(newVal)
                    },
                    Modifier.fillMaxWidth()
                )
            }

            // The leading empty entry stands for no location. Otherwise the value passed to
            // onLokasiChange is the location name, or its kode when the name is null.
            if (config.showLokasi) {
                CommonExposedDropdown(
                    selectedLokasi, "Lokasi", listOf("") + lokasiOptions.value.map { it.nama ?: it.kode },
                    onLokasiChange, Modifier.fillMaxWidth()
                )
            }

            // The input is read-only. A transparent box drawn over it with matchParentSize catches
            // taps, and the clip keeps its click ripple inside the rounded corners.
            if (config.showSupplier) {
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                    CommonCompactOutlinedInput(
                        selectedSupplier, {}, "Supplier", Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                    )
                    // Only sets the shared flag to true. Showing the search and clearing the flag
                    // are left to whoever owns showSupplierSearch.
                    Box(modifier = Modifier.matchParentSize().clickable { showSupplierSearch.value = true })
                }
            }

            // Same overlay pattern as supplier, raising showCustomerSearch instead.
            if (config.showCustomer) {
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                    CommonCompactOutlinedInput(
                        selectedCustomer, {}, "Customer", Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                    )
                    Box(modifier = Modifier.matchParentSize().clickable { showCustomerSearch.value = true })
                }
            }

            // Same overlay pattern as supplier, raising showBarangSearch instead.
            if (config.showBarang) {
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(CommonUiDimens.cornerSm))) {
                    CommonCompactOutlinedInput(
                        selectedBarang, {}, "Barang", Modifier.fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) }
                    )
                    Box(modifier = Modifier.matchParentSize().clickable { showBarangSearch.value = true })
                }
            }

            // The empty first option means no sort key is chosen. The other entries are passed to
            // onSortChange verbatim.
            if (config.showSort) {
                CommonExposedDropdown(
                    selectedSort, "Urutkan Berdasarkan", listOf("", "SubTotal", "Qty", "Laba", "NamaBrg", "KodeBrg"), onSortChange,
                    Modifier.fillMaxWidth()
                )
            }

            // Account options start empty and fill in once the asynchronous load returns. The list
            // is then kept for as long as this section stays in the composition.
            if (config.showAkun) {
                var akunOptions by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
                // Keyed on Unit, so the load runs once when the section enters the composition,
                // not on every recomposition.
                LaunchedEffect(Unit) {
                    akunOptions = loadAkunOptions()
                }
                val allAkunLabel = "— Semua Akun —"
                val akunLabels = akunOptions.map { "${it.first} - ${it.second}" }
                // Recomputed when either the selection or the loaded list changes. Before the list
                // arrives, a selected code has no match and is shown raw, then switches to "kode -
                // name" once loaded.
                val selectedAkunDisplay = remember(selectedAkun, akunOptions) {
                    if (selectedAkun.isEmpty()) allAkunLabel
                    else {
                        val match = akunOptions.firstOrNull { it.first == selectedAkun }
                        if (match != null) "${match.first} - ${match.second}" else selectedAkun
                    }
                }
                CommonExposedDropdown(
                    selectedAkunDisplay, "Pilih Akun", listOf(allAkunLabel) + akunLabels,
                    { selectedLabel: String ->
                        val kode = if (selectedLabel == allAkunLabel) "" else selectedLabel.substringBefore(" - ")
                        onAkunChange(kode)
                    }, Modifier.fillMaxWidth()
                )
            }

            // Same load-once pattern as the account list, but reading from the passed-in db.
            if (config.showUserId) {
                var userOptions by remember { mutableStateOf<List<UserEntity>>(emptyList()) }
                LaunchedEffect(Unit) {
                    userOptions = loadUserOptions(db)
                }
                // The leading empty label stands for no user filter. It is rebuilt only when the
                // loaded list changes.
                val userLabels = remember(userOptions) {
                    listOf("") + userOptions.map { "${it.userId} - ${it.userName}" }
                }
                // A selected id not present in the loaded users, including while they are still
                // loading, is shown as empty rather than as the raw id.
                val selectedUserDisplay = remember(selectedUserId, userOptions) {
                    if (selectedUserId.isEmpty()) ""
                    else userOptions.firstOrNull { it.userId == selectedUserId }
                        ?.let { "${it.userId} - ${it.userName}" } ?: ""
                }
                CommonExposedDropdown(
                    selectedUserDisplay,
                    "User",
                    userLabels,
                    { newValue ->
                        val userId = if (newValue.isEmpty()) "" else newValue.substringBefore(" - ")
                        onUserIdChange(userId)
                    },
                    Modifier.fillMaxWidth()
                )
            }

            if (config.showStatus) {
                // statusOptions and statusLabels are parallel lists matched by index, so both must
                // keep the same order and length.
                val statusOptions = listOf("", "OPEN", "IN_PROGRESS", "COMPLETED", "CANCELLED")
                val statusLabels = listOf("— Semua —", "BUKA", "PROSES", "SELESAI", "BATAL")
                // The field shows the stored code (for example "OPEN") rather than its translated
                // label. Only the empty state shows the all label.
                val displayText = if (selectedStatus.isEmpty()) "— Semua —" else selectedStatus
                CommonExposedDropdown(displayText, "Status", statusLabels, 
                    { selectedLabel: String ->
                        val selectedIndex = statusLabels.indexOf(selectedLabel)
                        // Picking "PROSES" finds index 2 and sends "IN_PROGRESS". A label not in
                        // the list (index -1) falls back to the empty all-statuses value.
                        onStatusChange(if (selectedIndex >= 0) statusOptions[selectedIndex] else statusOptions[0])
                    }, 
                    Modifier.fillMaxWidth())
            }

            // Unlike the period section, this check also counts Multi-Bulan reports as accounting
            // reports, so they get the comparison dropdown.
            if (config.showCompareMode) {
                // Baris Dropdown Perbandingan Khusus untuk Laporan Akuntansi
                val isAccountingReport = reportName.contains("Neraca") ||
                                        reportName.contains("Laba Rugi") ||
                                        reportName.contains("Buku Besar") ||
                                        reportName.contains("Arus Kas") ||
                                        reportName.contains("Perubahan Modal") ||
                                        reportName.contains("Multi-Bulan")

                if (isAccountingReport) {
                    val comparisonOptions = listOf("No Comparison", "DoD", "MoM", "YoY", "Previous Period")
                    // Kept locally and always starts at "No Comparison", regardless of the
                    // selectedCompareMode passed in.
                    var selectedComparison by remember { mutableStateOf("No Comparison") }

                    CommonExposedDropdown(
                        selectedComparison,
                        "Mode Perbandingan",
                        comparisonOptions,
                        { newComparison ->
                            selectedComparison = newComparison
                            // Only a boolean leaves this form, so DoD, MoM, YoY and Previous
                            // Period all send true and cannot be told apart by the caller.
                            val compareValue = when (newComparison) {
                                "No Comparison" -> false
                                else -> true
                            }
                            onCompareModeChange(compareValue)
                        },
                        Modifier.width(180.dp)
                    )
                } else {
                    // Untuk laporan lain, tampilkan toggle biasa
                    Text(
                        "Tampilkan Perbandingan",
                        style = MaterialTheme.typography.labelLarge
                    )
                    // The highlight comes from selectedCompareMode, so the buttons reflect the
                    // choice only after the caller feeds the new value back in.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CommonCompactButton(
                            "Ya", { onCompareModeChange(true) },
                            buttonColor = if (selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                        )
                        CommonCompactButton(
                            "Tidak", { onCompareModeChange(false) },
                            buttonColor = if (!selectedCompareMode) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                        )
                    }
                }
            }
        }

        // The weighted spacer takes the free width, pushing Batal to the left and the two export
        // buttons to the right, so the End arrangement has no visible effect.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel only calls onDismiss and sends no filter values.
            CommonCompactButton("Batal", onDismiss, buttonColor = errorSoft)
            Spacer(Modifier.weight(1f))
            // onExport receives a mode string, "EXCEL" here and "TAMPILKAN" for on-screen display.
            // The filter values themselves are already held by the caller.
            CommonCompactButton("Excel", { onExport("EXCEL") }, buttonColor = successSoft)
            Spacer(Modifier.width(8.dp))
            // Uses CommonCompactButton's default color, setting it apart from the tinted cancel
            // and Excel buttons.
            CommonCompactButton("Tampilkan", { onExport("TAMPILKAN") })
        }
    }
}
