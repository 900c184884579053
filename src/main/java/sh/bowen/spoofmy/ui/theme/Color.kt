/*
 * Fixed opaque ARGB colours shared by the app's Compose UI.
 */
package sh.bowen.spoofmy.ui.theme

import androidx.compose.ui.graphics.Color

val accent = Color(0xFF3D5AFE)
val danger = Color(0xFFD32F2F)
val success = Color(0xFF2E7D32)
