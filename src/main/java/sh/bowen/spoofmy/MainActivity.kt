/*
 * Hosts the app's one Compose screen. It builds SpoofMyViewModel over the app's private
 * SharedPreferences and passes the screen the view model's state plus one method reference per
 * user action. Clicks flow into the view model, and its state changes flow back through
 * recomposition.
 */
package sh.bowen.spoofmy

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import sh.bowen.spoofmy.ui.SpoofMyScreen

class MainActivity : ComponentActivity() {

    /**
     * viewModels keeps one instance across configuration changes, so the factory runs only when no
     * view model exists yet; creating it starts a status refresh whenever a token is already
     * stored.
     */
    private val viewModel: SpoofMyViewModel by viewModels {
        viewModelFactory {
            // The preferences file named by PREFS_NAME holds both the encrypted token and the
            // relay URL, so the tests write KEY_RELAY_URL into this same file.
            initializer { SpoofMyViewModel(getSharedPreferences(SpoofMyViewModel.PREFS_NAME, MODE_PRIVATE)) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                SpoofMyScreen(
                    state = viewModel.state,
                    onSaveToken = viewModel::onSaveToken,
                    onClearToken = viewModel::onClearToken,
                    onModeLive = viewModel::onModeLive,
                    onModeManual = viewModel::onModeManual,
                    onModeOff = viewModel::onModeOff,
                    onLatitudeChange = viewModel::onLatitudeChange,
                    onLongitudeChange = viewModel::onLongitudeChange,
                    onPlaceQueryChange = viewModel::onPlaceQueryChange,
                    onSearchPlace = viewModel::onSearchPlace,
                    onTimesSquare = viewModel::onTimesSquare,
                    onApplyManual = viewModel::onApplyManual,
                    onRefresh = viewModel::onRefresh,
                )
            }
        }
    }
}
