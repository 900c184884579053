/*
 * Draws the whole Compose screen: a token entry form until `state.configured` is true, then a
 * scrolling control view with relay status, a three-way mode selector and a panel for the selected
 * mode. Data flows one way. Values arrive in `AppUiState`, and each user action leaves through a
 * callback, so the caller owns every change and recomposes with a new state. Apart from the scroll
 * position, the only value held locally is the unsaved token draft in `SetupScreen`. While
 * `state.busy` is true, the mode buttons, manual inputs and apply button are disabled, and the
 * status card swaps its dot for a spinner. `Panel`, `PrimaryButton`, `SecondaryButton` and
 * `InlineMessage` give every card and button the same look.
 */
package sh.bowen.spoofmy.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import sh.bowen.spoofmy.AppUiState
import sh.bowen.spoofmy.SpoofMyViewModel
import sh.bowen.spoofmy.data.AppMode
import sh.bowen.spoofmy.data.RelaySnapshot
import sh.bowen.spoofmy.ui.theme.accent
import sh.bowen.spoofmy.ui.theme.danger
import sh.bowen.spoofmy.ui.theme.success

/**
 * Receives the full UI state and one callback per action and passes them down unchanged. Nothing
 * here mutates state, so a tap only shows its effect after the caller supplies a new `AppUiState`.
 */
@Composable
fun SpoofMyScreen(
    state: AppUiState,
    onSaveToken: (String) -> Unit,
    onClearToken: () -> Unit,
    onModeLive: () -> Unit,
    onModeManual: () -> Unit,
    onModeOff: () -> Unit,
    onLatitudeChange: (String) -> Unit,
    onLongitudeChange: (String) -> Unit,
    onPlaceQueryChange: (String) -> Unit,
    onSearchPlace: () -> Unit,
    onTimesSquare: () -> Unit,
    onApplyManual: () -> Unit,
    onRefresh: () -> Unit,
) {
    // Zero `contentWindowInsets` stops `Scaffold` from padding for system bars. The `Box` then
    // pads for the status bar, navigation bar and IME itself, so fields stay above the on-screen
    // keyboard.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .statusBarsPadding()
                .navigationBarsPadding()
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The choice of screen rests on `configured` alone. `state.message` is shown on either
            // screen, so a message from a failed save still appears on the setup form.
            if (!state.configured) {
                SetupScreen(
                    message = state.message,
                    onSaveToken = onSaveToken,
                )
            } else {
                ControlScreen(
                    state = state,
                    onClearToken = onClearToken,
                    onModeLive = onModeLive,
                    onModeManual = onModeManual,
                    onModeOff = onModeOff,
                    onLatitudeChange = onLatitudeChange,
                    onLongitudeChange = onLongitudeChange,
                    onPlaceQueryChange = onPlaceQueryChange,
                    onSearchPlace = onSearchPlace,
                    onTimesSquare = onTimesSquare,
                    onApplyManual = onApplyManual,
                    onRefresh = onRefresh,
                )
            }
        }
    }
}
@Composable
private fun SetupScreen(
    message: String?,
    onSaveToken: (String) -> Unit,
) {
    // The draft lives only in `remember`, so it resets to an empty string whenever `SetupScreen`
    // leaves composition, for example right after the token is accepted and the control screen
    // takes over.
    var token by remember { mutableStateOf("") }

    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Brand()

        Spacer(Modifier.height(64.dp))

        Text(
            text = "Connect SpoofMy",
            style = MaterialTheme.typography.displaySmall,
        )

        Spacer(Modifier.height(12.dp))

        Text(
            text = "Enter the private writer token once. It is encrypted with this phone’s Android Keystore.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(Modifier.height(28.dp))

        // `PasswordVisualTransformation` masks the text only on screen. Both the Done key and the
        // Connect button pass the raw, untrimmed draft to `onSaveToken`.
        OutlinedTextField(
            value = token,
            onValueChange = { token = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Writer token") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                    onSaveToken(token)
                },
            ),
            shape = RoundedCornerShape(16.dp),
        )

        // `InlineMessage` adds its own top spacer, so a null message leaves no extra gap.
        message?.let { InlineMessage(it) }

        Spacer(Modifier.height(16.dp))

        // The button is enabled only when the trimmed draft is at least `MIN_TOKEN_LENGTH` long.
        // Surrounding spaces never count: "  ab  " measures 2.
        PrimaryButton(
            text = "Connect",
            enabled = token.trim().length >= SpoofMyViewModel.MIN_TOKEN_LENGTH,
            onClick = {
                focusManager.clearFocus()
                onSaveToken(token)
            },
        )

        Spacer(Modifier.height(16.dp))

        Text(
            text = "Server  •  relay.example",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun ControlScreen(
    state: AppUiState,
    onClearToken: () -> Unit,
    onModeLive: () -> Unit,
    onModeManual: () -> Unit,
    onModeOff: () -> Unit,
    onLatitudeChange: (String) -> Unit,
    onLongitudeChange: (String) -> Unit,
    onPlaceQueryChange: (String) -> Unit,
    onSearchPlace: () -> Unit,
    onTimesSquare: () -> Unit,
    onApplyManual: () -> Unit,
    onRefresh: () -> Unit,
) {
    // `verticalScroll` comes before `padding`, so the padding scrolls with the content instead of
    // staying fixed at the edges.
    Column(
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Brand()

        Spacer(Modifier.height(28.dp))

        // The card also serves as the refresh control; tapping anywhere on it calls `onRefresh`.
        StatusCard(
            snapshot = state.relay,
            busy = state.busy,
            onRefresh = onRefresh,
        )

        Spacer(Modifier.height(20.dp))

        // Disabling the selector while busy keeps a second mode change from being started before
        // the current update finishes.
        ModeSelector(
            mode = state.selectedMode,
            enabled = !state.busy,
            onLive = onModeLive,
            onManual = onModeManual,
            onOff = onModeOff,
        )

        Spacer(Modifier.height(20.dp))

        // The panel follows `selectedMode`, the user's choice. The status card above reports the
        // relay's own `snapshot.mode`, so the two can differ until the relay catches up.
        when (state.selectedMode) {
            AppMode.LIVE -> LivePanel()

            AppMode.MANUAL -> ManualPanel(
                state = state,
                onLatitudeChange = onLatitudeChange,
                onLongitudeChange = onLongitudeChange,
                onPlaceQueryChange = onPlaceQueryChange,
                onSearchPlace = onSearchPlace,
                onTimesSquare = onTimesSquare,
                onApply = onApplyManual,
            )

            AppMode.OFF -> OffPanel()
        }

        // The message sits below whichever panel is shown, so the same text appears in every mode.
        state.message?.let { InlineMessage(it) }

        Spacer(Modifier.height(28.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Forgetting the token goes straight to `onClearToken`. There is no confirmation, and
            // the button stays enabled while busy.
            TextButton(onClick = onClearToken) {
                Text("Forget phone token")
            }
        }

        Spacer(Modifier.height(12.dp))
    }
}

@Composable
private fun Brand() {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(accent),
        )

        Spacer(Modifier.width(10.dp))

        Text(
            text = "spoofmy",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun StatusCard(
    snapshot: RelaySnapshot?,
    busy: Boolean,
    onRefresh: () -> Unit,
) {
    // Checks run in order and the first match wins. Busy always shows accent. Next, `inSync` shows
    // success. A null snapshot passes the neutral check because both null comparisons hold, so it
    // is grey. A snapshot with no error but `applied == false`, or any snapshot with an error,
    // falls through to danger.
    val color = when {
        busy -> accent
        snapshot?.inSync == true -> success
        snapshot?.error == null && snapshot?.applied != false -> MaterialTheme.colorScheme.onSurfaceVariant
        else -> danger
    }

    // After `snapshot == null` is handled, the later branches can read `snapshot` without safe
    // calls. A snapshot with no error and `applied == false` gets "Waiting for iPhone" but the
    // danger colour from above.
    val title = when {
        busy -> "Updating"
        snapshot == null -> "Checking status"
        snapshot.inSync -> "iPhone synced"
        snapshot.error != null -> "Needs attention"
        else -> "Waiting for iPhone"
    }

    // `busy` does not change the detail line, so the last detail stays visible during an update.
    // An error takes priority over everything. `iphoneConnected` counts only when it is explicitly
    // false; null skips this branch.
    val detail = when {
        snapshot?.error != null -> snapshot.error
        snapshot?.iphoneConnected == false -> "The iPhone is not connected to the Mini"
        // Both coordinates must be non-null. The mode's wire name is capitalised, so a wire name
        // of "manual" with 40.758 and -73.9855 reads "Manual  •  40.7580, -73.9855".
        snapshot?.latitude != null && snapshot.longitude != null ->
            "${snapshot.mode?.wireName?.replaceFirstChar { it.titlecase() }}  •  ${formatCoordinate(snapshot.latitude, snapshot.longitude)}"
        // The "off" text appears only when no coordinates are present; a snapshot with coordinates
        // uses the branch above even in OFF mode.
        snapshot?.mode == AppMode.OFF -> "Location simulation is off"
        else -> "Pull to refresh after connecting"
    }

    // `clickable` comes after `clip`, so the ripple follows the rounded corners. It comes before
    // `padding`, so the padded area is also tappable. The card stays tappable while busy.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(22.dp))
            .clickable(onClick = onRefresh)
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner and the dot are both 10dp, so the title does not shift when busy
            // toggles.
            if (busy) {
                CircularProgressIndicator(
                    modifier = Modifier.size(10.dp),
                    color = color,
                    strokeWidth = 2.dp,
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(color),
                )
            }

            Spacer(Modifier.width(10.dp))

            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        Spacer(Modifier.height(8.dp))

        Text(
            text = detail,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun ModeSelector(
    mode: AppMode,
    enabled: Boolean,
    onLive: () -> Unit,
    onManual: () -> Unit,
    onOff: () -> Unit,
) {
    // Each button takes `weight(1f)`, so the three share the track width equally.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        ModeButton(
            text = "Live",
            selected = mode == AppMode.LIVE,
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = onLive,
        )

        ModeButton(
            text = "Manual",
            selected = mode == AppMode.MANUAL,
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = onManual,
        )

        ModeButton(
            text = "Off",
            selected = mode == AppMode.OFF,
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = onOff,
        )
    }
}

@Composable
private fun ModeButton(
    text: String,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The selected segment gets the surface colour and stands out against the `surfaceVariant`
    // track. The others are transparent and show the track through.
    val background = if (selected) {
        MaterialTheme.colorScheme.surface
    } else {
        Color.Transparent
    }

    // The click handler is not suppressed for the selected segment, so tapping the current mode
    // calls its callback again.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

@Composable
private fun LivePanel() {
    // This panel has only static text and no inputs; Live mode needs nothing more from the user.
    Panel {
        Text(
            text = "Using precise iPhone location",
            style = MaterialTheme.typography.headlineSmall,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "This app does not request Android location permission. The phone sends its current Kimchi relay location when HyperTunnel is available.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun ManualPanel(
    state: AppUiState,
    onLatitudeChange: (String) -> Unit,
    onLongitudeChange: (String) -> Unit,
    onPlaceQueryChange: (String) -> Unit,
    onSearchPlace: () -> Unit,
    onTimesSquare: () -> Unit,
    onApply: () -> Unit,
) {
    // Clearing focus before search or apply dismisses the keyboard, so the result or message below
    // is visible.
    val focusManager = LocalFocusManager.current

    Panel {
        Text(
            "Choose a place",
            style = MaterialTheme.typography.headlineSmall,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            "Search by name or enter exact coordinates.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(Modifier.height(20.dp))

        // The field is fully controlled. Each keystroke goes to `onPlaceQueryChange`, and the new
        // text only appears once the caller updates `state.placeQuery`. The IME Search action does
        // the same as the Search button.
        OutlinedTextField(
            value = state.placeQuery,
            onValueChange = onPlaceQueryChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.busy,
            label = { Text("Place") },
            placeholder = { Text("City, landmark, or address") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    focusManager.clearFocus()
                    onSearchPlace()
                },
            ),
            shape = RoundedCornerShape(16.dp),
        )

        Spacer(Modifier.height(10.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryButton(
                text = "Search",
                modifier = Modifier.weight(1f),
                enabled = !state.busy,
                onClick = {
                    focusManager.clearFocus()
                    onSearchPlace()
                },
            )

            // Unlike Search and Apply, this button calls its callback without clearing focus
            // first.
            SecondaryButton(
                text = "Times Square",
                modifier = Modifier.weight(1f),
                enabled = !state.busy,
                onClick = onTimesSquare,
            )
        }

        // The spacer sits inside `let`, so a null `resolvedPlace` leaves no gap.
        state.resolvedPlace?.let { resolvedPlace ->
            Spacer(Modifier.height(14.dp))

            Text(
                text = resolvedPlace,
                color = accent,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(Modifier.height(16.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Coordinates stay as raw strings in state; parsing and range checks are left to the
            // callbacks and `onApplyManual`.
            CoordinateField(
                label = "Latitude",
                value = state.latitude,
                modifier = Modifier.weight(1f),
                enabled = !state.busy,
                onValueChange = onLatitudeChange,
            )

            CoordinateField(
                label = "Longitude",
                value = state.longitude,
                modifier = Modifier.weight(1f),
                enabled = !state.busy,
                onValueChange = onLongitudeChange,
            )
        }

        Spacer(Modifier.height(20.dp))

        // The label changes while busy, so the disabled button also shows that the request is in
        // progress.
        PrimaryButton(
            text = if (state.busy) "Setting location…" else "Set iPhone location",
            enabled = !state.busy,
            onClick = {
                focusManager.clearFocus()
                onApply()
            },
        )
    }
}

@Composable
private fun OffPanel() {
    Panel {
        Text(
            text = "Location simulation is off",
            style = MaterialTheme.typography.headlineSmall,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "The iPhone appears at its real location. Choose Live to restore precise follow mode or Manual to set a fixed location.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun CoordinateField(
    label: String,
    value: String,
    modifier: Modifier,
    enabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    // `KeyboardType.Decimal` only requests a numeric keyboard, so any text can still reach
    // `onValueChange`. With `ImeAction.Next` and no `keyboardActions`, the IME action uses the
    // default focus move to the next field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Next,
        ),
        shape = RoundedCornerShape(16.dp),
    )
}

@Composable
private fun Panel(content: @Composable ColumnScope.() -> Unit) {
    // This uses the same rounded, bordered surface as `StatusCard` but is not clickable. `content`
    // runs in `ColumnScope`, so callers stack children vertically.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(22.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun PrimaryButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Every primary action gets a full-width, 52dp-tall accent button, so setup and manual apply
    // match.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = accent),
    ) {
        Text(text)
    }
}

@Composable
private fun SecondaryButton(
    text: String,
    modifier: Modifier,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Zero elevation in every state keeps the secondary buttons flat on the panel. The height is
    // fixed at 46dp and the width comes from the caller's modifier.
    Button(
        onClick = onClick,
        modifier = modifier.height(46.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp,
        ),
    ) {
        // A single line keeps "Times Square" from wrapping inside its half-width button.
        Text(text, maxLines = 1)
    }
}

@Composable
private fun InlineMessage(message: String) {
    // This emits two sibling composables, not one, so it relies on a parent `Column` to stack the
    // spacer above the text.
    Spacer(Modifier.height(14.dp))

    Text(
        text = message,
        modifier = Modifier.fillMaxWidth(),
        color = if (message.contains("could", ignoreCase = true) || message.contains("invalid", ignoreCase = true) || message.contains("failed", ignoreCase = true)) {
            danger
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.bodyMedium,
    )
}

private fun formatCoordinate(latitude: Double, longitude: Double): String {
    // `Locale.US` fixes a dot as the decimal separator whatever the device locale. `%.4f` rounds
    // to four places, so 40.75797 and -73.98551 format as "40.7580, -73.9855".
    return String.format(Locale.US, "%.4f, %.4f", latitude, longitude)
}
