/*
 * Application subclass that publishes itself through the companion instance and holds the activity
 * and view-model references that MainActivity assigns. Its coroutine scope runs on the main thread
 * under a job created in onCreate.
 */
package by.calrimex.titan.PrintManager

import android.app.Application
import android.app.PendingIntent
import android.content.Intent

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class TitanApplication : Application(), CoroutineScope {
    private lateinit var mJob: Job
    override val coroutineContext: CoroutineContext
        get() = mJob + Dispatchers.Main

    lateinit var currentActivity: MainActivity
    lateinit var viewModel:ApplicationViewModel

    override fun onCreate() {
        super.onCreate()

        // The job is created here, so touching coroutineContext before onCreate throws an
        // uninitialized lateinit exception.
        mJob =  Job()

        instance = this
        // getExternalFilesDir returns null when external storage is unavailable; the !! then
        // throws and startup fails.
        tmpFilePath = applicationContext.getExternalFilesDir(null)!!
        PendingIntent.getBroadcast(applicationContext, 100, Intent("action.usb.permission"), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
    }

    companion object {
        lateinit var instance: TitanApplication
        lateinit var tmpFilePath: File
    }
}
