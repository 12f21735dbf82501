package by.calrimex.titan.PrintManager

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.colorResource

import by.calrimex.titan.PrintManager.ui.MainScreen

/**
 * The main screen in the app's Material theme.
 */
@Composable
fun Main() {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colorResource(id = R.color.purple_500),
            secondary = colorResource(id = R.color.teal_200)
        )
    ) {
        MainScreen()
    }
}

/**
 * A progress indicator while the view model shows its loading state, nothing otherwise.
 */
@Composable
fun BackgroundProgress() {
    if (TitanApplication.instance.viewModel.showLoadingDialog.observeAsState().value == true) {
        CircularProgressIndicator()
    }
}
