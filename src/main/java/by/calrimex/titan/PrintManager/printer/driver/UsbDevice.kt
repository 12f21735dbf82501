package by.calrimex.titan.PrintManager.printer.driver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

import by.calrimex.titan.PrintManager.ApplicationSettings
import by.calrimex.titan.PrintManager.TitanApplication
import by.calrimex.titan.PrintManager.printer.driver.esc.Command

/**
 * Drives a USB printer through the Android USB host API with ESC/POS byte commands. connect finds
 * the device and opens it. prepare resets the printer. print turns each bitmap into one-dot-high
 * raster commands and then cuts the paper. disconnect releases the interface and closes the
 * connection.
 */
class UsbDevice : IDriver {
    private var device: android.hardware.usb.UsbDevice? = null
    private var usbIf: UsbInterface? = null
    private var ep: UsbEndpoint? = null
    private var conn: UsbDeviceConnection? = null
    /**
     * Target print width in dots. prepare replaces it, and prepareData rounds it up to a multiple
     * of 8.
     */
    private var paperWidth: Int = 384
    private var totalHeight = 0
    private val usbManager: UsbManager = (TitanApplication.instance.applicationContext.getSystemService(Context
            .USB_SERVICE)) as UsbManager
    /**
     * Each table is indexed by a pixel value of 0 or 1 and yields 0 or that pixel's bit value.
     * eachLinePixToCmd sums them to pack 8 pixels into one byte, and the lowest bit uses the pixel
     * value directly.
     */
    private val bit7Weights = intArrayOf(0, 0x80)
    private val bit6Weights = intArrayOf(0, 0x40)
    private val bit5Weights = intArrayOf(0, 0x20)
    private val bit4Weights = intArrayOf(0, 0x10)
    private val bit3Weights = intArrayOf(0, 0x08)
    private val bit2Weights = intArrayOf(0, 0x04)
    private val bit1Weights = intArrayOf(0, 0x02)

    /**
     * Sends directly when the endpoint, interface and connection are all cached. Otherwise it
     * takes interface 0 of the device, picks an outgoing bulk endpoint, claims the interface with
     * force and then sends. If connect has not opened a connection, the bytes are dropped without
     * error, so connect must run before prepare and print.
     */
    private fun sendBytes(bits: ByteArray?) {
        if (bits != null) {
            if (ep != null && usbIf != null && conn != null) {
                conn!!.bulkTransfer(ep, bits, bits.size, 0)
            }
            else {
                // getDevice()!! throws NullPointerException when no matching printer is attached.
                if (getDevice()!!.interfaceCount == 0) return
                usbIf = getDevice()!!.getInterface(0)
                if (usbIf!!.endpointCount == 0) return
                var i = 0
                // Scans every endpoint, so when several are bulk and not IN, the last one is kept.
                while (i < usbIf!!.endpointCount) {
                    if (usbIf!!.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_BULK)
                        if (usbIf!!.getEndpoint(i).direction != UsbConstants.USB_DIR_IN)
                            ep = usbIf?.getEndpoint(i)
                    i++
                }

                if (conn != null && conn!!.claimInterface(usbIf, true))
                    conn!!.bulkTransfer(ep, bits, bits.size, 0)
            }
        }
    }

    /**
     * ESC 3 n sets the line spacing to n dots. prepare passes 0 so that consecutive one-dot raster
     * rows print without gaps.
     */
    private fun setLineSpace(lineSpace: Int) {
        val cmdesc = Command.ESC_Three
        cmdesc.set(2, lineSpace.toByte())
        sendBytes(cmdesc)
    }

    /**
     * Sent once per document, after the trailing blank row in print.
     */
    private fun cutPaper() {
        val cmByteArray = Command.GS_V_m_n
        cmByteArray.set(3, 20.toByte())
        sendBytes(cmByteArray)
    }

    /**
     * ESC a with value 1 selects center justification, which affects how a raster row narrower
     * than the print area is placed.
     */
    private fun centerAlignment() {
        val cmdesc = Command.ESC_Align
        cmdesc.set(2, 1.toByte())
        sendBytes(cmdesc)
    }

    /**
     * Walks every attached device, each of its configurations and each interface. A device
     * qualifies when any interface has the printer class and its product and vendor ids match the
     * settings. Because the loop does not stop, the last qualifying device wins. The result is
     * stored in the device field and also returned.
     */
    private fun searchDevice(): android.hardware.usb.UsbDevice? {
        val settings = ApplicationSettings()
        val deviceList = usbManager.deviceList
        val iter = deviceList.values.iterator()

        // Сбрасываем прежнее устройство: если подходящего нет, результатом будет null
        this.device = null

        while (iter.hasNext()) {
            val device = iter.next()

            var usbInterface: UsbInterface

            if (device.configurationCount != 0) {
                var j = 0
                while (j < device.configurationCount) {
                    val configuration = device.getConfiguration(j)

                    var i = 0
                    while (i < configuration.interfaceCount) {
                        usbInterface = configuration.getInterface(i)
                        if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                            if (device.productId == settings.usbPrinterProductId && device.vendorId == settings.usbPrinterVendorId) {
                                this.device = device
                            }
                        }
                        ++i
                    }
                    ++j
                }
            }
        }

        return this.device
    }

    /**
     * Reuses the cached device unless the ids in the current settings no longer match it. When no
     * printer matches, every call rescans the bus.
     */
    private fun getDevice(): android.hardware.usb.UsbDevice? {
        val settings = ApplicationSettings()
        if (device == null || device!!.productId != settings.usbPrinterProductId || device!!.vendorId != settings.usbPrinterVendorId) {
            device = searchDevice()
        }

        return device
    }

    /**
     * Returns null on success, an error message when no printer is found, or the marker
     * REQUEST_USB_PERMISSION after asking the system for access. The system answers through a
     * broadcast with the given action. The connection is opened only once and then reused. If
     * openDevice returns null, conn stays null and later sends do nothing.
     */
    override fun connect(): String? {
        if (getDevice() == null) {
            return "Принтер не найден. Документ не будет распечатан!"
        } else if (!usbManager.hasPermission(getDevice())) {
            val mPermissionIntent = PendingIntent.getBroadcast(TitanApplication.instance.applicationContext, 0, Intent("by.calrimex.titan.PrintManager.USB_PERMISSION"), 0)
            usbManager.requestPermission(getDevice(), mPermissionIntent)
            return "REQUEST_USB_PERMISSION"
        }

        if (conn == null) {
            conn = usbManager.openDevice(getDevice())
        }

        return null
    }

    /**
     * Releases the claimed interface before closing the connection. It always returns null, and it
     * does nothing when there is no open connection.
     */
    override fun disconnect(): String? {
        if (conn != null) {
            conn!!.releaseInterface(usbIf)
            conn!!.close()
            conn = null
            // The next connection claims the interface again before its first transfer.
            usbIf = null
        }

        return null
    }

    /**
     * ESC_Init is sent first, so the line spacing and alignment settings that follow are applied
     * to a freshly reset printer.
     */
    override fun prepare(pageWidth: Int): String? {
        totalHeight = 0
        paperWidth = pageWidth

        sendBytes(Command.ESC_Init)
        setLineSpace(0)
        centerAlignment()

        return null
    }

    /**
     * Each bitmap is converted and sent as its own block of raster rows.
     */
    override fun print(data: List<Bitmap>): String? {

        for (bmp in data)
            sendBytes(prepareData(bmp))

        // Допечатываем пустую строку в конце документа
        val dummyBmp = Bitmap.createBitmap(paperWidth, 1, Bitmap.Config.ARGB_8888)
        sendBytes(prepareData(dummyBmp))

        cutPaper()

        return null
    }

    /**
     * Example with paperWidth 380: correctedWidth is 384. A 400x123 bitmap gives a correctedHeight
     * of 123*384/400 = 118, rounded up to 120, and is resized to 384x120. A bitmap already 384
     * wide skips resizing, so its height is not rounded. That is harmless because each row is sent
     * as a separate command.
     */
    private fun prepareData(bitmap: Bitmap): ByteArray {
        // Получаем необходимую ширину изображения
        val correctedWidth = (paperWidth + 7) / 8 * 8
        // Integer division truncates the scaled height. A bitmap of zero width would throw
        // ArithmeticException here.
        val correctedHeight = bitmap.height * correctedWidth / bitmap.width
        // Получаем необходимую высоту
        val roundedHeight = (correctedHeight + 7) / 8 * 8
        var tobePrintBMP = bitmap

        // Подгоняем изображение под ширину бумаги, если необходимо
        if (bitmap.width != correctedWidth) {
            tobePrintBMP = resizeImage(bitmap, correctedWidth, roundedHeight)
        }

        // Переводим в градации серого
        tobePrintBMP = toGrayscale(tobePrintBMP)

        // Переводим в монохромный массив точек, затем в команды печати
        return eachLinePixToCmd(thresholdToBWPic(tobePrintBMP), correctedWidth)
    }

    /**
     * Преобразование полученного массива изображения в массив команд печати растра для принтера
     *
     * @param src ByteArray-массив, полученный при помощи функции thresholdToBWPic
     * @param w   Ширина изображения в точках, кратная 8
     * @return Массив команд для печати
     */
    private fun eachLinePixToCmd(src: ByteArray, w: Int): ByteArray {
        // Each image row becomes an 8-byte GS v 0 header followed by bx data bytes. With w = 384
        // and 200 rows, bx is 48, each row takes 56 bytes, and the total is 11200 bytes. k walks
        // src row by row, so src must hold exactly w values per row.
        val height = src.size / w
        val bx = w / 8
        val data = ByteArray((bx + 8) * height)
        var k = 0

        // Перебираем все строки изображения
        for (i in 0 until height) {
            val offset = (bx + 8) * i

            // GS v 0 — печать растрового изображения: режим, ширина в байтах и высота (младший байт, затем старший)
            data[offset + 0] = 0x1d.toByte()    // GS
            data[offset + 1] = 0x76.toByte()    // v
            data[offset + 2] = 0x30.toByte()    // 0
            data[offset + 3] = 0   // nOptionByte
            // Example: bx = 48 gives 48 and 0, and bx = 300 gives 44 and 1.
            data[offset + 4] = (bx % 256).toByte()  // nWidth
            data[offset + 5] = (bx / 256).toByte()
            data[offset + 6] = 1   // height
            data[offset + 7] = 0

            for (j in 0 until bx) {
                // Packs 8 pixels with the most significant bit first. Pixels 1,0,1,1,0,0,0,1 give
                // 0x80+0x20+0x10+0x01 = 0xB1. The values in src must be 0 or 1, since they index
                // the weight tables.
                data[offset + 8 + j] = ((bit7Weights[src[k].toInt()] + bit6Weights[src[k + 1].toInt()] +
                bit5Weights[src[k + 2].toInt()] + bit4Weights[src[k + 3].toInt()] +
                bit3Weights[src[k + 4].toInt()] + bit2Weights[src[k + 5].toInt()] + bit1Weights[src[k + 6].toInt()] +
                src[k + 7].toInt()).toByte())
                k += 8
            }
        }

        return data

    }

    /**
     * The two scale factors are independent, so the image is stretched exactly to newWidth by
     * newHeight. The final argument enables filtering while scaling.
     */
    private fun resizeImage(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * Преобразует bitmap в градации серого
     *
     * @param bmpOriginal Исходная bitmap
     * @return bitmap, переведенная в градация серого
     */
    private fun toGrayscale(bmpOriginal: Bitmap): Bitmap {
        // Zero saturation makes red, green and blue equal. The low byte that format_K_threshold
        // reads, blue, then carries the gray level.
        val height = bmpOriginal.height
        val width = bmpOriginal.width
        val bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmpGrayscale)
        val paint = Paint()
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        val f = ColorMatrixColorFilter(cm)
        paint.colorFilter = f
        c.drawBitmap(bmpOriginal, 0f, 0f, paint)

        return bmpGrayscale
    }

    /**
     * Преобразование изображения битмап в ByteArray по порогу средней яркости. Черный 1, белый 0
     *
     * @param orgBlt Исходная битмап
     * @return Двоичный массив пикселей изображения битмап, 1-черный 0-белый
     */
    private fun thresholdToBWPic(orgBlt: Bitmap): ByteArray {
        // getPixels with a stride equal to the width stores pixel (x, y) at y*width + x. That is
        // the same sequential order format_K_threshold and eachLinePixToCmd rely on.
        val orgpixels = IntArray(orgBlt.width * orgBlt.height)
        val despixels = ByteArray(orgBlt.width * orgBlt.height)

        orgBlt.getPixels(orgpixels, 0, orgBlt.width, 0, 0, orgBlt.width, orgBlt.height)

        format_K_threshold(orgpixels, orgBlt.width, orgBlt.height, despixels)

        return despixels
    }

    // Порог — средняя яркость по младшему байту цвета каждого пикселя
    private fun format_K_threshold(orgpixels: IntArray, xsize: Int, ysize: Int, despixels: ByteArray) {
        var graytotal = 0

        var i: Int
        var j: Int
        var gray: Int
        var k = 0

        i = 0
        while (i < ysize) {
            j = 0
            while (j < xsize) {
                gray = orgpixels[k] and 0xFF
                graytotal += gray
                ++k
                j++
            }
            i++
        }


        val grayave = graytotal / ysize / xsize
        k = 0

        i = 0
        while (i < ysize) {
            j = 0
            while (j < xsize) {
                gray = orgpixels[k] and 0xFF
                // Pixels at or above the average become 0 (white) and darker ones 1, so a uniform
                // image, like the blank last row, maps entirely to 0.
                if (gray >= grayave) {
                    despixels[k] = 0
                } else {
                    despixels[k] = 1
                }
                ++k
                j++
            }
            i++
        }
    }
}
