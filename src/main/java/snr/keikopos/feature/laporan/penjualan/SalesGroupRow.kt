package snr.keikopos.feature.laporan.penjualan

data class SalesGroupRow(val label: String, val nilai: Double, val qty: Double, val profit: Double)
