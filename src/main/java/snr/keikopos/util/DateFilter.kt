package snr.keikopos.util

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

enum class DateFilter { TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH, YEAR_TO_DATE }

data class DateRange(val from: String, val to: String)

/** The filter behind a period label; an unknown label means today. */
fun mapLabelToDateFilter(label: String): DateFilter = when (label) {
    "Kemarin" -> DateFilter.YESTERDAY
    "Minggu Ini" -> DateFilter.THIS_WEEK
    "Bulan Ini", "MTD" -> DateFilter.THIS_MONTH
    "Bulan Lalu" -> DateFilter.LAST_MONTH
    "YTD" -> DateFilter.YEAR_TO_DATE
    else -> DateFilter.TODAY
}

/** yyyy-MM-dd bounds of the filter; weeks start on Monday. */
fun resolveDateRange(filter: DateFilter, today: LocalDate): DateRange {
    val firstOfMonth = LocalDate(today.year, today.month, 1)
    val (from, to) = when (filter) {
        DateFilter.TODAY -> today to today
        DateFilter.YESTERDAY -> today.minus(1, DateTimeUnit.DAY).let { it to it }
        DateFilter.THIS_WEEK -> today.minus(today.dayOfWeek.ordinal, DateTimeUnit.DAY) to today
        DateFilter.THIS_MONTH -> firstOfMonth to today
        DateFilter.LAST_MONTH -> firstOfMonth.minus(1, DateTimeUnit.MONTH) to firstOfMonth.minus(1, DateTimeUnit.DAY)
        DateFilter.YEAR_TO_DATE -> LocalDate(today.year, 1, 1) to today
    }
    return DateRange(from.toString(), to.toString())
}
