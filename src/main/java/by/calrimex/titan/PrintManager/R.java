package by.calrimex.titan.PrintManager;

/** Базовый класс для хранения всех ресурсов приложения. */
public final class R {
  private R() {}

  /** Ресурсы цвета. */
  public static final class color {
    /** @color/black */ public static int black = 0x7f050021;
    /** @color/purple_200 */ public static int purple_200 = 0x7f05004c;
    /** @color/purple_500 */ public static int purple_500 = 0x7f05004d;
    /** @color/purple_700 */ public static int purple_700 = 0x7f05004e;
    /** @color/teal_200 */ public static int teal_200 = 0x7f05005b;
    /** @color/teal_700 */ public static int teal_700 = 0x7f05005c;
    /** @color/white */ public static int white = 0x7f050061;

    private color() {}
  }

  /** Графические ресурсы (drawables). */
  public static final class drawable {
    public static int ic_launcher_background = 0x7f07005d;
    public static int ic_launcher_foreground = 0x7f07005e;

    private drawable() {}
  }

  /** Ресурсы Mip map. */
  public static final class mipmap {
    public static int app = 0x7f0c0000;
    public static int app_round = 0x7f0c0001;

    private mipmap() {}
  }

  /** Строковые ресурсы. */
  public static final class string {
    /** @string/app_name */ public static int app_name = 0x7f0d001c;

    private string() {}
  }

  /** Ресурсы стиля. */
  public static final class style {
    /** @style/Theme.TitanPrintManager */
    public static int Theme_TitanPrintManager = 0x7f0e010d;

    private style() {}
  }

  /** XML-ресурсы. */
  public static final class xml {
    /**
     * @xml/backup_rules
     */
    public static int backup_rules = 0x7f100000;
    /**
     * @xml/data_extraction_rules
     */
    public static int data_extraction_rules = 0x7f100001;

    private xml() {}
  }
}
