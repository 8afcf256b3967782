package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

@Composable
private fun ColumnScope.CustomerSearchSection(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>
) {
    // Tutup pop-up saat bg diklik
    val onBgClick = remember { { setShowCustomerSearch(showCustomerSearch, false) } }

    // This is rebuilt only when onCustomerSelect changes. The showCustomerSearch captured at first
    // composition is kept.
    val onCustomerConfirm = remember(onCustomerSelect) {
        { it: CustomerModel -> onCustomerPicked(onCustomerSelect, showCustomerSearch, it) }
    }

    CariCustomer(
        onBgClick = onBgClick,
        onConfirm = onCustomerConfirm
    )
}

private fun onBarangPicked(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>,
    it: v_BarangModel
) {
    // The selection is passed on first, then the pop-up is closed.
    onBarangSelect(it)
    setShowBarangSearch(showBarangSearch, false)
}

@Composable
private fun ColumnScope.BarangSearchSection(
    onBarangSelect: (v_BarangModel) -> Unit,
    showBarangSearch: MutableState<Boolean>
) {
    // Tutup pop-up saat bg diklik
    val onBgClick = remember { { setShowBarangSearch(showBarangSearch, false) } }

    val onBarangConfirm = remember(onBarangSelect) {
        { it: v_BarangModel -> onBarangPicked(onBarangSelect, showBarangSearch, it) }
    }

    CariBarang(
        onBgClick = onBgClick,
        onConfirmPick = onBarangConfirm
    )
}

private fun onYearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    yr: String
) {
    setSelectedYear(selectedYear, yr)
    // The end bound carries 23:59:59 so the whole last day is included, e.g. yr-01-01 to yr-12-31
    // 23:59:59.
    onDariChange("$yr-01-01")
    onSampaiChange("$yr-12-31 23:59:59")
}

private fun onPeriodSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String
) {
    setSelectedPeriod(selectedPeriod, opt)
    val filter = mapLabelToDateFilter(label = opt)
    val range = resolveDateRange(filter = filter, today = today)
    // Only the first 10 characters are kept, so any time part after the date is dropped.
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

private fun onPeriodRegularSelected(
    today: LocalDate,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriodRegular: MutableState<String>,
    opt: String
) {
    setSelectedPeriodRegular(selectedPeriodRegular, opt)
    val filter = mapLabelToDateFilter(label = opt)
    val range = resolveDateRange(filter = filter, today = today)
    onDariChange(range.from.take(10))
    onSampaiChange(range.to.take(10))
}

private fun onJenisSelected(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    // The "all" label clears the filter with an empty code. Otherwise the code is the text before
    // " - ", e.g. "PJ - Penjualan" gives "PJ".
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onJenisChange(kode)
}

private fun ignoreText(it: String) { /* no-op */
}

private fun ignoreTextSecond(it: String) { /* no-op */
}

private fun ignoreTextThird(it: String) { /* no-op */
}

private fun onAkunSelected(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onAkunChange(kode)
}

private fun onUserIdSelected(onUserIdChange: (String) -> Unit, v: String) {
    // Empty input means no user filter. Otherwise the code is the text before " - ".
    val kode = if (v.isEmpty()) "" else v.split(" - ").firstOrNull() ?: v
    onUserIdChange(kode)
}

private fun onStatusSelected(
    statusLabels: List<String>,
    onStatusChange: (String) -> Unit,
    statusOptions: List<String>,
    v: String
) {
    // Dropdown pakai label, kembalikan value asli sesuai indeksnya
    val originalIndex = statusLabels.indexOf(v)
    // Labels and options must be in the same order. A label not in the list is passed on
    // unchanged.
    onStatusChange(if (originalIndex >= 0) statusOptions[originalIndex] else v)
}

private fun onCompareModeSelected(
    onCompareModeChange: (Boolean) -> Unit,
    selectedComparison: MutableState<String>,
    opt: String
) {
    // Aktif jika "No Comparison" BUKAN yang dipilih
    setSelectedComparison(selectedComparison, opt)
    // Comparison turns on for any option except this exact label.
    onCompareModeChange(opt != "No Comparison")
}
