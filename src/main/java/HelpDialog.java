import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class HelpDialog extends JDialog
{
   public HelpDialog(JFrame zFrame)
   {  
      // The dialog is modal: input to the owner frame is blocked until Ok hides it.
      super(zFrame, "Help CFL", true);

      tAA.setFont(new Font("Monospaced", Font.PLAIN, 14));
      tAA.setEditable(false);
      add(tAA, BorderLayout.CENTER);

      JButton buttona = new JButton("Ok");
      buttona.addActionListener(new
            ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {  
                  // Hides rather than disposes, so the frame's cached instance can be shown again.
                  setVisible(false);
               }
            });

      JPanel panela = new JPanel();
      panela.add(buttona);
      add(panela, BorderLayout.SOUTH);
      setSize(360, 280);
      setLocation(60, 60);
      tAA.append("Jar.jar version 1.1 FREEWARE.\n\n");
      tAA.append("(C) Jane Doe 2012\n");
	  tAA.append("All rights reserved.\n\n");
	  tAA.append("www.archiver.example\n");
	  
   }

   private JTextArea tAA = new JTextArea(10, 40);
}
