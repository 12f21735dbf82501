/*
 * Prints bitmaps on a DorvoVan terminal through the APIProxy device engine. prepare must run
 * first: it fetches the Printer into the lateinit device field, initialises it, and sets letter
 * spacing and gray level. Calling print before prepare throws, because device is still unset.
 * print appends images and flushes them in chunks through printPage, which blocks the caller until
 * the startPrint callback reports a status. parseStatus turns every status code into null or a
 * user message.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap

import by.calrimex.titan.PrintManager.TitanApplication

import com.dorvovan.oaf.apiv3.APIProxy
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum
import com.dorvovan.oaf.apiv3.device.printer.GrayLevelEnum
import com.dorvovan.oaf.apiv3.device.printer.Printer

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * DorvoVan terminal driver. Every method returns null on success or a message to show the user.
 */
class DorvoVan : IDriver {
    private lateinit var device: Printer

    override fun connect(): String? {
        return super.connect()
    }

    override fun disconnect(): String? {
        return super.disconnect()
    }

    /**
     * Maps a printer status code to a user message. 0 means success and gives null, and any
     * unlisted code gives a generic message that carries the code.
     */
    private fun parseStatus(status: Int): String? {
        return when (status) {
            0 -> null
            -1008 -> "Перегрев принтера"
            -1005 -> "Закончилась бумага или открыта крышка принтера"
            -1001, -1002, -1003 -> "Ошибка драйвера принтера или принтер неисправен"
            -1009, -1004 -> "Принтер занят другим процессом"
            else -> "Неизвестная ошибка принтера. Код: $status"
        }
    }

    override fun prepare(pageWidth: Int): String? {
        device = APIProxy.getDeviceEngine(TitanApplication.instance.applicationContext).printer
        device.initPrinter()
        device.setLetterSpacing(0)
        device.setGray(GrayLevelEnum.LEVEL_4)
        return parseStatus(device.status)
    }

    /**
     * Starts printing everything appended so far and waits for the result. resp and isBusy are set
     * inside the callback, so the loop sleeps 50 ms at a time and returns only after the callback
     * has run.
     */
    private fun printPage(): String? {
        if (device.status != 0)
            return parseStatus(device.status)
        var resp: String? =null
        var isBusy = true
        device.startPrint(true) {
            resp = parseStatus(it)
            isBusy = false
        }
        while (isBusy)
            runBlocking { delay(50) }
        return resp
    }

    override fun print(data: List<Bitmap>): String? {
        if (device.status != 0)
            return parseStatus(device.status)

        // Running height of the images appended since the last flush. For example, images of 6000
        // and 5000 dots reach 11000, which is over the limit, so both print together and the
        // counter resets. A chunk can therefore exceed 10000 by up to one image.
        var heigh = 0
        for (image in data) {
            device.appendImage(image, AlignEnum.CENTER)
            heigh += image.height
            // Печатаем частями высотой не более 10000 точек
            if (heigh > 10000) {
                val respons = printPage()
                if (respons != null)
                    return respons
                heigh = 0
            }
        }
        // Flushes whatever is left below the limit. An empty list reaches this point with height
        // 0, prints nothing and returns null.
        if (heigh > 0) {
            val respons = printPage()
            if (respons != null)
                return respons
        }
        return null
    }
}
