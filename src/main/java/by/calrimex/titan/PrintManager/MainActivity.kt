/*
 * Hosts the print screen and turns incoming intents into print jobs. onCreate registers the
 * activity and an activity-scoped ApplicationViewModel in TitanApplication, sets the Compose
 * content, registers the USB-permission and Bluetooth-state receivers, and then processes the
 * launch intent. onNewIntent repeats that processing for later intents. A document comes either
 * from a file whose text is split on "{{CR}}" or from a string-list extra; when neither yields a
 * document, the controls are shown instead of printing. Both receivers act on the shared view
 * model and are unregistered in onDestroy.
 */
package by.calrimex.titan.PrintManager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider

import by.calrimex.titan.PrintManager.printer.driver.baby280.DeviceConnFactoryManager

import java.io.File
import java.io.IOException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class MainActivity : AppCompatActivity(), CoroutineScope {
    private var mJob: Job =  Job()
    /**
     * Coroutines launched in this activity's scope run on the main thread under mJob.
     */
    override val coroutineContext: CoroutineContext
        get() = mJob + Dispatchers.Main


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is set first so that code reaching the activity through TitanApplication sees the
        // current instance.
        TitanApplication.instance.currentActivity = this

        hideSystemUI()

        // The view model must be assigned before any of the calls below, because they all go
        // through TitanApplication.instance.viewModel.
        TitanApplication.instance.viewModel = ViewModelProvider(this)[ApplicationViewModel::class.java]

        // These defaults mean no immediate printing and hidden controls until processIntent
        // decides what the intent asks for.
        TitanApplication.instance.viewModel.printImmidiatly = false
        TitanApplication.instance.viewModel.hideControls()

        setContent {
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .background(colorResource(id = R.color.white))
                        .padding(16.dp)
                        .wrapContentSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BackgroundProgress()
                Main()
            }
        }

        // Both receivers are registered before processIntent starts printing, so the asynchronous
        // permission and connection replies can reach them.
        registerReceiver(usbReceiver, IntentFilter("by.calrimex.titan.PrintManager.USB_PERMISSION"))
        registerReceiver(bluetoothReceiver, IntentFilter("action_connect_state"));

        processIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This unregisters the same two receivers that onCreate registered.
        unregisterReceiver(usbReceiver)
        unregisterReceiver(bluetoothReceiver)
    }

    private val usbReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if ("by.calrimex.titan.PrintManager.USB_PERMISSION" == intent.action) {
                synchronized(this) {
                    // When permission is granted, printing is retried. When it is refused, a
                    // question dialog appears; its OK and cancel actions come from the
                    // dialogHandlers set in processIntent, which print again or report
                    // printed=false and close the task.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        TitanApplication.instance.viewModel.printDocument()
                    }
                    else {
                        TitanApplication.instance.viewModel.showQuestionDialog("Для печати необходимы права на использование USB-устройств.")
                        TitanApplication.instance.viewModel.hideLoadingDialog()
                    }
                }
            }
        }
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            synchronized(this) {
                // A missing "state" extra is recorded as CONN_STATE_FAILED.
                TitanApplication.instance.viewModel.bluetoothConnectionStatus = intent.getIntExtra("state", DeviceConnFactoryManager.CONN_STATE_FAILED)
                Log.d("bluetooth", "Connection status: ${TitanApplication.instance.viewModel.bluetoothConnectionStatus}")
            }
        }
    }


    private fun processIntent(intent: Intent) {
        // An intent without extras, such as a plain launch, just shows the controls.
        if (intent.extras == null) {
            TitanApplication.instance.viewModel.showControls()
            return
        }

        var document: ArrayList<String>? = null

        val file = intent.extras?.getString("file")
        // A non-empty "file" path takes priority over the "document" list, and an empty path
        // counts as absent.
        if (!file.isNullOrEmpty()) {
            document = loadDocument(file)
        }
        else {
            document = intent.extras?.getStringArrayList("document")
        }

        // The document is null when the file failed to load or when no list extra was sent.
        if (document == null) {
            TitanApplication.instance.viewModel.showControls()
            return
        }

        TitanApplication.instance.viewModel.hideControls()
        TitanApplication.instance.viewModel.showLoadingDialog()
        // A missing "print_on_screen" extra means false.
        TitanApplication.instance.viewModel.printOnScreen = intent.extras?.getBoolean("print_on_screen") ?: false
        TitanApplication.instance.viewModel.printImmidiatly = true
        TitanApplication.instance.viewModel.document = document
        TitanApplication.instance.viewModel.dialogHandlers = object: ApplicationViewModel.DialogHandlers {
            override fun onOk(answer: Boolean) {
                TitanApplication.instance.viewModel.printDocument()
            }

            override fun onCancel(answer: Boolean) {
                // The task is removed after the result is broadcast, so the caller learns of the
                // cancellation before this activity closes.
                sendBroadcast(Intent("by.calrimex.titan.PrintManager.PRINTED").putExtra("printed", false))
                TitanApplication.instance.viewModel.hideLoadingDialog()
                finishAndRemoveTask()
            }
        }

        TitanApplication.instance.viewModel.printDocument()
    }

    private fun loadDocument(filePath: String): ArrayList<String>? {
        try {
            // The whole file is read as text, and use closes the reader even when reading throws.
            val document = File(filePath).inputStream().bufferedReader().use { it.readText() }

            // For example, "a{{CR}}b{{CR}}" becomes ["a", "b", ""], because a trailing separator
            // leaves an empty last line.
            return ArrayList<String>(document.split("{{CR}}"))
        }
        catch (ex: IOException) {
            // On an IOException the method returns null, which makes processIntent show the
            // controls.
            Log.e("MainActivity", "Error loading document: ${ex.message}")
        }

        return null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The activity's getIntent() still returns the original intent here; only the new intent
        // is processed.
        processIntent(intent)
    }

    private fun hideSystemUI() {
        @Suppress("DEPRECATION")
        actionBar?.hide()
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Before API 30, FLAG_FULLSCREEN hides the status bar. From API 30 on, the insets
        // controller hides it, and a swipe brings it back temporarily.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        else {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
