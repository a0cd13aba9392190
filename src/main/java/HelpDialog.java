/*
 * Builds a modal help window that shows fixed text in a read-only monospaced area, with an Ok
 * button below it. Ok only hides the dialog, so its owner can keep one instance and show it again.
 */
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
      // Passing true makes the dialog modal, so a call to setVisible(true) blocks its caller until
      // Ok hides it.
      super(zFrame, "Help CFL", true);

      textArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
      textArea.setEditable(false);
      add(textArea, BorderLayout.CENTER);

      JButton okButton = new JButton("Ok");
      okButton.addActionListener(new
            ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {  
                  setVisible(false);
               }
            });

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(okButton);
      add(buttonPanel, BorderLayout.SOUTH);
      setSize(360, 280);
      setLocation(60, 60);
      textArea.append("Jar.jar version 1.1 FREEWARE.\n\n");
      textArea.append("(C) Jane Doe 2012\n");
	  textArea.append("All rights reserved.\n\n");
	  textArea.append("www.archiver.example\n");
	  
   }

   /**
    * Field initializers run before the constructor body, so textArea already exists when the
    * constructor styles and fills it.
    */
   private JTextArea textArea = new JTextArea(10, 40);
}
