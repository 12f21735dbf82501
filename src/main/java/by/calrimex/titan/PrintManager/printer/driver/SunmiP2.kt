/*
 * Prints bitmaps on a Sunmi P2 through the printer service bound by InnerPrinterManager. The
 * constructor binds the service and blocks the creating thread, polling every 10 ms, until
 * onConnected or onDisconnected fires or binding throws. After that, sunmiPrinterService is either
 * set or null. prepare and print report "not connected" while it is null, and connect and
 * disconnect do nothing. print clears the service buffer, enters buffered mode, sends each bitmap,
 * adds line feeds and then exits buffered mode.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap
import android.os.RemoteException
import android.util.Log

import by.calrimex.titan.PrintManager.TitanApplication

import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterException
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService

class SunmiP2 : IDriver {
    /**
     * Holds the bound service. It is null until onConnected runs, after onDisconnected, or if
     * binding threw.
     */
    var sunmiPrinterService: SunmiPrinterService? = null

    init {
        Log.d("SunmiP2", "init")
        // Cleared by whichever runs first: one of the two callbacks or the catch. The loop below
        // waits on it.
        var isBusy = true
        try {
            InnerPrinterManager.getInstance()
                .bindService(TitanApplication.instance.applicationContext, object : InnerPrinterCallback() {
                    override fun onConnected(service: SunmiPrinterService) {
                        Log.d("SunmiP2", "onConnected: $service")
                        sunmiPrinterService = service
                        isBusy = false
                    }

                    override fun onDisconnected() {
                        Log.d("SunmiP2", "onDisconnected")
                        sunmiPrinterService = null
                        isBusy = false
                    }
                })
        } catch (e: InnerPrinterException) {
            e.printStackTrace()
            // Clearing the flag here ends the wait with the service still null.
            isBusy = false
        }
        // Ждём подключения к сервису принтера
        while (isBusy)
            Thread.sleep(10)
    }

    override fun connect(): String? {
        return null
    }

    override fun disconnect(): String? {
        return null
    }

    /**
     * pageWidth is ignored, and readiness depends only on whether the service is bound.
     */
    override fun prepare(pageWidth: Int): String? {
        return if (sunmiPrinterService == null)
            "Принтер не подключен"
        else
            null
    }

    override fun print(data: List<Bitmap>): String? {
        if (sunmiPrinterService == null)
            return "Принтер не подключен"

        // Clears the service buffer, then enters buffered mode so that the bitmaps and the line
        // wrap are collected until exitPrinterBuffer.
        sunmiPrinterService!!.clearBuffer()
        sunmiPrinterService!!.enterPrinterBuffer(true)
        // Only a RemoteException sets this. Results delivered to the callbacks below are only
        // logged and never change the return value.
        var result: String? = null
        for (image in data) {
            try {
                // A RemoteException for one bitmap records the message, but the loop still sends
                // the remaining bitmaps.
                sunmiPrinterService!!.printBitmap(image, object : InnerResultCallback() {
                    override fun onRunResult(isSuccess: Boolean) {
                        Log.d("SunmiP2", "onRunResult: $isSuccess")
                    }

                    override fun onReturnString(result: String) {
                        Log.d("SunmiP2", "onReturnString: $result")
                    }

                    override fun onRaiseException(code: Int, msg: String) {
                        Log.d("SunmiP2", "onRaiseException: $code, $msg")
                    }

                    override fun onPrintResult(code: Int, msg: String) {
                        Log.d("SunmiP2", "onPrintResult: $code, $msg")
                    }
                })
            } catch (e: RemoteException) {
                e.printStackTrace()
                result = "Внутренняя ошибка принтера"
            }
        }

        try {
            // Feeds 4 lines after the images, then leaves buffered mode. This runs even when a
            // bitmap failed, and a RemoteException here sets the same message.
            sunmiPrinterService!!.lineWrap(4, null);
            sunmiPrinterService!!.exitPrinterBuffer(true)
        } catch (e: RemoteException) {
            e.printStackTrace()
            result = "Внутренняя ошибка принтера"
        }

        return result
    }
}
