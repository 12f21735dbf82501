/*
 * Holds the user-facing printer error texts that drivers return; a null result from a driver means
 * success, so each text here marks a failure.
 */
package by.calrimex.titan.PrintManager.printer.driver

object Error {
    const val OUT_OF_PAPER = "Закончилась бумага или открыта крышка принтера"
    const val OVER_HEAT = "Перегрев принтера"
    const val DRIVER_ERROR = "Ошибка драйвера принтера или принтер неисправен"
    const val UNKNOWN = "Неизвестная ошибка принтера"
    const val NOT_ANSWER = "Принтер не отвечает"
    const val BUFFER_OVERFLOW = "Буфер принтера переполнился"
    const val BUSY = "Принтер занят другим процессом"
    const val FONT_NOT_LOADED = "Ошибка загрузки шрифтов"
    const val LOW_BATTERY = "Низкий заряд аккумулятора - подключите зарядное устройство"
}
