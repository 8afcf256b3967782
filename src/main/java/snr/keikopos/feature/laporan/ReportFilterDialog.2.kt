package snr.keikopos.feature.laporan

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel

// Accessors for the report filter dialog's selection, visibility and option state,
// simple callbacks, and the supplier search section.

private var MutableState<String>.selectedYear: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.selectedPeriod: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.selectedPeriodRegular: String
    get() = value
    set(value) { this.value = value }

private var MutableState<List<Pair<String, String>>>.akunOptions: List<Pair<String, String>>
    get() = value
    set(value) { this.value = value }

private var MutableState<List<UserEntity>>.userOptions: List<UserEntity>
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.selectedComparison: String
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.showSupplierSearch: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.showCustomerSearch: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.showBarangSearch: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * Read-only accessors with no setter, so these options cannot be changed through them.
 */
private val State<List<JenisEntity>>.jenisOptions: List<JenisEntity>
    get() = value

private val State<List<LokasiEntity>>.lokasiOptions: List<LokasiEntity>
    get() = value

/**
 * A shared no-op for events this dialog ignores; one instance keeps the reference identical on
 * every use.
 */
private val onBooleanIgnored: (Boolean) -> Unit = { }

private val onStringIgnored: (String) -> Unit = { }

@Composable
private fun ColumnScope.SupplierSearchContent(
    onSupplierSelect: (SupplierModel) -> Unit,
    showSupplierSearch: MutableState<Boolean>
) {
    // Unkeyed, so one lambda instance is reused across recompositions and CariSupplier always gets
    // the same reference.
    val onBack = remember { { showSupplierSearch.showSupplierSearch = false } }
    // Keyed on onSupplierSelect so a new callback from the caller rebuilds this lambda; without
    // the key, the first callback would keep being invoked.
    val onSelect = remember(onSupplierSelect) { { supplier: SupplierModel ->
        onSupplierSelect(supplier)
        // Runs after the callback, so the caller receives the supplier before the search is
        // hidden.
        showSupplierSearch.showSupplierSearch = false
    }}
    CariSupplier(onBack, onSelect)
}

// Passes the chosen customer on and closes the customer search.
private fun selectCustomer(
    onCustomerSelect: (CustomerModel) -> Unit,
    showCustomerSearch: MutableState<Boolean>,
    customer: CustomerModel
) {
    onCustomerSelect(customer)
    showCustomerSearch.showCustomerSearch = false
}
