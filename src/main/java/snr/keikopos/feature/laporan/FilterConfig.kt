/*
 * Describes which report filters a screen offers, with every flag off by default, plus optional
 * jenis and lokasi option lists and a jenis mapping.
 */
package snr.keikopos.feature.laporan

data class FilterConfig(
    val showPeriode: Boolean = false,
    val showJenis: Boolean = false,
    val showLokasi: Boolean = false,
    val showSupplier: Boolean = false,
    val showCustomer: Boolean = false,
    val showBarang: Boolean = false,
    val showSort: Boolean = false,
    val showUserId: Boolean = false,
    val showStatus: Boolean = false,
    val showCompareMode: Boolean = false,
    val showAkun: Boolean = false,
    val rank: Boolean = false,
    val jenisOptions: List<String>? = null,
    val jenisMapping: Map<String, String> = emptyMap(),
    val lokasiOptions: List<String>? = null
) {
    /**
     * Only jenis, lokasi, supplier, customer, barang, sort, user id and status count here;
     * periode, compare mode, akun and rank never make this true.
     */
    val hasAnyAdditionalFilter: Boolean
        get() = showJenis || showLokasi || showSupplier || showCustomer ||
                showBarang || showSort || showUserId || showStatus
}
