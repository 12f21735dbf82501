/*
 * Holds the print screen's UI state and printer selection as a ViewModel and exposes each dialog
 * and setting through a private MutableLiveData paired with a read-only LiveData. Setters write
 * both the LiveData and the ApplicationSettings object, so the UI and the stored choice change
 * together. A print puts the document lines into a WorkManager request for the Printer worker and
 * observes its WorkInfo with the current activity as lifecycle owner, then turns the result into
 * dialogs, a PRINTED broadcast or finishing the activity. Bluetooth printers come from the
 * adapter's bonded devices, and USB printers come from attached devices that expose a
 * printer-class interface.
 */
package by.calrimex.titan.PrintManager

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.Printer
import by.calrimex.titan.PrintManager.printer.TapeWidth
import by.calrimex.titan.PrintManager.printer.driver.baby280.DeviceConnFactoryManager
import java.io.File
import java.io.FileOutputStream

class ApplicationViewModel : ViewModel() {
    /**
     * Read once, when the ViewModel is built, to seed the initial LiveData values below.
     */
    private val settings = ApplicationSettings()

    private val _tapeWidth = MutableLiveData(settings.tapeWidth)
    val tapeWidth: LiveData<TapeWidth> = _tapeWidth
    fun onTapeWidthChanged(newTapeWidth: TapeWidth) {
        this._tapeWidth.value = newTapeWidth
        this.settings.tapeWidth = newTapeWidth
    }

    private val _connectionType = MutableLiveData(settings.connectionType)
    val connectionType: LiveData<ConnectionType> = _connectionType
    fun onConnectionTypeChanged(newConnectionType: ConnectionType) {
        // Re-selecting the current type is ignored, so picking USB again does not repeat the
        // device scan.
        if (this.settings.connectionType == newConnectionType) return

        this._connectionType.value = newConnectionType

        // Switching to USB scans straight away, which may auto-select a single printer or open the
        // chooser before the type is written to settings.
        if (newConnectionType == ConnectionType.USB) {
            this.searchUsbDevices()
        }

        this.settings.connectionType = newConnectionType
    }

    private val _showDocumentDialog = MutableLiveData(false)
    val showDocumentDialog: LiveData<Boolean> = _showDocumentDialog
    fun showDocumentDialog() {
        this._showDocumentDialog.value = true
    }
    fun hideDocumentDialog() {
        this._showDocumentDialog.value = false
    }

    private val _showLoadingDialog = MutableLiveData(false)
    val showLoadingDialog: LiveData<Boolean> = _showLoadingDialog
    fun showLoadingDialog() {
        this._showLoadingDialog.value = true
    }
    fun hideLoadingDialog() {
        this._showLoadingDialog.value = false
    }

    private val _showQuestionDialog = MutableLiveData(false)
    val showQuestionDialog: LiveData<Boolean> = _showQuestionDialog
    var question = ""
    fun showQuestionDialog(text: String) {
        this.question = text
        this._showQuestionDialog.value = true
    }
    fun hideQuestionDialog() {
        this._showQuestionDialog.value = false
    }

    private val _showMessageDialog = MutableLiveData(false)
    val showMessageDialog: LiveData<Boolean> = _showMessageDialog
    var message = ""
    fun showMessageDialog(text: String) {
        this.message = text
        this._showMessageDialog.value = true
    }
    fun hideMessageDialog() {
        this._showMessageDialog.value = false
    }

    private val _hideControls = MutableLiveData(false)
    val hideControls: LiveData<Boolean> = _hideControls
    fun hideControls() {
        this._hideControls.value = true
    }
    fun showControls() {
        this._hideControls.value = false
    }

    /**
     * Callbacks for the question dialog: OK always passes true and Cancel always passes false.
     */
    interface DialogHandlers {
        fun onOk(answer: Boolean)
        fun onCancel(answer: Boolean)
    }
    var dialogHandlers: DialogHandlers? = null
    /**
     * The handler runs before the dialog flag is cleared, so a handler that reopens the question
     * dialog has that reopening overwritten by the false set below.
     */
    fun onQuestionDialogOk() {
        dialogHandlers?.onOk(true)
        this._showQuestionDialog.value = false
    }
    fun onQuestionDialogCancel() {
        dialogHandlers?.onCancel(false)
        this._showQuestionDialog.value = false
    }

    var document = listOf<String>()
    /**
     * When set, printDocument only shows the document dialog and enqueues no work.
     */
    var printOnScreen = false
    /**
     * When set, a successful print broadcasts PRINTED and closes the task.
     */
    var printImmidiatly = false

    private fun showDocument() {
        this.showDocumentDialog()
    }
    /**
     * Closing the on-screen document reports it as printed (printed=true) to the broadcast
     * receiver and finishes the current activity.
     */
    fun hideDocument() {
        this.hideDocumentDialog()
        TitanApplication.instance.currentActivity.sendBroadcast(Intent("by.calrimex.titan.PrintManager.PRINTED").putExtra("printed", true))
        TitanApplication.instance.currentActivity.finish()
    }
    fun printDocument() {
        if (printOnScreen) {
            this.showDocument()
            return
        }

        showLoadingDialog()

        // The joined text is used both to measure size and as the file body. For example, lines
        // "A" and "B" give "A{{CR}}B", which is 8 characters, so they go inline as an array.
        val outString = this.document.joinToString("{{CR}}")
        val inputData: Data
        // Only short documents travel inside the work Data, whose serialized size WorkManager
        // limits. At 900 characters or more, the worker gets only the file name, and the file
        // holds the lines joined by {{CR}}.
        if (outString.length < 900) {
            inputData = workDataOf(
                "document" to document.toTypedArray()
            )
        } else {
            // Long documents are passed to the worker through a temporary file
            val outputStream = FileOutputStream(
                File(TitanApplication.tmpFilePath, "printData.dat")
            )
            // Each long print overwrites the same printData.dat in the temporary directory.
            outputStream.bufferedWriter().use { it.write(outString) }
            outputStream.close()
            inputData = workDataOf(
                "file" to "printData.dat"
            )
        }

        val printerRequest = OneTimeWorkRequestBuilder<Printer>()
            .addTag("printer")
            .setInputData(inputData)
            .build()

        WorkManager.getInstance(TitanApplication.instance.applicationContext).enqueue(printerRequest)

        val workInfoLiveData = WorkManager.getInstance(TitanApplication.instance.applicationContext).getWorkInfoByIdLiveData(printerRequest.id)
        val owner = TitanApplication.instance.currentActivity

        // A new observer is attached for each print, and its lifetime is tied to the activity
        // current at enqueue time.
        workInfoLiveData.observe(owner) { print ->
            if(print.state.isFinished) {
                if (print.state == WorkInfo.State.FAILED) {
                    val error = print.outputData.getString("error")
                    Log.e("Printer", "Error: " + error)
                    // A USB permission request is handled elsewhere, so no error dialog appears
                    // and the loading dialog stays visible.
                    if (settings.connectionType == ConnectionType.USB && error == "REQUEST_USB_PERMISSION") {
                        return@observe
                    }
                    // The error is shown as a question, so what OK does depends on the
                    // dialogHandlers installed at that moment.
                    showQuestionDialog("Ошибка печати: $error")
                    hideLoadingDialog()
                } else if (this.printImmidiatly) {
                    TitanApplication.instance.currentActivity.sendBroadcast(Intent("by.calrimex.titan.PrintManager.PRINTED").putExtra("printed", true))
                    hideLoadingDialog()
                    TitanApplication.instance.currentActivity.finishAndRemoveTask()
                } else {
                    hideLoadingDialog()
                }
            }
        }
    }

    fun printTest() {
        // A visible loading dialog means a print or search is in progress, so a second test print
        // is ignored.
        if (this._showLoadingDialog.value == true) {
            return
        }

        this.document = listOf(
            "{{C}}Печать тестового документа",
            "{{S}}-",
            "{{NT}}УНП{{R}}123456789",
            "{{NT}}РН СККО{{R}}123456789",
            "{{WT}}УНП 123456789{{R}}РН СККО 123456789",
            "",
            "Съешь еще этих сладких булочек да выпей чаю!",
            "1.000 x 2.53{{R}}2.53",
            "Скидка 10%{{R}}0.25",
            "{{R}}2.28",
            "{{S}}-",
            "{{C}}ООО \"Образец\"",
            "Техническая поддержка:{{R}}+375 (00) 000-00-00",
            "{{C}}https://vendor.example/",
            "{{QR200}}https://vendor.example/",
        )

        // Installed so that OK on a print-error question retries the same test document, while
        // Cancel just closes the question.
        dialogHandlers = object : DialogHandlers {
            override fun onOk(answer: Boolean) {
                hideQuestionDialog()
                printDocument()
            }

            override fun onCancel(answer: Boolean) {
                hideQuestionDialog()
            }

        }

        // printOnScreen is not reset here, so the test document is displayed rather than printed
        // if that flag is set.
        this.printDocument()
    }


    private val _showBluetoothDialog = MutableLiveData(false)
    val showBluetoothDialog: LiveData<Boolean> = _showBluetoothDialog
    fun showBluetoothDialog() {
        this._showBluetoothDialog.value = true
    }
    fun hideBluetoothDialog() {
        this._showBluetoothDialog.value = false
    }

    private val _bluetoothPrinterName = MutableLiveData(settings.bluetoothPrinterName)
    val bluetoothPrinterName: LiveData<String> = _bluetoothPrinterName
    /**
     * Starts as the disconnected state, and nothing in this class changes it.
     */
    var bluetoothConnectionStatus = DeviceConnFactoryManager.CONN_STATE_DISCONNECT
    /**
     * A null device means the chooser was dismissed, so only the dialog closes and the saved
     * printer stays unchanged.
     */
    fun onBluetoothPrinterChanged(bluetoothDevice: BluetoothDevice? = null) {
        this.hideBluetoothDialog()

        if (bluetoothDevice == null) {
            return
        }

        this._bluetoothPrinterName.value = bluetoothDevice.name
        this.settings.bluetoothPrinterName = bluetoothDevice.name
        this.settings.bluetoothPrinterMac = bluetoothDevice.address
    }

    /**
     * This is only assigned by searchBluetoothDevices. Reading it earlier throws, so the Bluetooth
     * dialog is opened only after it is set.
     */
    lateinit var pairedDevices: Set<BluetoothDevice>

    fun searchBluetoothDevices() {
        // On Android 12 and later, SCAN is requested first and the method returns. The user must
        // trigger the search again, and CONNECT is then checked the same way on the next call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                TitanApplication.instance.applicationContext,
                Manifest.permission.BLUETOOTH_SCAN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request the missing permission
            ActivityCompat.requestPermissions(
                TitanApplication.instance.currentActivity,
                arrayOf(Manifest.permission.BLUETOOTH_SCAN),
                1
            )
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(
                TitanApplication.instance.applicationContext,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request the missing permission
            ActivityCompat.requestPermissions(
                TitanApplication.instance.currentActivity,
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT),
                1
            )
            return
        }

        // Every exit path after this point hides the loading dialog before showing its result.
        this.showLoadingDialog()

        val bluetoothManager = TitanApplication.instance.applicationContext.getSystemService(BluetoothManager::class.java)
        val bluetoothAdapter = bluetoothManager.adapter

        if (bluetoothAdapter == null) {
            this.hideLoadingDialog()
            this.showMessageDialog("Bluetooth не поддерживается")
            return
        }

        if (bluetoothAdapter.isEnabled == false) {
            this.hideLoadingDialog()
            this.showMessageDialog("Включите Bluetooth")
            return
        }

        // Only devices already paired with the phone are offered, because no discovery scan is
        // started.
        pairedDevices = bluetoothAdapter.bondedDevices

        if (this.pairedDevices.isEmpty()) {
            this.hideLoadingDialog()
            this.showMessageDialog("Нет сопряженных устройств")
        } else {
            this.hideLoadingDialog()
            this.showBluetoothDialog()
        }
    }

    private val _showUsbDialog = MutableLiveData(false)
    val showUsbDialog: LiveData<Boolean> = _showUsbDialog
    fun showUsbDialog() {
        this._showUsbDialog.value = true
    }
    fun hideUsbDialog() {
        this._showUsbDialog.value = false
    }

    private val _usbPrinterName = MutableLiveData(settings.usbPrinterName)
    val usbPrinterName: LiveData<String> = _usbPrinterName

    /**
     * Refilled from scratch on each USB scan, and it is the list the USB chooser dialog reads.
     */
    val usbDeviceList: MutableList<UsbDevice> = ArrayList()

    private fun searchUsbDevices() {
        this.usbDeviceList.clear()

        val usbManager = TitanApplication.instance.applicationContext.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList = usbManager.getDeviceList()
        // A device counts as a printer if any interface in any of its configurations reports the
        // USB printer class, and devices with no configuration are skipped.
        deviceList.values.forEach{ d ->
            if (d.configurationCount == 0) {
                return@forEach
            }

            var isPrinter = false
            (0..<d.configurationCount).forEach { c ->
                val configuration = d.getConfiguration(c)
                (0..<configuration.interfaceCount).forEach { i ->
                    val usbInterface = configuration.getInterface(i)

                    if (usbInterface.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                        isPrinter = true
                    }
                }
            }

            if (isPrinter) {
                this.usbDeviceList.add(d)
            }
        }

        // When no printer is found, the saved USB printer is cleared to ids 0 and an empty name,
        // so a previously chosen device is not kept.
        if (usbDeviceList.isEmpty()) {
            this.showMessageDialog("USB принтеры не найдены")
            this.settings.usbPrinterProductId = 0
            this.settings.usbPrinterVendorId = 0
            this.settings.usbPrinterName = ""
            this._usbPrinterName.value = this.settings.usbPrinterName
            return
        }

        // With exactly one printer it is chosen without asking, taking the product name or a
        // fallback label when the device reports none. With two or more, the user picks through
        // the dialog and onUsbPrinterChanged.
        if (usbDeviceList.size == 1) {
            this.settings.usbPrinterProductId = usbDeviceList[0].productId
            this.settings.usbPrinterVendorId = usbDeviceList[0].vendorId
            this.settings.usbPrinterName = usbDeviceList[0].productName ?: "Неизвестный принтер"
            this._usbPrinterName.value = this.settings.usbPrinterName
            this.showMessageDialog("Найден USB принтер: ${this.settings.usbPrinterName}")
            return
        }

        this.showUsbDialog()
    }

    /**
     * A null device means the chooser was closed without a choice, which keeps the current
     * settings. Otherwise the vendor id, product id and name are stored as the selection.
     */
    fun onUsbPrinterChanged(usbDevice: UsbDevice? = null) {
        this.hideUsbDialog()

        if (usbDevice == null) {
            return
        }

        this.settings.usbPrinterProductId = usbDevice.productId
        this.settings.usbPrinterVendorId = usbDevice.vendorId
        this.settings.usbPrinterName = usbDevice.productName ?: "Неизвестный принтер"
        this._usbPrinterName.value = this.settings.usbPrinterName
    }
}
