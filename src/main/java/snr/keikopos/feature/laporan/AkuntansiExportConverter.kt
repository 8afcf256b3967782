/*
 * Turns accounting report data (balance sheet, profit and loss, account movements and a single
 * ledger account) into ListReportData tables of string cells for export. Each function builds a
 * header list, then maps each source item to a row whose cells line up with those headers. Except
 * for the movement report, each function also adds a footer row of the same width. Amounts pass
 * through nf and percentages through pctStr, so all four reports share one formatting. The
 * functions keep no state and can be called in any order.
 */
package snr.keikopos.feature.laporan

import snr.keikopos.shared.repository.BukuBesarInfo
import snr.keikopos.shared.repository.BukuBesarItem
import snr.keikopos.shared.repository.LabaRugiData
import snr.keikopos.shared.repository.LabaRugiItem
import snr.keikopos.shared.repository.NeracaItem
import snr.keikopos.shared.repository.NeracaMutasiItem

/**
 * Converters untuk mengubah Neraca, LabaRugi, Neraca Mutasi, Buku Besar → ListReportData.
 */
object AkuntansiExportConverter {

    /**
     * With showCompare, every row and the footer grow from 6 to 9 cells, matching the wider header
     * list.
     */
    fun neracaToReportData(
        items: List<NeracaItem>,
        tanggalLabel: String,
        showCompare: Boolean = false,
    ): ListReportData {
        val headers = if (showCompare)
            listOf("Kode", "Akun", "Category", "Group", "Header", "Saldo", "Prev", "Selisih", "%")
        else
            listOf("Kode", "Akun", "Category", "Group", "Header", "Saldo")

        val rows = items.map { item ->
            val row = mutableListOf(
                item.kodeAkun,
                item.namaAkun,
                item.namaCategory,
                item.namaGroup,
                item.namaHeader,
                nf(item.saldo),
            )
            if (showCompare) {
                row.add(nf(item.saldoPrev))
                row.add(nf(item.selisih))
                row.add(pctStr(item.persentase))
            }
            row
        }

        // Only Saldo and Prev are totalled, and the difference and percentage cells stay blank.
        // That gives 6 + 3 = 9 footer cells when comparing.
        val footer = listOf("", "TOTAL", "", "", "", nf(items.sumOf { it.saldo })) +
                if (showCompare) listOf(nf(items.sumOf { it.saldoPrev }), "", "") else emptyList()

        return ListReportData("NERACA", tanggalLabel, headers, rows, footer)
    }

    fun labaRugiToReportData(
        data: LabaRugiData,
        periodeLabel: String,
        showCompare: Boolean = false,
    ): ListReportData {
        val headers = if (showCompare)
            listOf("Kode", "Akun", "Category", "Jumlah", "Prev", "Selisih", "%")
        else
            listOf("Kode", "Akun", "Category", "Jumlah")

        // Rows keep a fixed order: all revenue items, then HPP, then costs, each tagged with its
        // category label in the third column.
        val rows = buildList {
            data.pendapatanItems.forEach { item ->
                val r = mutableListOf(item.kodeAkun, item.namaAkun, "PENDAPATAN", nf(item.nominal))
                if (showCompare) { r.add(nf(item.nominalPrev)); r.add(nf(item.selisih)); r.add(pctStr(item.persentase)) }
                add(r)
            }
            data.hppItems.forEach { item ->
                val r = mutableListOf(item.kodeAkun, item.namaAkun, "HPP", nf(item.nominal))
                if (showCompare) { r.add(nf(item.nominalPrev)); r.add(nf(item.selisih)); r.add(pctStr(item.persentase)) }
                add(r)
            }
            data.biayaItems.forEach { item ->
                val r = mutableListOf(item.kodeAkun, item.namaAkun, "BIAYA", nf(item.nominal))
                if (showCompare) { r.add(nf(item.nominalPrev)); r.add(nf(item.selisih)); r.add(pctStr(item.persentase)) }
                add(r)
            }
        }

        // Net profit is read from data.labaBersih rather than summed from the rows, so the footer
        // shows whatever value the source supplies.
        val footer = listOf("", "LABA BERSIH", "", nf(data.labaBersih.current)) +
                if (showCompare) listOf(nf(data.labaBersih.previous), nf(data.labaBersih.selisih), pctStr(data.labaBersih.persentase))
                else emptyList()

        return ListReportData("LABA RUGI", periodeLabel, headers, rows, footer)
    }

    fun neracaMutasiToReportData(
        items: List<NeracaMutasiItem>,
        periodeLabel: String,
    ): ListReportData {
        val headers = listOf("Kode", "Nama Akun", "Category", "Group", "Saldo Awal", "Debet", "Kredit", "Saldo Akhir")
        val rows = items.map { item ->
            listOf(
                item.kodeAkun,
                item.namaAkun,
                item.namaCategory,
                item.namaGroup,
                nf(item.saldoAwal),
                nf(item.debitMutasi),
                nf(item.kreditMutasi),
                nf(item.saldoAkhir),
            )
        }
        // No footer is passed here, unlike the other three converters.
        return ListReportData("NERACA MUTASI", periodeLabel, headers, rows)
    }

    fun bukuBesarToReportData(
        info: BukuBesarInfo,
        periodeLabel: String,
    ): ListReportData {
        val headers = listOf("Tanggal", "No. Jurnal", "Keterangan", "Debet", "Kredit", "Saldo")
        val rows = info.items.map { item ->
            // yyyy-MM-dd → dd-MM-yyyy
            val tglStr = item.tanggal.take(10).split("-").let { "${it[2]}-${it[1]}-${it[0]}" }
            listOf(tglStr, item.noTrx, item.keterangan, nf(item.debet), nf(item.kredit), nf(item.saldoBerjalan))
        }
        // The closing balance is the last item's running balance, falling back to the opening
        // balance when the account has no entries.
        val footer = listOf(
            "", "", "Saldo Awal: " + nf(info.saldoAwal),
            "", "", nf(info.items.lastOrNull()?.saldoBerjalan ?: info.saldoAwal)
        )
        // The title puts the account code and name after a fixed prefix.
        return ListReportData("BUKU BESAR - ${info.kodeAkun} ${info.namaAkun}", periodeLabel, headers, rows, footer)
    }
}
