package snr.keikopos.db.entities

data class JenisEntity(val kode: String, val nama: String?, val label: String?)

data class LokasiEntity(val kode: String, val nama: String?)

data class UserEntity(val userId: String, val userName: String)
