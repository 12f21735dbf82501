package by.calrimex.titan.PrintManager

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import android.os.Build
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.util.ReflectionHelpers

/**
 * The terminal's part under Robolectric, for the start runner and the tests: its model, the USB
 * host with printer-class devices, the paired Bluetooth printers and WorkManager started as the
 * app's manifest starts it. Printers' bytes land in [usbReceived] and [bluetoothReceived].
 */
object Terminal {
    /** A terminal's portrait screen. */
    const val SCREEN = "w400dp-h760dp"
    val app: TitanApplication get() = ApplicationProvider.getApplicationContext()
    val printed = mutableListOf<Boolean>()

    /** Resets what an earlier run left in this JVM and starts WorkManager inside the app. */
    fun boot() {
        usbReceived.reset()
        bluetoothReceived.reset()
        BluetoothPrinterSocket.refuse = false
        printed.clear()
        settled.clear()
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                printed.add(intent.getBooleanExtra("printed", false))
            }
        }, IntentFilter("by.calrimex.titan.PrintManager.PRINTED"))
    }

    /** "MANUFACTURER MODEL", e.g. "SUNMI P2". */
    fun model(deviceId: String) {
        ShadowBuild.setManufacturer(deviceId.substringBefore(" "))
        ShadowBuild.setModel(deviceId.substringAfter(" ", ""))
        ShadowSystemProperties.override("ro.product.model", Build.MODEL)
    }

    /** Attaches a device with a printer-class interface (7) and a bulk OUT endpoint. */
    fun usbPrinter(name: String?, vendorId: Int, productId: Int, permission: Boolean = true, interfaceClass: Int = 7): UsbDevice {
        val usbInterface = UsbInterface(0, 0, "printer", interfaceClass, 1, 2)
        usbInterface.setEndpoints(arrayOf(UsbEndpoint(0x81, 2, 64, 0), UsbEndpoint(0x01, 2, 64, 0)))
        val configuration = UsbConfiguration(1, "default", 0x80, 50)
        configuration.setInterfaces(arrayOf(usbInterface))
        val device = UsbDevice.Builder("/dev/bus/usb/001/00$productId", vendorId, productId, 0, 0, 0, "Maker", name, "1.0",
            arrayOf(configuration), null, false, false, false, false, false).build(IUsbSerialReader.Default())
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permission)
        return device
    }

    /** A paired Bluetooth device; Bluetooth is switched on. */
    fun bluetoothPrinter(name: String, mac: String): BluetoothDevice {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + device)
        return device
    }

    /** Print works that an earlier [settle] saw end. */
    private val settled = mutableSetOf<UUID>()

    /**
     * Waits until a print has been reported, the loading state has ended, or a print work started
     * since the last settle has asked for USB permission, which leaves the loading state on.
     */
    fun settle() = waitFor(120) {
        val works = WorkManager.getInstance(app).getWorkInfosByTag("printer").get().filter { it.id !in settled }
        printed.isNotEmpty() || app.viewModel.showLoadingDialog.value != true || app.viewModel.showDocumentDialog.value == true ||
            works.any { it.outputData.getString("error") == "REQUEST_USB_PERMISSION" }
    }.also { settled += WorkManager.getInstance(app).getWorkInfosByTag("printer").get().filter { it.state.isFinished }.map { it.id } }

    /** Opens MainActivity and starts the test print; true once the loading state has ended. */
    fun printTest(): Boolean {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
        app.viewModel.printTest()
        return waitFor { app.viewModel.showLoadingDialog.value != true }
    }

    /** Starts MainActivity as another app does, with the `document` [lines]; true once printed or a question shows. */
    fun sendDocument(lines: List<String>): Boolean {
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putStringArrayListExtra("document", ArrayList(lines)))
        return waitFor { printed.isNotEmpty() || app.viewModel.showQuestionDialog.value == true }
    }

    /** Runs the main looper, with the workers on their own threads, until done or the time is up. */
    fun waitFor(seconds: Int = 60, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * The ESC/POS commands in [bytes], one a line; runs of one-row rasters (GS v 0) are counted
     * together with their dark dots, e.g. "GS v 0 x36 rows of 48 bytes, 812 dots".
     */
    fun escPos(bytes: ByteArray): List<String> {
        val out = mutableListOf<String>()
        var rows = 0; var width = 0; var dots = 0
        fun flush() { if (rows > 0) out.add("GS v 0 x$rows rows of $width bytes, $dots dots"); rows = 0; dots = 0 }
        var i = 0
        fun u(k: Int) = bytes[k].toInt() and 0xFF
        while (i < bytes.size) {
            if (u(i) == 0x1D && i + 7 < bytes.size && u(i + 1) == 0x76 && u(i + 2) == 0x30) {
                val w = u(i + 4) + u(i + 5) * 256; val h = u(i + 6) + u(i + 7) * 256
                if (w != width) flush()
                width = w; rows += h
                for (k in i + 8 until minOf(bytes.size, i + 8 + w * h)) dots += Integer.bitCount(u(k))
                i += 8 + w * h
                continue
            }
            flush()
            val n = when {
                u(i) == 0x1B && i + 1 < bytes.size && u(i + 1) == 0x40 -> 2
                u(i) == 0x1B && i + 1 < bytes.size && u(i + 1) in listOf(0x33, 0x61, 0x64) -> 3
                u(i) == 0x1D && i + 1 < bytes.size && u(i + 1) == 0x72 -> 3
                u(i) == 0x1D && i + 1 < bytes.size && u(i + 1) == 0x56 -> if (u(i + 2) >= 65) 4 else 3
                else -> 1
            }
            out.add((i until minOf(bytes.size, i + n)).joinToString(" ") { "%02X".format(u(it)) })
            i += n
        }
        flush()
        return out
    }

    val usbReceived = ByteArrayOutputStream()
    val bluetoothReceived = ByteArrayOutputStream()

    /** Keeps what the app sends to a USB printer over a claimed interface; without a claim a transfer fails. */
    @Implements(UsbDeviceConnection::class)
    class UsbPrinterPort : ShadowUsbDeviceConnection() {
        private var claimed = false

        @Implementation
        override fun claimInterface(usbInterface: UsbInterface, force: Boolean) = true.also { claimed = true }

        @Implementation
        override fun releaseInterface(usbInterface: UsbInterface) = true.also { claimed = false }

        @Implementation
        override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
            if (!claimed) return -1
            synchronized(usbReceived) { usbReceived.write(buffer, 0, length) }
            return length
        }
    }

    /**
     * Keeps what the app sends to a Bluetooth printer; [refuse] makes the printer refuse the connection.
     * Robolectric hands out one socket for every connection, so a closed one connects again here.
     */
    @Implements(BluetoothSocket::class)
    class BluetoothPrinterSocket : ShadowBluetoothSocket() {
        companion object {
            @JvmStatic var refuse = false
        }

        @Implementation
        override fun connect() {
            if (refuse) throw IOException("refused")
        }

        @Implementation
        override fun getOutputStream(): OutputStream = object : OutputStream() {
            override fun write(b: Int) = synchronized(bluetoothReceived) { bluetoothReceived.write(b) }
            override fun write(b: ByteArray, off: Int, len: Int) = synchronized(bluetoothReceived) { bluetoothReceived.write(b, off, len) }
        }
    }
}
