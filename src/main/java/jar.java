/*
 * Starts the program by showing the archiver window; closing it exits.
 */
import javax.swing.JFrame;

public class jar
{
   public static void main(String[] args)
   {  
      JFrame frame = new ZipTestFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
   }
}
