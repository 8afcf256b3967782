package snr.keikopos.db

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

object DatabaseHelper {
    /** The SQLite file comes from the keikopos.db system property, else keikopos.db in the working folder. */
    private val shared by lazy {
        val driver = JdbcSqliteDriver("jdbc:sqlite:" + System.getProperty("keikopos.db", "keikopos.db"))
        DatabaseHelper::class.java.getResource("/schema.sql")!!.readText()
            .split(";").filter { it.isNotBlank() }.forEach { driver.execute(null, it, 0) }
        KeikoDatabase(driver)
    }

    fun getDatabase(): KeikoDatabase = shared
}
