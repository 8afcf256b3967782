package snr.keikopos.db.dao

import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/** All rows of one table, as a Flow. */
class TableDao<T : Any>(private val query: Query<T>) {
    fun selectAll(): Flow<List<T>> = query.asFlow().mapToList(Dispatchers.IO)
}
