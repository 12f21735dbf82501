/*
 * Drives a Bluetooth ESC printer through the shared connection manager in slot 0. connect rebuilds
 * or reuses that manager, opens its port on the thread pool and polls the view model's status
 * until connected or failed. prepare resets the command buffer, and print fills it with raster
 * images, flushing in chunks, then feeds and waits. disconnect closes the port asynchronously.
 * Each method returns null on success or a message to show the user.
 */
package by.calrimex.titan.PrintManager.printer.driver

import android.graphics.Bitmap
import android.util.Log

import by.calrimex.titan.PrintManager.ApplicationSettings
import by.calrimex.titan.PrintManager.TitanApplication
import by.calrimex.titan.PrintManager.printer.driver.baby280.DeviceConnFactoryManager
import by.calrimex.titan.PrintManager.printer.driver.baby280.ThreadPool

import com.printer.command.EscCommand

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BluetoothDevice  : IDriver {
    private var device= EscCommand()

    /**
     * Must run off the main thread: the launched coroutine runs on Main, so polling there would
     * keep it from ever running.
     */
    @Throws(InterruptedException::class)
    override fun connect(): String? {
        val mac = ApplicationSettings().bluetoothPrinterMac
        if(mac.isEmpty()) return "Bluetooth принтер не выбран. Документ не будет распечатан!"
        // Setting connecting first keeps the wait loop from ending at once on a connected or
        // failed status left by an earlier attempt.
        TitanApplication.instance.viewModel.bluetoothConnectionStatus = DeviceConnFactoryManager.CONN_STATE_CONNECTING
        CoroutineScope(Dispatchers.Main).launch {
            try {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.closePort(0)
                // Close the printer port of the current connection
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] == null) {
                    // Connect to the driver of the currently selected port
                    DeviceConnFactoryManager.Build()
                        .setId(0)
                        .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(mac)
                        .build()
                }
                // openPort runs on the pool rather than on Main, so the port is opened away from
                // the UI thread.
                ThreadPool.getInstantiation().addTask {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.openPort()
                }
            } catch (e: Exception) {
                // The wait below also treats this as failure, so an exception here ends that wait.
                TitanApplication.instance.viewModel.bluetoothConnectionStatus = DeviceConnFactoryManager.CONN_STATE_FAILED
                Log.e("bluetooth", "Не удалось подключиться к принтеру: "+e.message)
            }

        }
        // Wait until the connection either succeeds or fails
        while(TitanApplication.instance.viewModel.bluetoothConnectionStatus!= DeviceConnFactoryManager.CONN_STATE_CONNECTED
            && TitanApplication.instance.viewModel.bluetoothConnectionStatus != DeviceConnFactoryManager.CONN_STATE_FAILED)
            Thread.sleep(10)
        // The wait has no timeout. It ends only when the status becomes connected or failed.
        if(TitanApplication.instance.viewModel.bluetoothConnectionStatus == DeviceConnFactoryManager.CONN_STATE_FAILED)
            return("Не удалось подключиться к принтеру. Документ не будет распечатан!")
        return null
    }

    /**
     * pageWidth is ignored; print calls prepare(0) just to get a fresh, centred buffer after each
     * send.
     */
    override fun prepare(pageWidth: Int): String? {
        device = EscCommand()
        device.addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
        return null
    }

    @Throws(InterruptedException::class)
    override fun print(data: List<Bitmap>): String? {
        // Height counts the pixel rows not yet sent. Heights 6000 and 5000 reach 11000 on the
        // second image, so both are sent and the count starts over.
        var height = 0
        data.forEach {
            device.addRastBitImage(it, it.width, 0)
            height+=it.height
            if(height > 10000){
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.sendDataImmediately(device.command)
                height = 0
                prepare(0)
            }
        }
        // Zero means everything was already flushed or the list was empty; the delay is then 300
        // ms. Otherwise the rest is sent and the buffer is reset, so the feed goes out alone.
        if(height == 0) height = 100
        else {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.sendDataImmediately(device.command)
            prepare(0)
        }
        device.addPrintAndFeedLines(2)
        device.addUserCommand(byteArrayOf(0x1D, 0x72, 0x01))
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.sendDataImmediately(device.command)
        runBlocking {
            // Waits 3 ms per row of the last chunk only. For example, 4000 rows wait 12 s.
            delay((height * 3).toLong())
        }
        return null
    }

    override fun disconnect(): String? {
        // Returns before the port is closed; the close runs later on the pool, and any exception
        // is dropped.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] != null) {
                    ThreadPool.getInstantiation().addTask { DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0]?.closePort(0) }
                }
            } catch (e: Exception) {}
        }

        return null
    }
}
