package by.calrimex.titan.PrintManager

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.hardware.usb.UsbManager
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.TapeWidth
import by.calrimex.titan.PrintManager.printer.driver.UsbDevice
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothAdapter

/** The app's jobs, each run as a user or another app runs it. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Terminal.UsbPrinterPort::class, Terminal.BluetoothPrinterSocket::class], qualifiers = Terminal.SCREEN)
class AppJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var activity: Activity

    @Before fun boot() = Terminal.boot()

    private fun launch(extras: Intent.() -> Unit = {}): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch<MainActivity>(Intent(Terminal.app, MainActivity::class.java).apply(extras))
        scenario.onActivity { activity = it }
        settle()
        return scenario
    }

    private fun settle() {
        Terminal.settle()
        compose.waitForIdle()
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        settle()
    }

    /** The message dialog shows [text]; its button closes it. */
    private fun answer(text: String) {
        compose.onNodeWithText(text).assertExists()
        click("OK")
    }

    private fun radio(index: Int) {
        compose.onAllNodes(isSelectable())[index].performClick()
        settle()
    }

    private fun usbSettings(vendorId: Int, productId: Int) = ApplicationSettings().apply {
        connectionType = ConnectionType.USB
        usbPrinterVendorId = vendorId
        usbPrinterProductId = productId
    }

    private fun usbRows() = Terminal.escPos(Terminal.usbReceived.toByteArray())

    @Test
    fun radiosAreKeptAndShownAfterARestart() {
        Terminal.usbPrinter("P1", 1, 2)
        val scenario = launch()
        radio(4)
        radio(2)
        click("OK")
        val settings = Terminal.app.getSharedPreferences("settings_pref", 0)
        assertEquals(80, settings.getInt("printer_tape_width", 0))
        assertEquals(ConnectionType.USB.ordinal, settings.getInt("printer_connection_type", -1))
        scenario.close()
        launch()
        compose.onAllNodes(isSelectable())[2].assertIsSelected()
        compose.onAllNodes(isSelectable())[4].assertIsSelected()
    }

    @Test
    fun choosingUsbSearchesThePrinters() {
        ApplicationSettings().usbPrinterName = "old"
        launch()
        radio(2)
        answer("USB принтеры не найдены")
        assertEquals("", ApplicationSettings().usbPrinterName)
        compose.onNodeWithText("Принтер не выбран!").assertExists()

        radio(0)
        Terminal.usbPrinter(null, 7, 8)
        Terminal.usbPrinter("Other", 9, 9, interfaceClass = 3)
        radio(2)
        answer("Найден USB принтер: Неизвестный принтер")
        compose.onNodeWithText("Выбран принтер: Неизвестный принтер").assertExists()
        assertEquals(7, ApplicationSettings().usbPrinterVendorId)

        radio(0)
        Terminal.usbPrinter("Second", 10, 11)
        radio(2)
        compose.onNodeWithText("Подключенные принтеры").assertExists()
        click("Second")
        compose.onNodeWithText("Выбран принтер: Second").assertExists()
        assertEquals(11, ApplicationSettings().usbPrinterProductId)
        radio(0)
        radio(2)
        click("Отмена")
        assertEquals("Second", ApplicationSettings().usbPrinterName)
    }

    @Test
    fun bluetoothSearchAsksPermissionsThenListsPairedDevices() {
        ApplicationSettings().connectionType = ConnectionType.BLUETOOTH
        launch()
        compose.onNodeWithText("Принтер не выбран!").assertExists()
        click("Поиск Bluetooth принтера")
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(Terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        click("Поиск Bluetooth принтера")
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(Terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        click("Поиск Bluetooth принтера")
        answer("Включите Bluetooth")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        click("Поиск Bluetooth принтера")
        answer("Нет сопряженных устройств")
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        try {
            click("Поиск Bluetooth принтера")
            answer("Bluetooth не поддерживается")
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        }

        Terminal.bluetoothPrinter("Kitchen", "00:11:22:33:44:66")
        click("Поиск Bluetooth принтера")
        click("Kitchen")
        compose.onNodeWithText("Выбран принтер: Kitchen").assertExists()
        assertEquals("00:11:22:33:44:66", ApplicationSettings().bluetoothPrinterMac)
        click("Поиск Bluetooth принтера")
        click("Отмена")
        assertEquals("Kitchen", ApplicationSettings().bluetoothPrinterName)
    }

    @Test
    fun testPrintReachesTheUsbPrinterAndRetriesAfterAFailure() {
        usbSettings(5, 6)
        launch()
        click("Тестовая печать")
        compose.onNodeWithText("Ошибка печати: Принтер не найден. Документ не будет распечатан!").assertExists()
        Terminal.usbPrinter("P", 5, 6)
        click("OK")
        val rows = usbRows()
        assertEquals(listOf("1B 40", "1B 33 00", "1B 61 01"), rows.take(3))
        // 14 text lines of 36 dots, the 208-dot QR code and the blank last row, then the cut.
        assertTrue(rows[3], rows[3].startsWith("GS v 0 x713 rows of 48 bytes"))
        assertEquals(listOf("1D 56 42 14"), rows.drop(4))
        val bytes = Terminal.usbReceived.toByteArray()
        assertTrue(bytes.copyOfRange(bytes.size - 52, bytes.size - 4).all { it == 0.toByte() })
        assertTrue(bytes.copyOfRange(bytes.size - 60 - 52, bytes.size - 60).any { it != 0.toByte() })
    }

    @Test
    fun usbDriverClaimsTheInterfaceAgainAfterADisconnect() {
        usbSettings(5, 6)
        Terminal.usbPrinter("P", 5, 6)
        val driver = UsbDevice()
        repeat(2) {
            driver.connect()
            driver.prepare(384)
            driver.disconnect()
        }
        assertEquals(listOf("1B 40", "1B 33 00", "1B 61 01").let { it + it }, usbRows())
    }

    @Test
    fun documentFromAnotherAppIsPrintedAndReported() {
        usbSettings(5, 6)
        Terminal.usbPrinter("P", 5, 6)
        launch { putStringArrayListExtra("document", arrayListOf("Итого{{R}}2.28", "{{S}}=")) }
        assertEquals(listOf(true), Terminal.printed)
        assertTrue(activity.isFinishing)
        assertTrue(usbRows()[3].startsWith("GS v 0 x73 rows"))
    }

    @Test
    fun fileAndLongDocumentsReachTheWorkerThroughFiles() {
        usbSettings(5, 6)
        Terminal.usbPrinter("P", 5, 6)
        val file = File(Terminal.app.filesDir, "doc.txt").apply { writeText("first{{CR}}second{{CR}}third") }
        launch { putExtra("file", file.path) }
        assertEquals(listOf(true), Terminal.printed)
        assertTrue(usbRows()[3].startsWith("GS v 0 x109 rows"))

        Terminal.usbReceived.reset()
        Terminal.printed.clear()
        val long = ArrayList((10..39).map { "line $it 0123456789 abcdefgh" })
        launch { putStringArrayListExtra("document", long) }
        assertEquals(listOf(true), Terminal.printed)
        assertEquals(long.joinToString("{{CR}}"), File(TitanApplication.tmpFilePath, "printData.dat").readText())
        assertTrue(usbRows()[3].startsWith("GS v 0 x${30 * 36 + 1} rows"))
    }

    @Test
    fun aFailedDocumentIsPrintedAgainOrCancelled() {
        usbSettings(5, 6)
        launch { putStringArrayListExtra("document", arrayListOf("a")) }
        click("OK")
        assertEquals(2, WorkManager.getInstance(Terminal.app).getWorkInfosByTag("printer").get().size)
        compose.onNodeWithText("Ошибка печати: Принтер не найден. Документ не будет распечатан!").assertExists()
        assertTrue(Terminal.printed.isEmpty())
        click("Отмена")
        assertEquals(listOf(false), Terminal.printed)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun printOnScreenShowsTheDocument() {
        launch {
            putStringArrayListExtra("document", arrayListOf("{{C}}Чек", "{{S}}-", "Итого{{R}}2.28", "{{QR100}}x", "Спасибо"))
            putExtra("print_on_screen", true)
        }
        listOf("Чек", "Итого", "2.28", "Спасибо").forEach { compose.onNodeWithText(it).assertExists() }
        click("Закрыть")
        assertEquals(listOf(true), Terminal.printed)
        assertTrue(activity.isFinishing)

        Terminal.printed.clear()
        launch {
            putStringArrayListExtra("document", arrayListOf("Чек"))
            putExtra("print_on_screen", true)
        }
        click("Отмена")
        assertEquals(listOf(false), Terminal.printed)
    }

    @Test
    fun usbPermissionAnswerPrintsOrAsks() {
        usbSettings(5, 6)
        val device = Terminal.usbPrinter("P", 5, 6, permission = false)
        launch { putStringArrayListExtra("document", arrayListOf("a")) }
        Terminal.app.sendBroadcast(Intent("by.calrimex.titan.PrintManager.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
        settle()
        compose.onNodeWithText("Для печати необходимы права на использование USB-устройств.").assertExists()
        assertTrue(Terminal.printed.isEmpty())

        shadowOf(Terminal.app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        Terminal.app.sendBroadcast(Intent("by.calrimex.titan.PrintManager.USB_PERMISSION").putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        settle()
        assertEquals(listOf(true), Terminal.printed)
    }
}
