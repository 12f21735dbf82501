/*
 * Runs as a WorkManager worker that turns a tagged text document into one bitmap per printed line
 * and hands them to a printer driver. doWork calls initialize first, which chooses the driver and
 * the pixel and character widths from the settings and prepares the font. Only then does print
 * connect the driver, render each line and pass the collected bitmaps on. All rendering methods
 * share paperWidth, strMaxLength, currentFont and data, so they depend on initialize having run.
 * Any error message ends the job as a failure carrying it under the "error" key.
 */
package by.calrimex.titan.PrintManager.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import by.calrimex.titan.PrintManager.ApplicationSettings
import by.calrimex.titan.PrintManager.TitanApplication
import by.calrimex.titan.PrintManager.printer.driver.Aisino
import by.calrimex.titan.PrintManager.printer.driver.Apollo
import by.calrimex.titan.PrintManager.printer.driver.BluetoothDevice
import by.calrimex.titan.PrintManager.printer.driver.FeitianF100
import by.calrimex.titan.PrintManager.printer.driver.IDriver
import by.calrimex.titan.PrintManager.printer.driver.DorvoVan
import by.calrimex.titan.PrintManager.printer.driver.Pax
import by.calrimex.titan.PrintManager.printer.driver.SunmiP2
import by.calrimex.titan.PrintManager.printer.driver.UsbDevice
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import net.glxn.qrgen.android.QRCode

class Printer(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {
    /**
     * Assigned only in initialize; when initialize returns an error it stays unset, but doWork
     * then stops before print reads it.
     */
    private lateinit var driver: IDriver
    private var paperWidth: Int = 0
    /**
     * Characters per printed line; all wrapping and padding is measured against it.
     */
    private var strMaxLength: Int = 0
    private var currentFont: String = ""
    /**
     * Filled by printString and printQRCode and handed to the driver in one call.
     */
    private val data: MutableList<Bitmap> = mutableListOf()

    /**
     * Copies the bundled font asset to the app's external files directory on first use and returns
     * that file's path; later calls find the file and skip the copy.
     */
    private fun getDefaultFont(): String {
        val fileName = "consolamono.ttf"
        var inputStream: InputStream? = null
        val file = File(TitanApplication.instance.applicationContext.getExternalFilesDir(null), fileName)
        val path = file.absolutePath

        try {
            if (!file.exists()) {

                TitanApplication.instance.applicationContext.resources?.assets?.open(fileName)?.let {
                    inputStream = it
                }

                val outputStream = FileOutputStream(file)
                val buffer = ByteArray(inputStream!!.available())
                var bytesRead = inputStream!!.read(buffer)

                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead)
                    bytesRead = inputStream!!.read(buffer)
                }

                inputStream!!.close()
                outputStream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A partial copy would be taken for the font on every later run.
            file.delete()
        }

        return path
    }

    private fun initialize(): String? {
        // A 57 mm tape gives 384 px and 27 characters per line; any other width gives 576 px and
        // 40.
        paperWidth = if (ApplicationSettings().tapeWidth == TapeWidth.WIDTH_57) {
            384
        } else {
            576
        }
        strMaxLength = if (ApplicationSettings().tapeWidth == TapeWidth.WIDTH_57) {
            27
        } else {
            40
        }

        driver = when (ApplicationSettings().connectionType) {
            ConnectionType.INTERNAL -> {
                val deviceId = Build.MANUFACTURER + " " + Build.MODEL
                Log.d("DeviceID", deviceId)

                when {
                    deviceId.contains("UBX i9100") || deviceId.contains("Urovo i9100") -> Apollo()
                    deviceId.contains("XGD N5") || deviceId.contains("sprd N86") -> DorvoVan()
                    deviceId.contains("PAX A930RTX") || deviceId.contains("PAX A930") || deviceId.contains("PAX A8500") -> Pax()
                    deviceId.contains("Melmerio A90") -> Aisino()
                    deviceId.contains("FEITIAN F100") || deviceId.contains("QUALCOMM F20") -> FeitianF100()
                    deviceId.contains("SUNMI P2") -> SunmiP2()
                    else -> return "Встроенный принтер данного устройства не поддерживается. Документ не будет распечатан!"
                }
            }
            ConnectionType.USB -> UsbDevice()
            ConnectionType.BLUETOOTH -> BluetoothDevice()
        }
        // The font is resolved only after a driver is chosen, so an unsupported device returns
        // before touching the file.
        currentFont = getDefaultFont()

        return null
    }

    private fun printString(text: String) {
        val paint = Paint(Paint.LINEAR_TEXT_FLAG)
        paint.also {
            it.color = Color.BLACK
            it.typeface = Typeface.createFromFile(currentFont)
            it.textAlign = Paint.Align.LEFT
            it.textSize = 24f
        }

        // Line height is text size plus 12, so 36 px at 24 px text; drawing at the negative ascent
        // puts the tallest glyphs at the top edge.
        val image = Bitmap.createBitmap(paperWidth, (paint.textSize + 12).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        val paintBackground = Paint().also {
            it.color = Color.WHITE
        }
        canvas.drawPaint(paintBackground)
        canvas.drawText(text, 0f, -paint.ascent(), paint)

        data.add(image)
    }

    /**
     * Expects a line of the form {{QR<size>}}<content>; for "{{QR200}}abc" the size is 200 and the
     * content "abc". Malformed lines, a size outside 1..paperWidth or blank content print nothing.
     */
    private fun printQRCode(text: String) {
        if (text.length == 4) return
        val str = text.substring(4)
        val idx = str.indexOf("}}")
        if (idx == -1) return

        if (str.length == 2 || str.length == idx + 2) return
        val size: Int = str.substring(0, idx).toIntOrNull() ?: return
        if (size <= 0 || size > paperWidth) return

        val content = str.substring(idx + 2)
        if (content.isEmpty() || content.isBlank()) return

        val qr = Bitmap.createScaledBitmap(QRCode.from(content).bitmap(), size, size,false)
        // The scaled code is centred horizontally with a 4 px margin above and below, so at size
        // 200 the bitmap is 208 px tall.
        val image = Bitmap.createBitmap(paperWidth, qr.height + 8, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        val paintBackground = Paint().also {
            it.color = Color.WHITE
        }
        canvas.drawPaint(paintBackground)
        canvas.drawBitmap(qr, (paperWidth - qr.width) / 2f, 4f, null)

        data.add(image)
    }

    /**
     * Steps run in order: connect, prepare, render, print, disconnect. The first error message
     * ends the run and is returned; after a failed prepare or print the driver is disconnected.
     */
    private fun print(doc: List<String>): String? {
        driver.connect()?.let {
            Log.e("Printer", "connect: $it")
            return it
        }
        driver.prepare(paperWidth)?.let {
            Log.e("Printer", "prepare: $it")
            driver.disconnect()
            return it
        }

        // data is a field, so it is emptied before rendering to keep bitmaps from an earlier run
        // out of this job.
        data.clear()
        doc.forEach strings@{
            // {{NT}} lines print only on 57 mm tape and {{WT}} lines only on 80 mm; the tags are
            // removed before layout.
            if (it.contains("{{NT}}") && ApplicationSettings().tapeWidth == TapeWidth.WIDTH_80) return@strings
            if (it.contains("{{WT}}") && ApplicationSettings().tapeWidth == TapeWidth.WIDTH_57) return@strings

            // replace simple tags
            val line = it.replace("{{NT}}", "").replace("{{WT}}", "")
            when {
                line.isEmpty() -> {}
                // {{C}} text is passed without its five-character tag, while a separator line
                // keeps its tag for printSeparator to strip.
                line.startsWith("{{QR") -> printQRCode(line)
                line.startsWith("{{C}}") -> printCentralText(line.substring(5))
                line.startsWith("{{S}}") -> printSeparator(line)
                else -> printText(line)
            }
        }

        driver.print(data)?.let {
            Log.e("Printer", "print: $it")
            driver.disconnect()
            return it
        }
        driver.disconnect()?.let {
            Log.e("Printer", "disconnect: $it")
            return it
        }
        return null
    }

    /**
     * Word-wraps one line to strMaxLength and pads each short output line by wrapping it in
     * lString on the left and rString on the right until it is full, then trims it. At 27 columns,
     * "TOTAL" with a space on both sides grows by two per pass to 27 characters, 11 spaces each
     * side; with only a left space it becomes 22 spaces then "TOTAL". Empty pads leave lines
     * unchanged.
     */
    private fun printLine(line: String, lString: String, rString: String) {
        var str = ""
        line.split(" ").forEach {
            when {
                // A word within two characters of the limit flushes the pending line and is cut
                // into strMaxLength chunks; full chunks print at once and the remainder starts the
                // next line.
                it.length >= strMaxLength - 2 -> {
                    if (str.isNotEmpty()) printString(str)
                    str = ""
                    it.chunked(strMaxLength).forEach { substr ->
                        if (substr.length == strMaxLength) printString(substr) else str = substr
                    }
                }
                "$str $it".length > strMaxLength -> {
                    if (str.length < strMaxLength && lString.length + rString.length > 0) {
                        while (str.length < strMaxLength) str = "$lString$str$rString"
                        if (str.length > strMaxLength) str = str.substring(0, strMaxLength)
                    }
                    printString(str)
                    str = it
                }
                else -> str += if (str.isEmpty()) it else " $it"
            }
        }

        if (str.isNotEmpty()) {
            if (str.length < strMaxLength && lString.length + rString.length > 0) {
                while (str.length < strMaxLength) str = "$lString$str$rString"
                if (str.length > strMaxLength) str = str.substring(0, strMaxLength)
            }
            printString(str)
        }
    }

    private fun printCentralText(str: String) {
        str.split("\n").forEach { printLine(it, " ", " ") }
    }

    /**
     * A single {{R}} splits the line into a left and a right part, printed on one line with spaces
     * between, or on two lines when they do not fit with one space. For "Total{{R}}12.50" at 27
     * columns, "Total " is padded to 22 characters so "12.50" ends exactly at column 27.
     */
    private fun printText(str: String) {
        val lines = str.split("{{R}}")
        if (lines.size == 1) {
            if (str.contains("{{R}}")) printRightText(lines[0]) else printLeftText(lines[0])
        } else if (lines.size == 2) {
            if ((lines[0] + " " + lines[1]).length > strMaxLength) {
                printLeftText(lines[0])
                printRightText(lines[1])
            } else {
                var line = lines[0] + " "
                while (line.length + lines[1].length < strMaxLength) line += " "
                line += lines[1]
                printString(line)
            }
        }
    }

    private fun printLeftText(str: String) {
        str.split("\n").forEach { printLine(it, "", "") }
    }

    private fun printRightText(str: String) {
        str.split("\n").forEach { printLine(it, " ", "") }
    }

    /**
     * Repeats the pattern after the {{S}} tag until it reaches strMaxLength, then cuts it;
     * "{{S}}-=" at 27 columns gives 28 characters trimmed to 27.
     */
    private fun printSeparator(str: String) {
        var line = str.substring(5)
        // an empty pattern can never fill the line
        while (str.length > 5 && line.length < strMaxLength) line += str.substring(5)
        if (line.length > strMaxLength) line = line.substring(0, strMaxLength)
        printString(line)
    }

    override fun doWork(): Result {
        initialize()?.let { return Result.failure(Data.Builder().putString("error", it).build()) }

        // A "file" entry names a file under the temporary directory whose text is split into lines
        // at {{CR}}; without it the "document" string array is used, and with neither the job
        // fails.
        val path = inputData.getString("file")
        val doc = if (path.isNullOrEmpty()) {
            inputData.getStringArray("document")?.asList()
                ?: return Result.failure(Data.Builder().putString("error", "Отсутствуют данные для печати").build())
        } else {
            File(TitanApplication.tmpFilePath, path).bufferedReader().use { it.readText() }.split("{{CR}}")
        }

        print(doc)?.let { return Result.failure(Data.Builder().putString("error", it).build()) }
        return Result.success()
    }
}
