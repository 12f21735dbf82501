package by.calrimex.titan.PrintManager.ui

/**
 * The dialogs that ApplicationDialog can show.
 */
enum class DialogType {
    Loading,
    Question,
    Bluetooth,
    Message,
    Document,
    USB
}
