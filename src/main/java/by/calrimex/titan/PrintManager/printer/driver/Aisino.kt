/*
 * Sends bitmaps to a printer through the vendor PrinterApi and SystemApi calls. Constructing an
 * instance first makes sure the vendor system library is initialised. prepare stores the page
 * width and configures the printer buffer. print loads bitmaps into the buffer and flushes them
 * with PrnStart_Api in chunks. Each method returns null on success or a user-facing message built
 * by parseStatus from a vendor status code, and the systemLibsLoaded flag shared through the
 * companion lets later instances skip initialisation.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap

import by.calrimex.titan.PrintManager.TitanApplication

import com.melmerio.trans.api.PrinterApi
import com.melmerio.trans.api.SystemApi
import com.melmerio.utils.CommonConvert

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Aisino: IDriver {
    override fun connect(): String? {
        return super.connect()
    }

    override fun disconnect(): String? {
        return super.disconnect()
    }

    // Blocks until the vendor system library has been initialised once per process
    init {
        if (!systemLibsLoaded) {
            // SystemInit_Api runs on the IO dispatcher with the app files directory plus a
            // trailing slash, and the flag is set only after withContext returns, so the wait
            // below ends only once initialisation has finished.
            TitanApplication.instance.launch {
                withContext(Dispatchers.IO) {
                    val curDir = TitanApplication
                        .instance
                        .applicationContext
                            .filesDir.absolutePath
                    SystemApi.SystemInit_Api(
                        0,
                        CommonConvert.StringToBytes("$curDir/"),
                        TitanApplication.instance.applicationContext
                    )
                }
                systemLibsLoaded = true
            }
            // Polls every 10 ms on the constructing thread.
            while (!systemLibsLoaded) {
                Thread.sleep(10)
            }
        }
    }

    companion object {
        /**
         * Volatile so the flag written on the coroutine's thread is seen by the constructor's
         * polling loop.
         */
        @Volatile
        @JvmField
        var systemLibsLoaded = false

        /**
         * Vendor status codes; OtherError and BufferEmpty have no branch of their own in
         * parseStatus and get the generic message with the code.
         */
        const val Successful: Int = 0
        const val Busy: Int = 1
        const val OutOfPaper: Int = 2
        const val Overheated: Int = 3
        const val HandleNotInBase: Int = 4
        const val Malfunction: Int = 5
        const val FontNotLoaded: Int = 6
        const val BufferOverflow: Int = 7
        const val OtherError: Int = 8
        const val BufferEmpty: Int = 9
    }

    /**
     * Returns null only for Successful, otherwise a Russian message shown to the user.
     */
    private fun parseStatus(status: Int): String? {
        return when (status) {
            Successful -> null
            Busy -> "Принтер занят другим процессом"
            OutOfPaper -> "Закончилась бумага или открыта крышка принтера"
            Overheated -> "Перегрев принтера"
            HandleNotInBase, Malfunction -> "Ошибка драйвера принтера или принтер неисправен"
            FontNotLoaded -> "Ошибка загрузки шрифтов"
            BufferOverflow -> "Буфер принтера переполнился"
            else -> "Неизвестная ошибка принтера. Код: $status"
        }
    }

    var paperWidth: Int = 0
    override fun prepare(pageWidth: Int): String? {
        paperWidth = pageWidth
        PrinterApi.PrnClrBuff_Api()
        PrinterApi.PrnSetGray_Api(15)
        PrinterApi.PrnLineSpaceSet_Api(5.toShort(),0)
        PrinterApi.SetLang_Api(4,3)
        PrinterApi.PrnClrBuff_Api()
        return null
    }

    override fun print(data: List<Bitmap>): String? {
        // Counts pixel rows loaded since the last flush; e.g. with 400-row bitmaps the total
        // reaches 1200 after the third, which exceeds 1000 and triggers a print and clear, so a
        // chunk can pass 1000 by up to one bitmap.
        var buffer = 0
        PrinterApi.PrnClrBuff_Api()

        data.forEach {
            // The first failing status ends the job, and chunks flushed earlier are already on
            // paper.
            val result = parseStatus(PrinterApi.PrnLogo_Api(it))
            if (result != null) return result
            buffer += it.height
            if (buffer > 1000) {
                val result = parseStatus(PrinterApi.PrnStart_Api())
                if (result != null) return result
                PrinterApi.PrnClrBuff_Api()
                buffer = 0
            }
        }
        // Prints the remaining rows; this is skipped when the last bitmap triggered a flush or the
        // list is empty.
        if (buffer > 0) {
            val result = parseStatus(PrinterApi.PrnStart_Api())
            if (result != null) return result
        }
        // Two blank lines are printed as a separate job after the content, even when there was no
        // content at all.
        PrinterApi.PrnStr_Api("\r\n\r\n")
        val result = parseStatus(PrinterApi.PrnStart_Api())
        if (result != null) return result
        return null
    }
}
