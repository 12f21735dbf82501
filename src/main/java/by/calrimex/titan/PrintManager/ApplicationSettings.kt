/*
 * Stores the printer connection settings in a private SharedPreferences file. Each property reads
 * the file on every access and writes through apply(), so a save is queued asynchronously rather
 * than blocking the caller. Enum settings are kept as ints: the connection type by its ordinal and
 * the tape width by its width() value. The getters turn an unknown stored int back into INTERNAL
 * or WIDTH_57.
 */
package by.calrimex.titan.PrintManager

import android.content.Context
import android.content.SharedPreferences

import by.calrimex.titan.PrintManager.printer.ConnectionType
import by.calrimex.titan.PrintManager.printer.TapeWidth

/**
 * Простой класс для обеспечения доступа к настройкам приложения
 */
class ApplicationSettings {
    /**
     * The preferences are fetched when the object is constructed, through
     * TitanApplication.instance. Creating this class before TitanApplication.onCreate has assigned
     * instance throws an uninitialized lateinit exception.
     */
    private val sharedPreferences: SharedPreferences = TitanApplication.instance.getSharedPreferences("settings_pref", Context.MODE_PRIVATE)

    // MAC-адрес Bluetooth принтера
    var bluetoothPrinterMac: String
        get() = sharedPreferences.getString("bluetooth_printer_mac", "") ?: ""
        set(value) {
            sharedPreferences.edit().putString("bluetooth_printer_mac", value).apply()
        }

    // Имя Bluetooth принтера
    var bluetoothPrinterName: String
        get() = sharedPreferences.getString("bluetooth_printer_name", "") ?: ""
        set(value) {
            sharedPreferences.edit().putString("bluetooth_printer_name", value).apply()
        }

    // Тип подключения принтера
    var connectionType: ConnectionType
        get() {
            // The value is saved as an ordinal, so reordering the ConnectionType constants would
            // change what already-saved values mean.
            val connectionTypeInt = sharedPreferences.getInt("printer_connection_type", ConnectionType.INTERNAL.ordinal)

            // A stored index equal to or above values().size, for example one left over from a
            // longer enum, falls back to INTERNAL instead of going out of bounds.
            return if (connectionTypeInt < ConnectionType.values().size) {
                ConnectionType.values()[connectionTypeInt]
            } else {
                ConnectionType.INTERNAL
            }
        }
        set(value: ConnectionType) {
            sharedPreferences.edit().putInt("printer_connection_type", value.ordinal).apply()
        }

    // ширина ленты принтера
    var tapeWidth: TapeWidth
        get() {
            val widthInt = sharedPreferences.getInt("printer_tape_width", TapeWidth.WIDTH_57.width())

            // The stored width is matched against each constant's width(). A width that no
            // constant reports, or a missing key, both end in WIDTH_57.
            return TapeWidth.values().firstOrNull { it.width() == widthInt } ?: TapeWidth.WIDTH_57
        }
        set(value: TapeWidth) {
            sharedPreferences.edit().putInt("printer_tape_width", value.width()).apply()
        }

    // vendorId подключенного принтера в USB
    var usbPrinterVendorId: Int
        get() = sharedPreferences.getInt("usb_printer_vendor_id", 0)
        set(value: Int) {
            // The getter returns 0 when nothing has been saved under this key.
            sharedPreferences.edit().putInt("usb_printer_vendor_id", value).apply()
        }

    // productId подключенного принтера в USB
    var usbPrinterProductId: Int
        get() = sharedPreferences.getInt("usb_printer_product_id", 0)
        set(value: Int) {
            // This setting also reads back as 0 when it has never been written.
            sharedPreferences.edit().putInt("usb_printer_product_id", value).apply()
        }

    // имя подключенного принтера в USB
    var usbPrinterName: String
        get() = sharedPreferences.getString("usb_printer_name", "") ?: ""
        set(value) {
            sharedPreferences.edit().putString("usb_printer_name", value).apply()
        }
}
