package snr.keikopos.db.dao

import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/** All rows of one table, as a Flow. */
class TableDao<T : Any>(query: Query<T>) {
    private val rows = query.asFlow().mapToList(Dispatchers.IO)

    fun selectAll(): Flow<List<T>> = rows
}
