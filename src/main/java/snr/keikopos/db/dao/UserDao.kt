package snr.keikopos.db.dao

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UserEntity

class UserDao(private val db: KeikoDatabase) {
    suspend fun getActiveUsers(): List<UserEntity> = withContext(Dispatchers.IO) {
        db.query("SELECT id, name FROM users WHERE active = ? ORDER BY id", 1L) {
            UserEntity(it.getString(0)!!, it.getString(1)!!)
        }.executeAsList()
    }
}
