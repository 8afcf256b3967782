package snr.keikopos.utils

import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.util.DateFilter
import snr.keikopos.util.resolveDateRange

/** Date ranges as pairs of yyyy-MM-dd strings, on the local calendar. */
object DateUtils {
    private fun today() = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    private fun range(filter: DateFilter) = resolveDateRange(filter, today()).let { it.from to it.to }

    fun japanDate(): String = today().toString()

    fun getThisWeekRange(): Pair<String, String> = range(DateFilter.THIS_WEEK)

    /** Monday to Sunday of the week before this one. */
    fun getLastWeekRange(): Pair<String, String> {
        val monday = today().let { it.minus(it.dayOfWeek.ordinal + 7, DateTimeUnit.DAY) }
        return monday.toString() to monday.plus(6, DateTimeUnit.DAY).toString()
    }

    fun getThisMonthRange(): Pair<String, String> = range(DateFilter.THIS_MONTH)

    fun getLastMonthRange(): Pair<String, String> = range(DateFilter.LAST_MONTH)
}
