/*
 * Maps each report name to the filter switches it shows and to its server route, percent-encodes a
 * few characters for query text, and loads the active users into Compose state. getFilterConfig
 * and buildReportRoute match the same names exactly and case-sensitively, so a name must be
 * spelled identically in both, including odd spellings such as "WIth". A name can have filters but
 * no route: "Arus Kas", "SPK" or "Nilai Stock" get a FilterConfig here but null from
 * buildReportRoute.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.UserEntity

/**
 * FilterConfig is built from positional booleans, so each flag's meaning depends on FilterConfig's
 * parameter order, and omitted trailing arguments take their defaults. For example, "Opname"
 * passes true only in the first, third and sixth positions. Any name not listed falls to the else
 * branch and gets FilterConfig() with every default.
 */
fun getFilterConfig(name: String): FilterConfig = when (name) {
    // Laporan dengan Periode saja
    "Arus Kas", "Neraca - Mutasi", "Perubahan Modal" ->
        FilterConfig(true)

    "Sales Sumaries NoDetail", "Sales Sumaries", "Sales Sumaries With Detail",
    "Sales Sumaries BKP/NonBKP", "Sales Sumaries WIth More Detail" ->
        FilterConfig(true, true, true, false, true, true)

    "Group By Barang", "Group By Customer", "Group By Nota", "Group By User", "Cara Bayar" ->
        FilterConfig(true, true, true, false, true, true, false, true)

    "Top Sales" ->
        FilterConfig(true, true, true, false, true, true, true, true)

    "Sales & Stock" ->
        FilterConfig(true, true, true, true, false, true)

    "Sales Users" ->
        FilterConfig(true, false, false, false, false, false, false, true)

    "Daftar Produk" ->
        FilterConfig(false, true, true, true)

    "Piutang Jatuh Tempo", "Penerimaan Piutang" ->
        FilterConfig(true, false, false, false, true)

    "Daftar Piutang", "Daftar Customer" ->
        FilterConfig(false, false, false, false, true)

    "Stock", "Nilai Stock", "Perhitungan Stok" ->
        FilterConfig(false, true, true, false, false, true)

    "Opname" ->
        FilterConfig(true, false, true, false, false, true)

    "Daftar Hutang", "Daftar Supplier" ->
        FilterConfig(false, false, false, true)

    "Head Detail", "By Supplier", "Pembayaran Hutang", "Hutang Jatuh Tempo" ->
        FilterConfig(true, false, false, true)

    "By Nota", "Biaya Operasional" ->
        FilterConfig(true, false, true)

    "By Barang" ->
        FilterConfig(true, false, false, false, false, true)

    "Retur Jual" ->
        FilterConfig(true, false, true, false, true)

    "Retur Beli" ->
        FilterConfig(true, false, true, true)

    "Neraca - Skontro", "Neraca - Staffel", "Laba Rugi HTML", "Laba Rugi Multi-Bulan" ->
        FilterConfig(true, false, false, false, false, false, false, false, false, true)

    "SPK" ->
        FilterConfig(true, false, true, false, false, true, false, false, true)

    "Buku Besar HTML" ->
        FilterConfig(true, false, false, false, false, false, false, false, false, false, true)

    else -> FilterConfig() // Laporan tanpa filter apa pun
}

/**
 * Returns a relative path with no leading slash, or null for any name not listed. Callers must
 * handle that null for reports that getFilterConfig still configures, such as "Neraca - Skontro"
 * or "Buku Besar HTML".
 */
fun buildReportRoute(name: String): String? = when (name) {
    "Group By Barang"              -> "api/WebReport/Sales/Detail/GroupByBarang"
    "Opname"                       -> "api/WebReport/Stock/Opname"
    "Sales Sumaries BKP/NonBKP"    -> "api/WebReport/Sales/Sumaries/BKP"
    "Cara Bayar"                   -> "api/WebReport/Sales/Head/GroupByCaraBayar"
    "Daftar Piutang"               -> "api/WebReport/Customer/DaftarPiutang"
    "Retur Beli"                   -> "api/WebReport/ReturBeli"
    "Retur Jual"                   -> "api/WebReport/ReturJual"
    "Daftar Hutang"                -> "api/WebReport/Supplier/DaftarHutang"
    "Daftar Customer"              -> "api/WebReport/Customer/DaftarCustomer"
    "Group By Customer"            -> "api/WebReport/Sales/Head/GroupByCustomer"
    "Biaya Operasional"            -> "api/WebReport/BiayaOperasional"
    "Daftar Produk"                -> "api/WebReport/DaftarProduk"
    "Piutang Jatuh Tempo"          -> "api/WebReport/Customer/PiutangJatuhTempo"
    "By Supplier"                  -> "api/WebReport/Purchase/Head/GroupBySupplier"
    "Stock"                        -> "api/WebReport/Stock/Stock"
    "Top Sales"                    -> "api/WebReport/Sales/TopSales"
    "Pembayaran Hutang"            -> "api/WebReport/Supplier/PembayaranHutang"
    "Group By Nota"                -> "api/WebReport/Sales/Detail/GroupByNota"
    "Group By User"                -> "api/WebReport/Sales/Head/GroupByUser"
    "Head Detail"                  -> "api/WebReport/Purchase/HeadDetail"
    "Sales & Stock"                -> "api/WebReport/Sales/SalesAndStock"
    "Sales Sumaries NoDetail"      -> "api/WebReport/Sales/Sumaries/NoDetail"
    "Penerimaan Piutang"           -> "api/WebReport/Customer/PenerimaanPiutang"
    "Daftar Supplier"              -> "api/WebReport/Supplier/DaftarSupplier"
    "Sales Users"                  -> "api/WebReport/Sales/RekapUser"
    "Hutang Jatuh Tempo"           -> "api/WebReport/Supplier/HutangJatuhTempo"
    "By Barang"                    -> "api/WebReport/Purchase/Detail/GroupByBarang"
    "Sales Sumaries With Detail"   -> "api/WebReport/Sales/Sumaries/Detail"
    "By Nota"                      -> "api/WebReport/Purchase/Detail/GroupByNota"
    "Sales Sumaries"               -> "api/WebReport/Sales/Sumaries/Sumaries"
    "Sales Sumaries WIth More Detail" -> "api/WebReport/Sales/Sumaries/DetailDetail"
    else -> null
}

/**
 * Encodes only space, ampersand, question mark and equals sign; every other character, including
 * "/" and "+", passes through unchanged. The order of the replacements does not matter, because
 * the inserted "%", digits and letters are never matched by a later replace. For example, "Sales &
 * Stock" becomes "Sales%20%26%20Stock".
 */
fun String.enc(): String = this
    .replace(" ", "%20")
    .replace("&", "%26")
    .replace("?", "%3F")
    .replace("=", "%3D")

/**
 * Callers get a read-only State that first holds an empty list and then holds the loaded users, so
 * the UI must tolerate an empty list before the load finishes.
 */
@Composable
fun UserDao.getActiveUsersList(): State<List<UserEntity>> {
    // remember keeps the same state object across recompositions, so the user list is not reset on
    // each redraw.
    return remember { mutableStateOf(emptyList<UserEntity>()) }.also { state ->
        LaunchedEffect(Unit) {
            // LaunchedEffect(Unit) runs once when the call enters composition, so users that
            // become active or inactive later are not picked up until it leaves and re-enters.
            state.value = getActiveUsers()
        }
    }
}
