package by.calrimex.titan.PrintManager.printer.driver.esc;

/**
 * ESC/POS command byte sequences. The bytes marked n are placeholders that the sender sets before
 * sending.
 */
public class Command {

  private static final byte ESC = 0x1B;
  private static final byte GS = 0x1D;

  /** ESC @: initialize the printer. */
  public static final byte[] ESC_Init = {ESC, '@'};
  /** ESC 3 n: line spacing of n dots. */
  public static final byte[] ESC_Three = {ESC, '3', 0};
  /** ESC a n: justification, 0 left, 1 centre, 2 right. */
  public static final byte[] ESC_Align = {ESC, 'a', 0};
  /** GS V m n with m = 66: feed n dots, then cut. */
  public static final byte[] GS_V_m_n = {GS, 'V', 66, 0};
}
