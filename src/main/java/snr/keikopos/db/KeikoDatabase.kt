package snr.keikopos.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import snr.keikopos.db.dao.TableDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity

/**
 * The shop database. Its queries are written by hand on SQLDelight's runtime; values are always
 * bound as parameters.
 */
class KeikoDatabase(private val driver: SqlDriver) {

    val userQueries = UserQueries()

    // One DAO a table, so every composition that collects its rows gets the same Flow.
    private val jenis = TableDao(query("SELECT kode, nama, label FROM jenis ORDER BY kode") {
        JenisEntity(it.getString(0)!!, it.getString(1), it.getString(2))
    })

    private val lokasi = TableDao(query("SELECT kode, nama FROM lokasi ORDER BY kode") {
        LokasiEntity(it.getString(0)!!, it.getString(1))
    })

    fun jenisDao() = jenis

    fun lokasiDao() = lokasi

    fun userDao() = UserDao(this)

    fun selectAkun(): Query<Pair<String, String>> =
        query("SELECT kode, nama FROM akun ORDER BY kode") { it.getString(0)!! to it.getString(1)!! }

    /** (kode, nama) rows of a catalog table whose kode or nama holds the text. */
    fun search(table: String, text: String): Query<Pair<String, String>> =
        query("SELECT kode, nama FROM $table WHERE nama LIKE ? OR kode LIKE ? ORDER BY nama", "%$text%", "%$text%") {
            it.getString(0)!! to it.getString(1)!!
        }

    inner class UserQueries {
        /** Ids of the cashier-level users. */
        fun selectKasirIsiUserIds(): Query<String> =
            query("SELECT id FROM users WHERE level IN (?, ?) ORDER BY id", "KASIR", "ISI") { it.getString(0)!! }
    }

    internal fun <T : Any> query(sql: String, vararg args: Any, mapper: (SqlCursor) -> T): Query<T> =
        object : Query<T>(mapper) {
            override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
                driver.executeQuery(null, sql, mapper, args.size) {
                    args.forEachIndexed { i, arg -> if (arg is Long) bindLong(i, arg) else bindString(i, arg.toString()) }
                }

            override fun addListener(listener: Listener) = driver.addListener(listener = listener)

            override fun removeListener(listener: Listener) = driver.removeListener(listener = listener)
        }
}
