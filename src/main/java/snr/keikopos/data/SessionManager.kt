package snr.keikopos.data

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase

class SessionManager {
    val database: KeikoDatabase = DatabaseHelper.getDatabase()
}
