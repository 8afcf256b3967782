package snr.keikopos.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** Light red and light green button fills; dark text stays readable on both. */
val errorSoft = Color(0xFFFFCDD2)
val successSoft = Color(0xFFC8E6C9)

class ThemeColors(
    val border: Color,
    val error: Color,
    val textSecondary: Color,
    val surface: Color,
    val textPrimary: Color
)

object Theme {
    val colors = ThemeColors(
        border = Color(0xFFBDBDBD),
        error = Color(0xFFC62828),
        textSecondary = Color(0xFF616161),
        surface = Color.White,
        textPrimary = Color(0xFF212121)
    )
}

object ThemeTypography {
    val labelSmall = TextStyle(fontSize = 11.sp)
    val bodySmall = TextStyle(fontSize = 12.sp)
}
