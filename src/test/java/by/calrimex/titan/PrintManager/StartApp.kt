package by.calrimex.titan.PrintManager

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.TapeWidth
import java.io.File
import java.io.FileOutputStream
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app the way Android would, under Robolectric (its host here), and prints what the
 * screen shows, the PRINTED broadcast and what the printer received. The README tells its
 * -Dstart.* properties; this runner does the terminal's part and no more.
 */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [Terminal.UsbPrinterPort::class, Terminal.BluetoothPrinterSocket::class], qualifiers = Terminal.SCREEN)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    private fun prop(name: String) = System.getProperty("start.$name")?.takeIf { it.isNotEmpty() }

    @Test
    fun start() {
        Terminal.model(prop("model") ?: "Generic Phone")
        Terminal.boot()
        Stands.install()
        (System.getProperty("start.usb") ?: "USB Printer@1155:22304").split(";").filter { it.isNotBlank() }.forEach {
            val ids = it.substringAfter("@").split(":")
            Terminal.usbPrinter(it.substringBefore("@"), ids[0].toInt(), ids[1].toInt())
        }
        val paired = (System.getProperty("start.bluetooth") ?: "BT Printer@00:11:22:33:44:55").split(";").filter { it.isNotBlank() }
            .map { Terminal.bluetoothPrinter(it.substringBefore("@"), it.substringAfter("@")) }
        val settings = ApplicationSettings()
        // A user who chose Bluetooth granted its permissions when searching the printer.
        if (prop("connection").equals("Bluetooth", true) || prop("grant").toBoolean())
            shadowOf(Terminal.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        prop("width")?.let { w -> settings.tapeWidth = TapeWidth.entries.first { it.width() == w.toInt() } }
        prop("connection")?.let { c ->
            settings.connectionType = ConnectionType.entries.first { it.toString().equals(c, true) }
            val usb = Terminal.app.getSystemService(android.hardware.usb.UsbManager::class.java).deviceList.values.firstOrNull()
            if (settings.connectionType == ConnectionType.USB && usb != null) {
                settings.usbPrinterVendorId = usb.vendorId
                settings.usbPrinterProductId = usb.productId
                settings.usbPrinterName = usb.productName ?: ""
            }
            if (settings.connectionType == ConnectionType.BLUETOOTH && paired.isNotEmpty()) {
                settings.bluetoothPrinterName = paired[0].name
                settings.bluetoothPrinterMac = paired[0].address
            }
        }

        val intent = Intent(Terminal.app, MainActivity::class.java)
        prop("document")?.let { intent.putStringArrayListExtra("document", ArrayList(it.split("|"))) }
        prop("file")?.let { intent.putExtra("file", it) }
        prop("onScreen")?.let { intent.putExtra("print_on_screen", it.toBoolean()) }
        lateinit var activity: MainActivity
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        scenario.onActivity { activity = it }
        settle()

        prop("click")?.split(",")?.forEach { text ->
            println("Click: $text")
            val radio = ConnectionType.entries.map { it.toString() }.indexOf(text).takeIf { it >= 0 }
                ?: TapeWidth.entries.map { it.toString() }.indexOf(text).takeIf { it >= 0 }?.plus(ConnectionType.entries.size)
            if (radio != null) compose.onAllNodes(isSelectable())[radio].performClick()
            else compose.onNodeWithText(text).performClick()
            settle()
        }

        shadowOf(activity).lastRequestedPermission?.let { println("Permission requested: ${it.requestedPermissions.joinToString()}") }
        println("Screen:")
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it, "  ") }
        Terminal.printed.forEach { println("Broadcast by.calrimex.titan.PrintManager.PRINTED printed=$it") }
        Stands.received().forEach { println("Printer received: $it") }
        if (activity.isFinishing) println("Activity finished")
        else prop("png")?.let { path ->
            // The activity's window with the dialogs' windows drawn over it, each centred as Android places them.
            val views = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            views.forEach { view ->
                canvas.save()
                canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
                if (view !== screen) canvas.drawColor(0x66000000)
                view.draw(canvas)
                canvas.restore()
            }
            FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to $path")
        }
    }

    /** Waits for printing, a search or a dialog to come to rest. */
    private fun settle() {
        Terminal.settle()
        compose.waitForIdle()
    }

    private fun printTexts(node: SemanticsNode, indent: String) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val selected = node.config.getOrNull(SemanticsProperties.Selected)
        if (selected != null) println("$indent(${if (selected) "x" else " "})")
        if (!texts.isNullOrEmpty()) println("$indent$texts")
        node.children.forEach { printTexts(it, indent) }
    }
}
