/*
 * Lists the three ways a printer is reached, each with a readable display name.
 */
package by.calrimex.titan.PrintManager.printer

enum class ConnectionType {
    INTERNAL {
        override fun toString(): String = "Internal"
    },
    BLUETOOTH {
        override fun toString(): String = "Bluetooth"
    },
    USB {
        override fun toString(): String = "USB"
    }
}
