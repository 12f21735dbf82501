/*
 * Prints bitmaps on a PAX terminal through the NeptuneLite DAL. connect must succeed before any
 * other call, since it assigns the lateinit device. prepare then initialises the printer, sets
 * gray level 3 and zeroes the height counter that print shares. print queues bitmaps and, once the
 * accumulated height passes 10000 dots, calls printPage, which starts the job and prepares again.
 * After the last image it feeds 60 steps and prints the rest, and every failure comes back as a
 * user message.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap
import android.util.Log

import by.calrimex.titan.PrintManager.TitanApplication

import com.pax.dal.IDAL
import com.pax.dal.IPrinter
import com.pax.dal.exceptions.PrinterDevException
import com.pax.neptunelite.api.NeptuneLiteUser

class Pax : IDriver {
    companion object {
        private const val TAG = "PaxPrinterDrv"
    }

    private lateinit var device: IPrinter
    /**
     * Total height in dots of the bitmaps queued since the last prepare. prepare resets it, which
     * is how a printed chunk restarts the count.
     */
    private var heigh: Int = 0

    /**
     * Translates a PAX status code into a user message. 0 is success and yields null, and unknown
     * codes produce a message that includes the code.
     */
    private fun parseStatus(status: Int): String? {
        return when (status) {
            0 -> null
            1 -> "Принтер занят другим процессом"
            2, -5 ->"Закончилась бумага или открыта крышка принтера"
            3, 4 -> "Ошибка драйвера принтера или принтер неисправен"
            8 -> "Перегрев принтера"
            -2 -> "Буфер принтера переполнился"
            -6 -> "Ошибка обрезки бумаги"
            -4 -> "Ошибка загрузки шрифтов"
            9 -> "Низкий заряд аккумулятора - подключите зарядное устройство"
            -16 -> "Печать не закончена"
            else -> "Неизвестная ошибка принтера. Код: $status"
        }
    }

    /**
     * Takes the printer from the DAL. Any exception from getDal is logged and reported, and device
     * stays unassigned.
     */
    override fun connect(): String? {
        val dal: IDAL
        try {
            dal = NeptuneLiteUser.getInstance().getDal(TitanApplication.instance.applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "connectPrinter exception")
            e.printStackTrace()
            return "Ошибка подключения к принтеру"
        }
        device = dal.printer
        return null
    }

    /**
     * Only PrinterDevException is caught, and it leads to the fixed initialisation message instead
     * of null. pageWidth is not used.
     */
    override fun prepare(pageWidth: Int): String? {
        heigh = 0
        try {
            device.init()
            device.setGray(3)
            return null
        } catch (e: PrinterDevException) {
            Log.e(TAG, "prepare exception")
            e.printStackTrace()
        }
        return "Ошибка инициализации принтера"
    }

    private fun printPage(): String? {
        // A nonzero status returns its message before start is called.
        if (device.status != 0)
            return parseStatus(device.status)

        // start prints everything queued since the last prepare and returns its status. The following
        // prepare resets the height counter, and its result is ignored.
        val status = device.start()
        prepare(0)

        return parseStatus(status)
    }

    override fun print(data: List<Bitmap>): String? {
        if (device.status != 0)
            return parseStatus(device.status)

        for (image in data) {
            try {
                // If printBitmap throws PrinterDevException, the method stops and returns the
                // message for the printer's current status.
                device.printBitmap(image)
                heigh += image.height
            } catch (e: PrinterDevException) {
                Log.e(TAG, "print exception")
                e.printStackTrace()
                return parseStatus(device.status)
            }
            // Печатаем частями высотой не более 10000 точек
            if (heigh > 10000) {
                val respons = printPage()
                if (respons != null)
                    return respons
                // printPage has already called prepare, so this call initialises the printer again
                // and leaves the counter at 0.
                prepare(0)
            }
        }

        // Feeds 60 steps after the last image and prints the final chunk. This also runs for an
        // empty list, so an empty print still starts a job.
        device.step(60)
        return printPage()
    }

    /**
     * Nothing is released, so this always reports success.
     */
    override fun disconnect(): String? {
        return null
    }
}
