package by.calrimex.titan.PrintManager.printer.driver

import android.device.PrinterManager
import android.graphics.Bitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import by.calrimex.titan.PrintManager.Stands
import by.calrimex.titan.PrintManager.Terminal
import com.bellevan.apiservice.PrinterService
import com.dorvovan.oaf.apiv3.device.printer.Printer as DorvoVanPrinter
import com.melmerio.trans.api.PrinterApi
import com.pax.neptunelite.api.NeptuneLiteUser
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Each terminal's built-in printer, picked by Build.MANUFACTURER + " " + Build.MODEL, gets the
 * rendered lines of a document sent by another app and of the test print on its stand-in.
 */
@RunWith(AndroidJUnit4::class)
class BuiltInPrintersTest {
    private val doc = arrayListOf("{{C}}Чек", "Итого{{R}}2.28", "{{QR100}}abc")
    private val docLines = "384x36, 384x36, 384x108"
    // 14 text lines at 57 mm, then the QR200 code with its 4 px margins
    private val testLines = List(14) { "384x36" }.joinToString(", ") + ", 384x208"

    @Before fun boot() {
        Terminal.boot()
        // A terminal just started: the service app is installed but nothing is bound yet.
        Stands.install()
    }

    private fun printIntent(deviceId: String, lines: ArrayList<String> = doc) {
        Terminal.model(deviceId)
        assertTrue(Terminal.sendDocument(lines))
    }

    /** Each job as its items: "WxH" for a bitmap, "text" for a string. */
    private fun jobs(jobs: List<List<Any>>) =
        jobs.joinToString("; ") { job -> job.joinToString(", ") { if (it is Bitmap) "${it.width}x${it.height}" else "text" } }

    private fun printsDocumentAndTestPrint(deviceId: String, received: () -> List<List<Any>>, expected: String = "$docLines; $testLines") {
        printIntent(deviceId)
        assertEquals(listOf(true), Terminal.printed)
        assertTrue(Terminal.printTest())
        assertEquals("", Terminal.app.viewModel.question)
        assertEquals(expected, jobs(received()))
    }

    @Test fun apollo() = printsDocumentAndTestPrint("UBX i9100", { PrinterManager.pages })

    @Test fun dorvoVan() = printsDocumentAndTestPrint("XGD N5", { DorvoVanPrinter.jobs })

    @Test fun pax() = printsDocumentAndTestPrint("PAX A930", { NeptuneLiteUser.pages })

    // The line feeds after the lines go out as a job of their own.
    @Test fun aisino() = printsDocumentAndTestPrint("Melmerio A90", { PrinterApi.jobs }, "$docLines; text; $testLines; text")

    // The service binds only while the first print after start waits in prepare.
    @Test fun feitianF100() = printsDocumentAndTestPrint("FEITIAN F100", { PrinterService.jobs })

    @Test fun sunmiP2() = printsDocumentAndTestPrint("SUNMI P2", { SunmiPrinterService.jobs })

    @Test fun otherModelsOfTheTerminals() {
        mapOf<String, () -> List<Any>>(
            "Urovo i9100" to { PrinterManager.pages }, "sprd N86" to { DorvoVanPrinter.jobs },
            "PAX A8500" to { NeptuneLiteUser.pages },
            "QUALCOMM F20" to { PrinterService.jobs },
        ).forEach { (deviceId, received) ->
            Stands.install()
            Terminal.printed.clear()
            printIntent(deviceId)
            assertEquals(deviceId, listOf(true), Terminal.printed)
            assertEquals(deviceId, 1, received().size)
        }
    }

    @Test fun unsupportedDevice() {
        printIntent("Generic Phone")
        assertEquals("Ошибка печати: Встроенный принтер данного устройства не поддерживается. Документ не будет распечатан!",
            Terminal.app.viewModel.question)
        assertEquals(emptyList<String>(), Stands.received())
    }

    @Test fun printerStatusesReachTheQuestion() {
        listOf(
            Triple("UBX i9100", { PrinterManager.status = -2 }, "Перегрев принтера"),
            Triple("XGD N5", { DorvoVanPrinter.printResult = -1009 }, "Принтер занят другим процессом"),
            Triple("PAX A930", { NeptuneLiteUser.status = 2 }, "Закончилась бумага или открыта крышка принтера"),
            Triple("Melmerio A90", { PrinterApi.status = 7 }, "Буфер принтера переполнился"),
            Triple("FEITIAN F100", { PrinterService.error = 260 }, "Низкий заряд аккумулятора - подключите зарядное устройство"),
            Triple("SUNMI P2", { InnerPrinterManager.service = null }, "Принтер не подключен"),
        ).forEach { (deviceId, fault, message) ->
            Stands.install()
            fault()
            printIntent(deviceId)
            assertEquals(deviceId, "Ошибка печати: $message", Terminal.app.viewModel.question)
            assertEquals(deviceId, emptyList<Boolean>(), Terminal.printed)
        }
    }

    @Test fun longDocumentsGoOutInTheDriversBatches() {
        // 290 lines of 36 rows: a batch is sent once it passes 10000 rows (1000 for Aisino).
        val long = ArrayList(List(290) { "Строка $it" })
        mapOf<String, Pair<() -> List<List<Any>>, List<Int>>>(
            "UBX i9100" to ({ PrinterManager.pages } to listOf(278, 12)),
            "XGD N5" to ({ DorvoVanPrinter.jobs } to listOf(278, 12)),
            "PAX A930" to ({ NeptuneLiteUser.pages } to listOf(278, 12)),
            "Melmerio A90" to ({ PrinterApi.jobs } to List(10) { 28 } + listOf(10, 1)),
            "FEITIAN F100" to ({ PrinterService.jobs } to listOf(278, 12)),
        ).forEach { (deviceId, batches) ->
            Stands.install()
            Terminal.printed.clear()
            printIntent(deviceId, long)
            assertEquals(deviceId, listOf(true), Terminal.printed)
            assertEquals(deviceId, batches.second, batches.first().map { it.size })
        }
    }
}
