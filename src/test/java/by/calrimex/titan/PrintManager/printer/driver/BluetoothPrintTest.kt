package by.calrimex.titan.PrintManager.printer.driver

import android.Manifest
import androidx.test.ext.junit.runners.AndroidJUnit4
import by.calrimex.titan.PrintManager.ApplicationSettings
import by.calrimex.titan.PrintManager.Terminal
import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.driver.baby280.DeviceConnFactoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A paired Bluetooth printer chosen in the settings gets the rendered lines as ESC/POS raster
 * images over its RFCOMM socket.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Terminal.BluetoothPrinterSocket::class])
class BluetoothPrintTest {
    @Before fun boot() {
        Terminal.boot()
        DeviceConnFactoryManager.getDeviceConnFactoryManagers().fill(null)
        shadowOf(Terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val printer = Terminal.bluetoothPrinter("BT Printer", "00:11:22:33:44:55")
        ApplicationSettings().also {
            it.connectionType = ConnectionType.BLUETOOTH
            it.bluetoothPrinterName = printer.name
            it.bluetoothPrinterMac = printer.address
        }
    }

    private fun received() = Terminal.escPos(Terminal.bluetoothReceived.toByteArray())

    /** The commands the printer received, dark dot counts left out. */
    private fun commands() = received().map { it.replace(Regex(", \\d+ dots"), "") }

    @Test fun testPrintReachesThePrinterAndClosesThePort() {
        assertTrue(Terminal.printTest())
        assertEquals("", Terminal.app.viewModel.question)
        // Centred; 14 text lines of 36 rows and the QR code of 208, 48 bytes (384 dots) wide;
        // then the closing batch: centred, feed 2 lines, status request.
        assertEquals(listOf("1B 61 01", "GS v 0 x712 rows of 48 bytes", "1B 61 01", "1B 64 02", "1D 72 01"), commands())
        // The lines are drawn in black: the raster has dots.
        assertTrue(received()[1], !received()[1].endsWith(" 0 dots"))
        assertTrue(Terminal.waitFor(5) { Terminal.app.viewModel.bluetoothConnectionStatus == DeviceConnFactoryManager.CONN_STATE_DISCONNECT })
        assertNull(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0])
    }

    @Test fun documentIntentGoesOutInBatchesOfTenThousandRows() {
        assertTrue(Terminal.sendDocument(List(290) { "Строка $it" }))
        assertEquals(listOf(true), Terminal.printed)
        // 278 lines pass 10000 rows and go out first; the other 12 follow with the closing commands.
        assertEquals(listOf("1B 61 01", "GS v 0 x10008 rows of 48 bytes", "1B 61 01", "GS v 0 x432 rows of 48 bytes",
            "1B 61 01", "1B 64 02", "1D 72 01"), commands())
    }

    @Test fun noPrinterChosen() {
        ApplicationSettings().bluetoothPrinterMac = ""
        assertTrue(Terminal.sendDocument(listOf("Чек")))
        assertEquals("Ошибка печати: Bluetooth принтер не выбран. Документ не будет распечатан!", Terminal.app.viewModel.question)
    }

    @Test fun printerRefusesTheConnection() {
        Terminal.BluetoothPrinterSocket.refuse = true
        assertTrue(Terminal.sendDocument(listOf("Чек")))
        assertEquals("Ошибка печати: Не удалось подключиться к принтеру. Документ не будет распечатан!", Terminal.app.viewModel.question)
        assertEquals(emptyList<Boolean>(), Terminal.printed)
        assertEquals(0, Terminal.bluetoothReceived.size())
        // OK once the printer is reachable connects again and prints.
        Terminal.BluetoothPrinterSocket.refuse = false
        Terminal.app.viewModel.onQuestionDialogOk()
        assertTrue(Terminal.settle())
        assertEquals(listOf(true), Terminal.printed)
        assertEquals("1D 72 01", commands().last())
    }
}
