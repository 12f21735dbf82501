package by.calrimex.titan.PrintManager;

/**
 * Автоматически генерируемый класс.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "by.calrimex.titan.PrintManager";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 503311311;
  public static final String VERSION_NAME = "1.0.2503311311";
}
