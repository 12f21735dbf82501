/*
 * Enumerates three printer command set names: ESC, TSC and CPCL.
 */
package by.calrimex.titan.PrintManager.printer.driver.baby280;

public enum PrinterCommand {

  ESC,
  TSC,
  CPCL,
}
