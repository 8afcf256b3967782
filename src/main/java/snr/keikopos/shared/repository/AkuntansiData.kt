package snr.keikopos.shared.repository

data class NeracaItem(
    val kodeAkun: String,
    val namaAkun: String,
    val namaCategory: String,
    val namaGroup: String,
    val namaHeader: String,
    val saldo: Double,
    val saldoPrev: Double = 0.0,
    val selisih: Double = 0.0,
    val persentase: Double? = null
)

data class LabaRugiItem(
    val kodeAkun: String,
    val namaAkun: String,
    val nominal: Double,
    val nominalPrev: Double = 0.0,
    val selisih: Double = 0.0,
    val persentase: Double? = null
)

/** A total for this period beside the previous one. */
data class NilaiPerbandingan(
    val current: Double,
    val previous: Double = 0.0,
    val selisih: Double = 0.0,
    val persentase: Double? = null
)

data class LabaRugiData(
    val pendapatanItems: List<LabaRugiItem>,
    val hppItems: List<LabaRugiItem>,
    val biayaItems: List<LabaRugiItem>,
    val labaBersih: NilaiPerbandingan
)

data class NeracaMutasiItem(
    val kodeAkun: String,
    val namaAkun: String,
    val namaCategory: String,
    val namaGroup: String,
    val saldoAwal: Double,
    val debitMutasi: Double,
    val kreditMutasi: Double,
    val saldoAkhir: Double
)

data class BukuBesarItem(
    val tanggal: String,
    val noTrx: String,
    val keterangan: String,
    val debet: Double,
    val kredit: Double,
    val saldoBerjalan: Double
)

data class BukuBesarInfo(
    val kodeAkun: String,
    val namaAkun: String,
    val saldoAwal: Double,
    val items: List<BukuBesarItem>
)
