/*
 * Checks database access against the shared TestDb data: a user-id query, a customer search whose
 * term contains an apostrophe, and an active-user list that a Compose composition fills in
 * asynchronously.
 */
package snr.keikopos.db

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.v2.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test
import snr.keikopos.TestDb
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.laporan.getActiveUsersList

@OptIn(ExperimentalTestApi::class)
class DatabaseTest {
    private val db = TestDb.db

    @Test
    fun cashierIdsAndQuotedSearch() {
        // Cashier-level users (KASIR, ISI) by level only: the inactive cashier K02 is listed too.
        assertEquals(listOf("I01", "K01", "K02"), db.userQueries.selectKasirIsiUserIds().executeAsList())
        // The apostrophe in the search term must be handled inside the query so the match still
        // comes back; each result pairs a customer code with its name.
        assertEquals(listOf("C02" to "Toko O'Neil"), db.search("customer", "O'Ne").executeAsList())
    }

    @Test
    fun activeUsersListFillsWithActiveUsersOnly() = runComposeUiTest {
        var users = emptyList<UserEntity>()
        setContent { users = db.userDao().getActiveUsersList().value }
        // The list starts empty and fills later, so the test polls until it is non-empty and fails
        // after ten seconds; K02 must be absent here because it is inactive.
        waitUntil(timeoutMillis = 10_000) { users.isNotEmpty() }
        assertEquals(listOf("A01" to "Citra", "I01" to "Budi", "K01" to "Ani"), users.map { it.userId to it.userName })
    }
}
