package snr.keikopos.global

object Strings {
    const val export_pdf = "PDF"
    const val export_excel = "Excel"
    const val print_nota = "Cetak Nota"
    const val transaction_status = "Status Transaksi"
    const val sort_by = "Urutkan Berdasarkan"
    const val transaction_type = "Jenis Transaksi"
    const val all = "Semua"
    const val filter_user_id = "User"
    const val location = "Lokasi"
    const val close = "Tutup"
}
