/*
 * Drives a built-in printer through the library's Printer singleton. prepare waits for the
 * instance, opens it, sets gray level 3 and starts caching; it must run before print, which
 * dereferences the device with !!. print caches bitmaps and calls startPrinting each time the
 * cached height passes 10000 and once at the end, then feeds. parseStatus turns library codes into
 * messages, with null as success.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap

import by.calrimex.titan.PrintManager.TitanApplication

import com.bellevan.library.smartpos.printer.OnPrinterCallback
import com.bellevan.library.smartpos.printer.Printer

class FeitianF100() : IDriver {
    private var device = Printer.getInstance(TitanApplication.instance.applicationContext)

    /**
     * Codes not listed give a generic text that includes the code, so they can still be told
     * apart.
     */
    private fun parseStatus(status: Int) : String?{
        return when(status){
            120-> Error.DRIVER_ERROR
            116-> Error.OVER_HEAT
            115-> Error.OUT_OF_PAPER
            0-> null
            260-> Error.LOW_BATTERY
            else-> "Неизвестная ошибка принтера. Код: $status"
        }
    }

    @Throws(InterruptedException::class)
    override fun prepare(pageWidth: Int): String? {
        var counter = 0
        // Every pass asks getInstance again until the service has bound, giving up after 2 s
        // (20 × 100 ms).
        while(device == null && counter < 2000) {
            device = Printer.getInstance(TitanApplication.instance.applicationContext)
            Thread.sleep(100)
            counter += 100
        }
        if(device != null) {
            device!!.open()
            device!!.setGray(3)
            device!!.startCaching()
        }
        else return "Принтер не готов"
        return null
    }

    @Throws(InterruptedException::class)
    private fun startPrinting():String?{
        var status = 0
        var isDone = false
        // The callback writes status and isDone, and the loop below polls them. There is no
        // timeout, so it waits until either callback fires.
        device!!.print(object : OnPrinterCallback {

            override fun onSuccess() {
                isDone = true
            }

            override fun onError(error: Int) {
                status = error
                isDone=true
            }
        })
        while(!isDone) Thread.sleep(100) // Wait for printing complete
        return parseStatus(status)
    }

    @Throws(InterruptedException::class)
    override fun print(data: List<Bitmap>): String? {
        var height = 0
        data.forEach {
            device!!.printBmp(it)
            height += it.height
            if(height> 10000){
                // The first error is returned at once, so the remaining bitmaps and the feed are
                // skipped.
                startPrinting()?.let { return it }
                height = 0
            }
        }
        // Skipped when everything was already flushed. Heights 6000 and 5000 print at 11000,
        // leaving nothing to print here.
        if(height > 0) startPrinting()?.let { return it }

        // The feed's return code is mapped the same way as print errors.
        parseStatus(device!!.feed(10))?.let { return it } //Перемотка документа
        return null
    }


}
