package by.calrimex.titan.PrintManager

import android.content.ComponentName
import android.graphics.Bitmap
import com.bellevan.apiservice.ApiService
import com.bellevan.apiservice.PrinterService
import org.robolectric.Shadows.shadowOf

/**
 * The built-in printers' stand-ins from stubs/: [install] clears what an earlier run left in them
 * and installs the terminal service that the bellevan SDK binds to; [received] tells what each was
 * sent.
 */
object Stands {
    fun install() {
        com.bellevan.library.smartpos.Terminal.reset()
        shadowOf(Terminal.app).setComponentNameAndServiceForBindServiceForIntent(com.bellevan.library.smartpos.Terminal.BIND,
            ComponentName("com.bellevan.apiservice", "com.bellevan.apiservice.ApiService"), ApiService())
        com.sunmi.peripheral.printer.InnerPrinterManager.service = com.sunmi.peripheral.printer.SunmiPrinterService()
        android.device.PrinterManager.pages.clear()
        android.device.PrinterManager.status = 0
        com.pax.neptunelite.api.NeptuneLiteUser.pages.clear()
        com.pax.neptunelite.api.NeptuneLiteUser.status = 0
        com.sunmi.peripheral.printer.SunmiPrinterService.jobs.clear()
        com.dorvovan.oaf.apiv3.device.printer.Printer.jobs.clear()
        com.dorvovan.oaf.apiv3.device.printer.Printer.status = 0
        com.dorvovan.oaf.apiv3.device.printer.Printer.printResult = 0
        com.melmerio.trans.api.PrinterApi.jobs.clear()
        com.melmerio.trans.api.PrinterApi.status = 0
        com.melmerio.trans.api.PrinterApi.logoStatus = 0
    }

    private fun bitmaps(name: String, jobs: List<List<Any>>): String? =
        if (jobs.isEmpty()) null else "$name: " + jobs.joinToString("; ") { job ->
            job.joinToString(", ") { if (it is Bitmap) "${it.width}x${it.height}" else "\"$it\"" }
        }

    fun received(): List<String> = listOfNotNull(
        bitmaps("PrinterManager pages", android.device.PrinterManager.pages),
        bitmaps("DorvoVan printer jobs", com.dorvovan.oaf.apiv3.device.printer.Printer.jobs),
        bitmaps("Pax IPrinter pages", com.pax.neptunelite.api.NeptuneLiteUser.pages),
        bitmaps("Aisino PrinterApi jobs", com.melmerio.trans.api.PrinterApi.jobs),
        bitmaps("SunmiPrinterService jobs", com.sunmi.peripheral.printer.SunmiPrinterService.jobs),
        bitmaps("bellevan PrinterService jobs", PrinterService.jobs),
        Terminal.usbReceived.toByteArray().takeIf { it.isNotEmpty() }?.let { "USB: " + Terminal.escPos(it).joinToString(" | ") },
        Terminal.bluetoothReceived.toByteArray().takeIf { it.isNotEmpty() }?.let { "Bluetooth: " + Terminal.escPos(it).joinToString(" | ") },
    )
}
