/**
 * A job for its own thread: run() calls init, then work, then finish. ZipTestFrame's init and
 * finish toggle the menu items through initF and finishF; work does the job off the event thread.
 */
abstract class SwingWorkerTask implements Runnable
{
   public abstract void init();

   public abstract void update();

   public abstract void finish();

   public abstract void work();

   public void run()
   {
      init();
      work();
      finish();
   }
}
