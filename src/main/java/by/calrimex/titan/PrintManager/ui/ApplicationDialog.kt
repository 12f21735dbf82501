/*
 * Shows the app's modal dialogs with Jetpack Compose and picks the content by a DialogType value.
 * Every content composable reads what it shows from TitanApplication.instance.viewModel and sends
 * each button press back to a method on that same view model, so the view model is the shared
 * state behind all six dialogs. The dialog stays on screen for as long as the caller keeps
 * composing ApplicationDialog. The document dialog draws a list of strings, and PrintDocumentLine
 * reads the inline tags in each one.
 */
package by.calrimex.titan.PrintManager.ui

import android.hardware.usb.UsbDevice
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import by.calrimex.titan.PrintManager.TitanApplication
import com.lightspark.composeqr.QrCodeView

@Composable fun ApplicationDialog(type: DialogType, dismissOnBackPress: Boolean = false, dismissOnClickOutside: Boolean = false) {
    // onDismissRequest is empty, so turning on dismissOnBackPress or dismissOnClickOutside only
    // raises a dismiss request that nothing handles here. The dialog closes only when the caller
    // stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress      = dismissOnBackPress,
            dismissOnClickOutside   = dismissOnClickOutside
        )
    ) {
        // Each branch shows one content composable, and nothing else is drawn inside the Dialog
        // window.
        when (type) {
            DialogType.Loading ->
                LoadingDialogContent()

            DialogType.Question ->
                QuestionDialogContent()

            DialogType.Bluetooth ->
                BluetoothDialogContent()

            DialogType.Message ->
                MessageDialogContent()

            DialogType.Document ->
                DocumentDialogContent()

            DialogType.USB ->
                UsbDialogContent()
        }
    }
}

@Composable fun DocumentDialogContent() {
    // The list is read once per composition, and each string in it is one line drawn by
    // PrintDocumentLine.
    val list = TitanApplication.instance.viewModel.document
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val colors = MaterialTheme.colorScheme
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the list every bit of height the button row leaves free. This also
            // gives the LazyColumn the bounded height it needs, so a long document scrolls instead
            // of pushing the buttons off screen.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 16.dp)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Lines are keyed by position only, so repeated strings are allowed and each
                    // is drawn in its own row.
                    items(list) {
                        PrintDocumentLine(it)
                    }
                }
            }
            Row (
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Both buttons carry weight(1f), so they split the row width equally after the 4dp
                // gap.
                Button(
                    onClick = { TitanApplication.instance.viewModel.hideDocument() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    Text(text = "Закрыть")
                }
                // This button does nothing when dialogHandlers is null. Otherwise it calls
                // onCancel with false.
                Button(
                    onClick = { TitanApplication.instance.viewModel.dialogHandlers?.onCancel(false) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    Text(text = "Отмена")
                }
            }
        }

    }

}

// Markup prefixes: {{C}} centred text, {{S}} spacer ("-" adds a rule),
// "left{{R}}right" split line, {{QRn}}data QR code of n dp.
@Composable fun PrintDocumentLine(item: String) {
    // The checks run in a fixed order: {{C}} and {{S}} only count as prefixes, {{R}} counts
    // anywhere in the string, and {{QR only as a prefix. For example, "{{C}}a{{R}}b" is drawn
    // centred with the {{R}} left in as plain text.
    if (item.startsWith("{{C}}")) {
        Text(
            text = item.substring(5),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
    } else if (item.startsWith("{{S}}")) {
        // Any "-" after the tag counts, not only right after it. With a rule the line takes 6 + 1
        // + 6 = 13dp of height, and without one it takes 8dp.
        if (item.contains("-")) {
            Spacer(modifier = Modifier.height(6.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color.Black)
            )
            Spacer(modifier = Modifier.height(6.dp))


        } else {
            Spacer(modifier = Modifier.height(8.dp))
        }
    } else if (item.contains("{{R}}"))  {
        // Only the first {{R}} splits the line, and any later one stays inside the right-hand
        // text. For example, "Total{{R}}12.50" gives l = "Total" and r = "12.50".
        var l: String
        val pos = item.indexOf("{{R}}")
        if (pos == 0) {
            // When the tag opens the line, the left part becomes a single space instead of an
            // empty string.
            l = " "
        } else {
            l = item.substring(0, pos)
        }
        // The offset 5 is the length of "{{R}}".
        val r = item.substring(pos + 5)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(l,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Left)
            // The right-hand Text is not weighted, so it is measured before this spacer and takes
            // all the width the left text leaves. Its TextAlign.Right is what pushes the value to
            // the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(r,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Right)
        }
    } else if (item.startsWith("{{QR")) {
        // For "{{QR120}}payload", rq is "120}}payload", sizePos is 3, size is 120 and data is
        // "payload".
        val rq = item.substring(4)
        val sizePos = rq.indexOf("}}")
        // A tag without "}}" makes substring get -1 and throw. A size that is not an integer makes
        // toInt() throw. Either way the exception is raised during composition.
        val size = rq.substring(0, sizePos).toInt()
        val data = rq.substring(sizePos + 2)
        Box(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The QR code is drawn as a size by size dp square, centred in a full-width box with
            // 8dp padding.
            QrCodeView(
                data = data,
                modifier = Modifier.size(size.dp)
            )
        }
    } else {
        // A line with no known tag is drawn left-aligned exactly as given, tags included if they
        // come later in the string.
        Text(
            text = item,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable fun MessageDialogContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val colors = MaterialTheme.colorScheme
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading message here means the text redraws when the view model changes it, as long
            // as it is Compose state.
            val message = TitanApplication.instance.viewModel.message
            Text(text = message,
                 modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                 textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))
            // OK is the only way out of this dialog, since the Dialog ignores dismiss requests.
            Button(
                onClick = { TitanApplication.instance.viewModel.hideMessageDialog() },
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
            ) {
                Text(text = "OK")
            }
        }

    }
}

@Composable fun BluetoothDialogContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val colors = MaterialTheme.colorScheme
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "Cопряженные устройства",
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))

            // One full-width button is drawn for each paired device. The list sits in a plain
            // Column, so it has no scrolling of its own.
            for (device in TitanApplication.instance.viewModel.pairedDevices) {
                Button(
                    onClick = {
                        TitanApplication.instance.viewModel.onBluetoothPrinterChanged(
                            device
                        )
                    },
                    modifier = Modifier.align(alignment = Alignment.CenterHorizontally).fillMaxWidth()
                ) {
                    Text(text = device.name)
                }
            }


            // The call without arguments is how the cancel path tells the view model that no
            // device was picked.
            Button(
                onClick = { TitanApplication.instance.viewModel.onBluetoothPrinterChanged() },
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
            ) {
                Text(text = "Отмена")
            }
        }

    }
}

@Composable fun QuestionDialogContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val colors = MaterialTheme.colorScheme
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The question text and both answers go through the view model, so the caller learns
            // the result only through onQuestionDialogOk or onQuestionDialogCancel.
            val question = TitanApplication.instance.viewModel.question
            Text(text = question,
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // SpaceEvenly puts equal gaps before, between and after the two buttons.
                Button(
                    onClick = { TitanApplication.instance.viewModel.onQuestionDialogOk() },
                ) {
                    Text(text = "OK")
                }
                Button(
                    onClick = { TitanApplication.instance.viewModel.onQuestionDialogCancel() }
                ) {
                    Text(text = "Отмена")
                }
            }
        }

    }
}

@Composable fun LoadingDialogContent() {
    // This is a fixed 150dp square with no surface background. Only the 98dp spinner with its 8dp
    // stroke shows, and it has no buttons, so the caller must stop composing it to close it.
    Box(modifier = Modifier
        .size(150.dp)
    ) {
        val colors = MaterialTheme.colorScheme
        CircularProgressIndicator(
            modifier = Modifier
                .align(Alignment.Center)
                .size(98.dp),
            color = colors.primary,
            strokeWidth = 8.dp
        )
    }
}

@Composable fun UsbDialogContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val colors = MaterialTheme.colorScheme
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(colors.surface)
                .padding(16.dp)
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "Подключенные принтеры",
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))

            // One button is drawn for each entry in usbDeviceList, and a press passes that
            // UsbDevice to onUsbPrinterChanged.
            for (device: UsbDevice in TitanApplication.instance.viewModel.usbDeviceList) {
                Button(
                    onClick = {
                        TitanApplication.instance.viewModel.onUsbPrinterChanged(
                            device
                        )
                    },
                    modifier = Modifier
                        .align(alignment = Alignment.CenterHorizontally)
                        .fillMaxWidth()
                ) {
                    // productName can be null, so a fallback label ("Unknown printer") is shown
                    // and the button is never left blank.
                    Text(text = device.productName ?: "Неизвестный принтер")
                }
            }


            // As in the Bluetooth dialog, the call without arguments reports that the user
            // cancelled without choosing a printer.
            Button(
                onClick = { TitanApplication.instance.viewModel.onUsbPrinterChanged() },
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
            ) {
                Text(text = "Отмена")
            }
        }

    }
}
