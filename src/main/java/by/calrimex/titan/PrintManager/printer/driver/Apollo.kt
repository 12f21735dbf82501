/*
 * Prints bitmaps on the device printer through android.device.PrinterManager. connect and
 * disconnect open and close the device, and prepare stores the page width and sets up a blank
 * page. print stacks bitmaps top to bottom on a page, prints it in chunks and then feeds paper.
 * Non-zero statuses are turned into Russian messages by parseStatus, and success gives null.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.device.PrinterManager
import android.graphics.Bitmap

class Apollo : IDriver {
    private val device = PrinterManager()

    companion object {
        private const val STATUS_OK: Int = 0
        private const val STATUS_OUT_OF_PAPER: Int = -1
        private const val STATUS_OVER_HEAT: Int = -2
        private const val STATUS_UNDER_VOLTAGE: Int = -3
        private const val STATUS_BUSY = -4
        private const val STATUS_ERR: Int = -256
        private const val STATUS_ERR_DRIVER: Int = -257
    }

    private fun parseStatus(status: Int): String? {
        return when (status) {
            STATUS_OK -> null
            STATUS_OUT_OF_PAPER -> "Закончилась бумага или открыта крышка принтера"
            STATUS_OVER_HEAT -> "Перегрев принтера"
            STATUS_UNDER_VOLTAGE -> "Низкий заряд аккумулятора - подключите зарядное устройство"
            STATUS_BUSY -> "Принтер занят другим процессом"
            STATUS_ERR -> "Принтер не отвечает"
            STATUS_ERR_DRIVER -> "Ошибка драйвера принтера или принтер неисправен"
            else -> "Неизвестная ошибка принтера. Код: $status"
        }
    }

    override fun connect(): String? {
        return parseStatus(device.open())

    }

    private var pageWidth: Int = 0
    private var pageHeight: Int = 0

    /**
     * Clears the page and sets it up with the stored width and a height of -1, then resets the
     * drawing offset so the next bitmap starts at the top.
     */
    private fun resetPage() {
        device.clearPage()
        device.setupPage(pageWidth, -1)
        device.setGrayLevel(4)
        device.setSpeedLevel(6)
        pageHeight = 0
    }

    override fun prepare(pageWidth: Int): String? {
        this.pageWidth = pageWidth
        resetPage()
        return null
    }

    override fun print(data: List<Bitmap>): String? {
        resetPage()
        data.forEach {
            // Each bitmap is drawn at x 50 and at the current running height.
            device.drawBitmap(it, 50, pageHeight)
            pageHeight += it.height
            // For example, with 4000-row bitmaps the height goes 4000, 8000, 12000, and only the
            // third exceeds 10000, so the page is printed and a fresh one is started.
            if (pageHeight > 10000) {
                val result = device.printPage(0)
                // Any non-OK result aborts the job, and parseStatus never returns null for it.
                if (result != STATUS_OK) return parseStatus(result)
                resetPage()
            }
        }
        // An empty list skips printing but still feeds paper.
        if (pageHeight > 0) {
            val result = device.printPage(0)
            if (result != STATUS_OK) return parseStatus(result)
        }
        device.paperFeed(100)
        return null
    }

    override fun disconnect(): String? {
        return parseStatus(device.close())
    }
}
