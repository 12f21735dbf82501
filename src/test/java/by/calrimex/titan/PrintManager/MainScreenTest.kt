package by.calrimex.titan.PrintManager

import android.content.Intent
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [Terminal.UsbPrinterPort::class, Terminal.BluetoothPrinterSocket::class], qualifiers = Terminal.SCREEN)
class MainScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun boot() = Terminal.boot()

    @Test
    fun startWithoutExtrasShowsTheControls() {
        ActivityScenario.launch<MainActivity>(Intent(Terminal.app, MainActivity::class.java))
        listOf("Titan Print Manager", "Тип принтера", "Internal", "Bluetooth", "USB", "Ширина ленты", "57 мм", "80 мм",
            "Тестовая печать", "Версия 1.0.2503311311").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onAllNodes(isSelectable())[0].assertIsSelected()
        compose.onAllNodes(isSelectable())[3].assertIsSelected()
    }
}
