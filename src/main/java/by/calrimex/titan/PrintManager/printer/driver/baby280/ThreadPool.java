package by.calrimex.titan.PrintManager.printer.driver.baby280;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs port tasks in the order they are added.
 */
public class ThreadPool {

  private static ThreadPool instance;
  private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "printer-port");
    t.setDaemon(true);
    return t;
  });

  public static synchronized ThreadPool getInstantiation() {
    if (instance == null) instance = new ThreadPool();
    return instance;
  }

  public void addTask(Runnable task) {
    executor.execute(task);
  }
}
