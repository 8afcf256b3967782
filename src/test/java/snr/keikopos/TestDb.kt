package snr.keikopos

import java.io.File
import java.sql.DriverManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase

/** The one shared shop database of the test JVM: a temporary SQLite file with a few sample rows. */
object TestDb {
    val db: KeikoDatabase by lazy {
        val file = File.createTempFile("keikopos", ".db").apply { delete(); deleteOnExit() }
        System.setProperty("keikopos.db", file.path)
        val db = DatabaseHelper.getDatabase() // creates the schema
        DriverManager.getConnection("jdbc:sqlite:" + file.path).use { c ->
            c.createStatement().use { s ->
                listOf(
                    "jenis VALUES ('PJ','Penjualan','Penjualan'),('RJ','Retur Jual','Retur')",
                    "lokasi VALUES ('BCC','Toko Pusat'),('GDG','Gudang')",
                    "users VALUES ('K01','Ani','KASIR',1),('I01','Budi','ISI',1),('A01','Citra','ADMIN',1),('K02','Dedi','KASIR',0)",
                    "akun VALUES ('4-40100','Pendapatan Penjualan')",
                    "supplier VALUES ('S01','PT Sumber Makmur')",
                    "customer VALUES ('C01','Toko Berkah'),('C02','Toko O''Neil')",
                    "barang VALUES ('B01','Beras 5 kg')"
                ).forEach { s.executeUpdate("INSERT INTO $it") }
            }
        }
        db
    }
}
