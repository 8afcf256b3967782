package snr.keikopos.feature.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

enum class SearchItemType(val table: String) { SUPPLIER("supplier"), CUSTOMER("customer"), BARANG("barang") }

@Composable
fun SupplierDialog(show: Boolean, onDismiss: () -> Unit, onSupplierSelected: (SupplierModel) -> Unit, hideTitle: Boolean = false) {
    if (show) PickerList(DatabaseHelper.getDatabase(), SearchItemType.SUPPLIER, "Pilih Supplier".takeUnless { hideTitle }, onDismiss) { kode, nama ->
        onSupplierSelected(SupplierModel(kode, nama))
    }
}

@Composable
fun CustomerDialog(show: Boolean, onDismiss: () -> Unit, onCustomerSelected: (CustomerModel) -> Unit, hideTitle: Boolean = false) {
    if (show) PickerList(DatabaseHelper.getDatabase(), SearchItemType.CUSTOMER, "Pilih Customer".takeUnless { hideTitle }, onDismiss) { kode, nama ->
        onCustomerSelected(CustomerModel(kode, nama))
    }
}

@Composable
fun BarangPickerDialog(show: Boolean, onDismiss: () -> Unit, onBarangSelected: (v_BarangModel) -> Unit, hideTitle: Boolean = false) {
    if (show) PickerList(DatabaseHelper.getDatabase(), SearchItemType.BARANG, "Pilih Barang".takeUnless { hideTitle }, onDismiss) { kode, nama ->
        onBarangSelected(v_BarangModel(kode, nama))
    }
}

/** A search sheet over one kind's rows; the picked row comes back with its name as namaSupplier. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangSearchDialog(
    db: KeikoDatabase,
    onItemSelected: (SupplierModel) -> Unit,
    onDismiss: () -> Unit,
    title: String,
    itemType: SearchItemType
) {
    CommonResponsiveSheet(onDismiss = onDismiss) {
        PickerList(db, itemType, title, onDismiss) { kode, nama -> onItemSelected(SupplierModel(kode, nama)) }
    }
}

/** A search field over the rows whose kode or nama holds its text; a tapped row is handed on, then the picker closes. */
@Composable
private fun PickerList(db: KeikoDatabase, type: SearchItemType, title: String?, onDismiss: () -> Unit, onPick: (String, String) -> Unit) {
    var text by remember { mutableStateOf("") }
    val rows by produceState(emptyList<Pair<String, String>>(), text) {
        value = withContext(Dispatchers.IO) { db.search(type.table, text).executeAsList() }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        if (title != null) Text(title, style = MaterialTheme.typography.titleMedium)
        CommonCompactOutlinedInput(text, { text = it }, "Cari", Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 400.dp)) {
            items(rows) { (kode, nama) ->
                Text(
                    "$nama ($kode)",
                    Modifier.fillMaxWidth().clickable { onPick(kode, nama); onDismiss() }.padding(vertical = 12.dp)
                )
                HorizontalDivider()
            }
        }
    }
}
