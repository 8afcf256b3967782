/*
 * Holds three identical composable lambdas, each drawing the Material search icon.
 */
package snr.keikopos.feature.laporan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable Singletons for ReportFilterDialog
 */
object ComposableSingletonsReportFilterDialogKt {
    /**
     * A null contentDescription makes accessibility services treat the icon as decorative, with
     * nothing announced.
     */
    internal var searchIcon2: @Composable() () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
    internal var searchIcon3: @Composable() () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
    /**
     * Each of the three is an internal var, so code in the same module can reassign it.
     */
    internal var searchIcon1: @Composable() () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
}
