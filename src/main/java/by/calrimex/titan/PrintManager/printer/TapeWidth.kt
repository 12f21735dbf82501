/*
 * Lists the two supported tape widths, each giving its width in millimetres and a display label.
 */
package by.calrimex.titan.PrintManager.printer

enum class TapeWidth {
    WIDTH_57 {
        override fun width(): Int = 57
        override fun toString(): String = "57 мм"
    },

    WIDTH_80 {
        override fun width(): Int = 80
        override fun toString(): String = "80 мм"
    };
    
    abstract fun width(): Int
}
