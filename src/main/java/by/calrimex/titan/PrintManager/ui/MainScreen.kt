/*
 * Draws the app's single main screen from state held in the shared view model at
 * TitanApplication.instance.viewModel. Each composable observes that model's LiveData with
 * observeAsState and recomposes when a value changes. Button and radio clicks only call view-model
 * methods; the widgets change only once the matching LiveData is updated. MainScreen shows either
 * a full-screen image or the settings column, then draws any dialogs whose flags are set.
 * PrinterSettings nests the connection and tape-width radio rows and adds printer-name text and a
 * search button depending on the stored connection type.
 */
package by.calrimex.titan.PrintManager.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import by.calrimex.titan.PrintManager.TitanApplication
import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.TapeWidth

/**
 * Root screen; every flag here is read as "value ?: false" because observeAsState yields null
 * until the LiveData has a value, so nothing is hidden and no dialog opens before the model emits.
 */
@Composable
fun MainScreen() {
    val hideControls =
        TitanApplication.instance.viewModel.hideControls.observeAsState().value ?: false

    // While hideControls is true, the whole settings layout is replaced by the image, so none of
    // its buttons can be pressed.
    if (hideControls) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = "file:///android_asset/TitanPrinter.webp",
                contentDescription = null
            )
        }
    } else
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shared padding and full width for every section; weight is then added per child
            // inside the Column scope.
            val textModifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
            // Weights 1:5:1 split the height left over after the unweighted BottomText is
            // measured; for example, 700 dp left gives 100, 500 and 100 dp.
            TitleText(modifier = textModifier.weight(1f))
            PrinterSettings(modifier = textModifier.weight(5f))
            TestButton(modifier = textModifier.weight(1f))
            // No weight, so the version line takes only its own height at the bottom.
            BottomText(modifier = textModifier)
        }

    // The dialog checks come after the main layout and do not depend on hideControls, so dialogs
    // are drawn over either branch.
    val showLoadingDialog =
        TitanApplication.instance.viewModel.showLoadingDialog.observeAsState().value ?: false
    // Each flag is checked on its own, so if several are true at once, all of those dialogs are
    // composed, in this order.
    if (showLoadingDialog) {
        ApplicationDialog(DialogType.Loading)
    }
    val showQuestionDialog =
        TitanApplication.instance.viewModel.showQuestionDialog.observeAsState().value ?: false
    if (showQuestionDialog) {
        ApplicationDialog(DialogType.Question)
    }
    val showBluetoothDialog =
        TitanApplication.instance.viewModel.showBluetoothDialog.observeAsState().value ?: false
    if (showBluetoothDialog) {
        ApplicationDialog(DialogType.Bluetooth)
    }
    val showMessageDialog =
        TitanApplication.instance.viewModel.showMessageDialog.observeAsState().value ?: false
    if (showMessageDialog) {
        ApplicationDialog(DialogType.Message)
    }
    val showDocumentDialog =
        TitanApplication.instance.viewModel.showDocumentDialog.observeAsState().value ?: false
    if (showDocumentDialog) {
        ApplicationDialog(DialogType.Document)
    }
    val showUsbDialog =
        TitanApplication.instance.viewModel.showUsbDialog.observeAsState().value ?: false
    if (showUsbDialog) {
        ApplicationDialog(DialogType.USB)
    }

}

@Composable
fun TestButton(modifier: Modifier) {
    // A new shape is created on each recomposition; its 15 dp corners match BluetoothButton.
    val shape = RoundedCornerShape(15.dp)
    // The click only starts printTest in the view model; any progress or result reaches the screen
    // through the dialog flags above.
    Button(
        onClick = {
            TitanApplication.instance.viewModel.printTest()
        },
        modifier = modifier,
        shape = shape,
    ) {
        Text(text = "Тестовая печать")
    }
}

/**
 * Composed only in the Bluetooth branch of PrinterSettings, so no device search is offered for
 * other connection types.
 */
@Composable
fun BluetoothButton(modifier: Modifier) {
    val shape = RoundedCornerShape(15.dp)
    Button(
        onClick = {
            TitanApplication.instance.viewModel.searchBluetoothDevices()
        },
        modifier = modifier,
        shape = shape,
    ) {
        Text(text = "Поиск Bluetooth принтера")
    }
}

@Composable
fun PrinterSettings(modifier: Modifier) {
    // Takes the caller's weighted modifier, so it gets five parts of the main column's free
    // height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Тип принтера",
            modifier = Modifier
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
        // PrinterConnections observes connectionType itself; the copy observed below drives which
        // printer-name block appears.
        PrinterConnections()
        val storedConnectionType =
            TitanApplication.instance.viewModel.connectionType.observeAsState().value
        // If the value is null or any type other than BLUETOOTH or USB, neither branch runs and
        // only the radio rows and headings are shown.
        if (storedConnectionType == ConnectionType.BLUETOOTH) {
            Spacer(modifier = Modifier.height(16.dp))
            val printerName =
                TitanApplication.instance.viewModel.bluetoothPrinterName.observeAsState().value
            // isNullOrEmpty treats a missing name and an empty string alike and shows the red "not
            // selected" warning.
            if (printerName.isNullOrEmpty()) {
                Text(
                    text = "Принтер не выбран!",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else
                Text(
                    text = "Выбран принтер: $printerName",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Left,
                    style = MaterialTheme.typography.bodyMedium
                )
            BluetoothButton(modifier = Modifier.fillMaxWidth())
        } else if (storedConnectionType == ConnectionType.USB) {
            val printerName =
                TitanApplication.instance.viewModel.usbPrinterName.observeAsState().value
            if (printerName.isNullOrEmpty()) {
                Text(
                    text = "Принтер не выбран!",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else
                Text(
                    text = "Выбран принтер: $printerName",
                    modifier = Modifier
                        .fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    textAlign = TextAlign.Left,
                    style = MaterialTheme.typography.bodyMedium
                )
        }
        // Always drawn, so the tape-width section keeps the same gap whatever the connection type.
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Ширина ленты",
            modifier = Modifier
                .fillMaxWidth(),
            color = MaterialTheme.colorScheme.primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge
        )
        TapeWidths()
    }

}

@Composable
fun TapeWidths() {
    // selectableGroup groups the radio buttons for accessibility as one single-choice set.
    Row(
        modifier = Modifier.selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // A null value matches no entry, so no radio button is selected until a width is stored.
        val storedTapeWidth = TitanApplication.instance.viewModel.tapeWidth.observeAsState().value
        // One radio button and label per enum entry, in declaration order; the label is the
        // entry's toString.
        TapeWidth.entries.forEach {
            val selected = it == storedTapeWidth
            RadioButton(
                selected = selected,
                onClick = { TitanApplication.instance.viewModel.onTapeWidthChanged(it) }
            )
            Text(
                text = it.toString(),
                modifier = Modifier.padding(2.dp),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
fun PrinterConnections() {
    Row(
        modifier = Modifier.selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // Selected state mirrors the stored connectionType, so a click has a visible effect only
        // after onConnectionTypeChanged updates it.
        val storedConnectionType =
            TitanApplication.instance.viewModel.connectionType.observeAsState().value
        // Every ConnectionType entry gets a button, even ones PrinterSettings shows no printer
        // block for.
        ConnectionType.entries.forEach {
            val selected = it == storedConnectionType
            RadioButton(
                selected = selected,
                onClick = {
                    TitanApplication.instance.viewModel.onConnectionTypeChanged(it)
                },
            )
            Text(
                text = it.toString(),
                modifier = Modifier.padding(2.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
fun TitleText(modifier: Modifier) {
    Text(
        text = "Titan Print Manager",
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * Text is fixed in the source, so it changes only when this string is edited.
 */
@Composable
fun BottomText(modifier: Modifier) {
    Text(
        text = "Версия 1.0.2503311311",
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall
    )
}
