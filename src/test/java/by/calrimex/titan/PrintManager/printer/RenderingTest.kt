/*
 * Each test renders a document on a SUNMI P2 model and inspects the bitmaps in
 * `SunmiPrinterService.jobs`, one bitmap per printed line. `render` sets the tape width, clears
 * earlier jobs, sends the lines and expects exactly one job back. `ink` reduces each bitmap to the
 * span of columns that hold dark pixels, so the assertions check where text sits and how far it
 * reaches rather than exact pixels. The tests cover width-only lines, wrapping, alignment marks,
 * separators and QR sizes.
 */
package by.calrimex.titan.PrintManager.printer

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import by.calrimex.titan.PrintManager.ApplicationSettings
import by.calrimex.titan.PrintManager.Stands
import by.calrimex.titan.PrintManager.Terminal
import com.sunmi.peripheral.printer.SunmiPrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** How the worker renders a document's lines, seen in the bitmaps a built-in printer receives. */
@RunWith(AndroidJUnit4::class)
class RenderingTest {
    /**
     * The SUNMI P2 model routes documents to `SunmiPrinterService`, whose jobs `render` reads.
     */
    @Before fun boot() {
        Terminal.model("SUNMI P2")
        Terminal.boot()
        Stands.install()
    }

    private fun render(width: TapeWidth, vararg lines: String): List<Bitmap> {
        ApplicationSettings().tapeWidth = width
        // Both logs are cleared so that `single()` sees only this document's job.
        SunmiPrinterService.jobs.clear()
        Terminal.printed.clear()
        assertTrue(Terminal.sendDocument(lines.toList()))
        // `single()` throws unless the send produced exactly one job.
        return SunmiPrinterService.jobs.single()
    }

    /** The columns that hold dark dots, or null for a blank line. */
    private fun ink(bitmap: Bitmap): IntRange? {
        // A column counts as inked if any pixel in it has a red channel below 128.
        val columns = (0 until bitmap.width).filter { x -> (0 until bitmap.height).any { y -> Color.red(bitmap.getPixel(x, y)) < 128 } }
        // Gaps inside the span are not reported, so only the first and last inked columns can be
        // asserted.
        return if (columns.isEmpty()) null else columns.first()..columns.last()
    }

    @Test
    fun tapeWidthChoosesTheLinesAndWrapsThem() {
        // At 57 mm the {{WT}} line is dropped and {{NT}} is kept, which leaves five lines: "57",
        // the two pieces of the 40 x's, and the two wrapped word lines.
        val narrow = render(TapeWidth.WIDTH_57, "{{NT}}57", "{{WT}}80", "x".repeat(40), "aaaaaaaaaa bbbbbbbbbb cccccccccc")
        assertEquals(listOf(384), narrow.map { it.width }.distinct())
        assertEquals(List(5) { 36 }, narrow.map { it.height })
        // 40 characters are cut into 27 and 13; three 10-letter words wrap after the second.
        val lengths = narrow.drop(1).map { ink(it)!!.last }
        // Twenty-seven x's reach past column 360. The 21 characters "aaaaaaaaaa bbbbbbbbbb" land
        // in 250..330.
        assertTrue(lengths.toString(), lengths[0] > 360 && lengths[1] < 200 && lengths[2] in 250..330 && lengths[3] < 160)

        val wide = render(TapeWidth.WIDTH_80, "{{NT}}57", "{{WT}}80", "x".repeat(40), "aaaaaaaaaa bbbbbbbbbb cccccccccc")
        assertEquals(List(3) { 576 }, wide.map { it.width })
        // At 576 dots all 40 x's fit on one line that ends past 560. The 32-character word line
        // ends at 440..500 without wrapping.
        assertTrue(ink(wide[1])!!.last > 560 && ink(wide[2])!!.last in 440..500)
    }

    @Test
    fun centredLeftAndRightTextTakeTheirPlaces() {
        val lines = render(TapeWidth.WIDTH_57, "{{C}}ab", "ab{{R}}cd", "{{R}}cd", "left side of it{{R}}right side here", "a{{R}}b{{R}}c")
        assertEquals(5, lines.size)
        // Two characters centred on 384 dots start near 192 minus half their width.
        assertTrue(ink(lines[0])!!.first in 150..200)
        assertTrue(ink(lines[1])!!.first < 10 && ink(lines[1])!!.last > 340)
        assertTrue(ink(lines[2])!!.first > 300)
        // Too long for one line: the left part, then the right part flush right.
        assertTrue(ink(lines[3])!!.first < 10 && ink(lines[3])!!.last < 250)
        // The long line takes two bitmaps. Its right part, "right side here" at about 14 dots a
        // character, ends flush right and starts near 170. So the size of five leaves no bitmap
        // for the input with two {{R}} marks.
        assertTrue(ink(lines[4])!!.first in 150..200 && ink(lines[4])!!.last > 340)
    }

    @Test
    fun separatorsFillTheLine() {
        val lines = render(TapeWidth.WIDTH_80, "{{S}}-", "{{S}}=.", "{{S}}")
        assertTrue(ink(lines[0])!!.first < 10 && ink(lines[0])!!.last > 560)
        assertTrue(ink(lines[1])!!.last > 560)
        // A bare {{S}} has no character to repeat and gives a blank line.
        assertEquals(null, ink(lines[2]))
    }

    @Test
    fun qrCodesMustFitTheTape() {
        val lines = render(TapeWidth.WIDTH_57, "{{QR0}}x", "{{QR385}}x", "{{QR}}x", "{{QR10}}", "{{QR10}}  ", "{{QRab}}x", "{{QR384}}x", "{{QR50}}y")
        // Only {{QR384}}x and {{QR50}}y produce bitmaps. Eight extra rows make 392 and 58. Size 0,
        // 385 (wider than the tape), a missing or non-numeric size, and empty or blank data all
        // give none.
        assertEquals(listOf(392, 58), lines.map { it.height })
        val code = ink(lines[1])!!
        // For the 50-dot code centred in 384 dots, the left margin (first) and right margin (383 -
        // last) are both about 167.
        assertTrue(code.toString(), code.first > 160 && Math.abs(code.first - (383 - code.last)) <= 2)
    }
}
