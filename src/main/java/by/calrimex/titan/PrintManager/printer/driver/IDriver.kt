package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap
import android.os.RemoteException

import com.pax.dal.exceptions.PrinterDevException

/**
 * Each method returns null on success or an error message. connect and disconnect do nothing by
 * default.
 */
interface IDriver {
    @Throws(InterruptedException::class)
    fun prepare(pageWidth: Int) : String? //Prepare for printing
    @Throws(RemoteException::class, PrinterDevException::class, InterruptedException::class)
    fun print( data:List<Bitmap>) : String? //Print bitmap array
    @Throws(InterruptedException::class)
    fun connect() : String? { return null } // Connect printer (if required)
    fun disconnect() : String? { return null } // Disconnect from the printer (if required)
}
