/*
 * Runs a Swing window that lists, extracts and creates zip and jar archives through menu items and
 * file choosers. Opening an archive stores its path in zipname and fills the list with its file
 * entries, and the UnZipFile button copies the selected entry to a chosen file through
 * loadZipFile. Whole-archive extraction and directory archiving run on a new thread built from
 * SwingWorkerTask. Its init and finish overrides call initF and finishF, which disable and
 * re-enable the menu items around the job. Adding chosen files and single-entry extraction run on
 * the calling thread. Each menu action builds a fresh chooser with the current font, opens it in
 * dirF, and then moves dirF to the folder of the chosen path.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ZipTestFrame extends JFrame
{
   public ZipTestFrame()
   { 
      setTitle("Jar.jar = Zip + Utf-8 + Java ( *.jar, *.zip )");
      setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

      JMenuBar menuBar=new JMenuBar();
      JMenu   menu1=new JMenu("File");
      JMenu   menu2=new JMenu("About");
	  JMenuItem infoItem=new JMenuItem("Info");
	  menu2.add(infoItem);		

	  infoItem.addActionListener(new ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {  
                  // The dialog is created on first use and reused after that; being modal,
                  // setVisible blocks here until its Ok hides it.
                  if (helpDialog == null)
                     helpDialog = new HelpDialog(ZipTestFrame.this);
                  helpDialog.setVisible(true);
               }
            });
			
      openItem=new JMenuItem("Open archiv file");
	  menu1.add(openItem);
          openItem.addActionListener(new OpenAction());
      aftaItem=new JMenuItem("Add files to archive");	  
	  menu1.add(aftaItem);
          aftaItem.addActionListener(new AftaAction());
      menu1.addSeparator();
      archdirItem=new JMenuItem("Archivete directory");	  
	  menu1.add(archdirItem);
          archdirItem.addActionListener(new ArchdirAction());
      extrfileItem=new JMenuItem("Extract file");	  
	  menu1.add(extrfileItem);
          extrfileItem.addActionListener(new ExtrfileAction());
      menu1.addSeparator();
      JMenuItem exitItem=new JMenuItem("Exit");	  
	  menu1.add(exitItem);
      exitItem.addActionListener(new
            ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {  System.exit(0);}});
      menuBar.add(menu1);
      menuBar.add(menu2);
      setJMenuBar(menuBar);
      
      // dirF starts as "." and is resolved here to an absolute path, so the first chooser opens in
      // the working directory.
      pathNameF = new File(dirF);
      dirF = pathNameF.getAbsolutePath();
      pathNameF = new File(dirF);
      fileNameF = new File("");
      modelList = new DefaultListModel();
      fileList = new JList(modelList);
      fileList.setVisibleRowCount(12);
      fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      fileList.addListSelectionListener(new 
         ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent event)
            {
               // The selected value may be null when nothing is selected, and fileName then holds
               // null.
               fileName = (String)fileList.getSelectedValue();
               labelFileName.setText(fileName);
			 }
			});
      JButton button = new JButton("UnZipFile");
      button.addActionListener(new
            ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {   
				  // Entries appear only after OpenAction has run, and that action assigns chooser,
				  // so chooser is set whenever a value is selected here. It is the chooser last
				  // built by any menu action. The entry name is offered as the save name, and
				  // loadZipFile copies that entry out of zipname on this thread.
				  if(fileList.getSelectedValue()!=null)
				  {
				   chooser.setSelectedFile(new File
				   ((String)fileList.getSelectedValue()));
                   if( chooser.showSaveDialog( ZipTestFrame.this ) ==
                       JFileChooser.APPROVE_OPTION )
                    loadZipFile(zipname,(String)fileList.getSelectedValue(),
                             chooser.getSelectedFile().getPath());
				  }
		       }
			});
       // Получение списка шрифтов
      String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
      //Шрифты для файлов и меток и т.д. 
      fontNCombo = new JComboBox();
      // Monospaced goes first, so the initial selection matches the starting shriftFont. The
      // listener is added only after all items are in, so filling the combo fires no font change.
      fontNCombo.addItem("Monospaced");
      for(String fontname: fonts)
        fontNCombo.addItem(fontname);
      fontNCombo.addActionListener(new
            ActionListener()
            {
               public void actionPerformed(ActionEvent event)
               {
                  // Only the family changes; style shrift and size shriftHight stay as they are.
                  // label is assigned later in the constructor, but it exists by the time a user
                  // can pick a font.
                  shriftFont = (String)fontNCombo.getSelectedItem();
                  fileList.setFont(new Font(shriftFont,shrift,shriftHight));
				  labelFileName.setFont(new Font(shriftFont,shrift,shriftHight));
                  label.setFont(new Font(shriftFont,shrift,shriftHight));				   
               }
            });
 
      labelFileName =new JLabel();
      // Shows the start directory until an entry is selected.
      labelFileName.setText(dirF);
	  
      JPanel p = new JPanel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      p.add(fontNCombo);
      p.add(button);
      p.add(labelFileName); 
      add(p, BorderLayout.NORTH);
      add(new JScrollPane(fileList), BorderLayout.CENTER);
      label = new JLabel();
      add(label, BorderLayout.SOUTH);
	  label.setText("  ;-)   www.archiver.example");
   }

  private class OpenAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
	    // A new chooser per action drops settings left by earlier actions, such as the
	    // directories-only mode that ArchdirAction sets.
	    chooser = new JFileChooser();
        // changeFont walks the chooser's whole component tree, so its inner lists and fields use
        // the chosen font too.
        changeFont(chooser.getComponents(),new Font
		(shriftFont,shrift,shriftHight));
        chooser.setCurrentDirectory(new File(dirF));
        chooser.setMultiSelectionEnabled(true);
	    ExtensionFileFilter filter = new ExtensionFileFilter();
        filter. addExtension( ".zip" );
        filter. addExtension( ".jar" );
        filter. setDescription( "JAR & ZIP archives" );
	    chooser. setFileFilter(filter);
	    if( chooser.showDialog(ZipTestFrame.this,"Open archiv file") == 
		         JFileChooser.APPROVE_OPTION )
          {
           // scanZipFile reads zipname, so the path is stored first; dirF then moves to the
           // archive's folder for the next dialog.
           zipname=chooser.getSelectedFile().getPath();
           scanZipFile();
		   dirF    =chooser.getSelectedFile().getParent();
          }
      }
   }

  private class ArchdirAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
	    chooser = new JFileChooser();
        changeFont(chooser.getComponents(),new Font
		(shriftFont,shrift,shriftHight));
        // Only a folder can be chosen. saveZipDir writes it to a jar of the same name beside it on
        // a worker thread, so /home/u/docs gives /home/u/docs.jar.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(new File(dirF));
        chooser.setMultiSelectionEnabled(false);
	    if( chooser.showDialog(ZipTestFrame.this,"Archivete directory") == 
		         JFileChooser.APPROVE_OPTION )
        {
		 String dirn=chooser.getSelectedFile().getPath();
		 dirF    =chooser.getSelectedFile().getParent();
         saveZipDir(dirn);
		}
      }
   }

  private class ExtrfileAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
      chooser = new JFileChooser();
      changeFont(chooser.getComponents(),new Font
	    (shriftFont,shrift,shriftHight));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setCurrentDirectory(new File(dirF));
      chooser.setMultiSelectionEnabled(false);
	  ExtensionFileFilter filter = 
	    new ExtensionFileFilter();
      filter.addExtension( ".zip" );
      filter.addExtension( ".jar" );
      filter.setDescription( "JAR & ZIP archives" );
	  chooser.setFileFilter(filter);
      if( chooser.showDialog(ZipTestFrame.this,"Extract file") ==
	    JFileChooser.APPROVE_OPTION )
        {
		 String filext=chooser.getSelectedFile().getPath();
		 dirF         =chooser.getSelectedFile().getParent();
         // Unpacks the whole archive into a folder named after it, on a worker thread.
         extrZip(filext);
		}
      }
   }

  private class AftaAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {  
    	chooser = new JFileChooser();
        changeFont(chooser.getComponents(),new Font
		(shriftFont,shrift,shriftHight));
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        chooser.setCurrentDirectory(new File(dirF));
        chooser.setMultiSelectionEnabled(true);
	    
		// The filter is only put on the chooser for the save dialog below, so the first dialog
		// shows every file and folder.
		ExtensionFileFilter filter = 
		new ExtensionFileFilter();
        filter. addExtension( ".zip" );
        filter. addExtension( ".jar" );
        filter. setDescription( "JAR & ZIP archives" );
	    
		if( chooser.showDialog(ZipTestFrame.this,"Add files to archive") == 
		  JFileChooser.APPROVE_OPTION )
        {
		//Сохраним директорию
	    dirF =chooser.getSelectedFile().getParent();
        // Создание массива имен файлов
        File[]     files=chooser.getSelectedFiles();
        // files already holds the selection, read before this same chooser is reconfigured for the
        // save dialog.
        chooser.setMultiSelectionEnabled(false);
        // temp.jar is offered as the default name. saveZipFile then runs on this thread, not on a
        // worker.
        chooser.setSelectedFile(new File("temp.jar"));
        chooser.setFileFilter(filter);

        if(chooser.showSaveDialog(ZipTestFrame.this)==
		   JFileChooser.APPROVE_OPTION )
		   {
		    // Kept local: the listed archive in the zipname field stays the one UnZipFile reads.
		    String zipname=chooser.getSelectedFile().getPath();
            saveZipFile(zipname,files);
		    dirF =chooser.getSelectedFile().getParent();
		   }
        }
      }
   }

  /**
   * Disables the four menu items that start archive jobs, so no menu-started job can begin while
   * one runs; the UnZipFile button and the font combo stay enabled.
   */
  public void initF()
  {
		openItem.setEnabled(false);	  
		aftaItem.setEnabled(false);	
		archdirItem.setEnabled(false);	
		extrfileItem.setEnabled(false);	
  }

  /**
   * Re-enables the menu items that initF disabled.
   */
  public void finishF()
  {
		openItem.setEnabled(true);	  
		aftaItem.setEnabled(true);	
		archdirItem.setEnabled(true);	
		extrfileItem.setEnabled(true);			
  }

  /**
   * namefz is final so that the anonymous task can read it from its work method.
   */
  public void extrZip(final String namefz)
  {
	final SwingWorkerTask task = 
	new SwingWorkerTask()
      { 
	 	// init and finish disable and re-enable the menu items around the job; update does nothing
	 	// here.
	 	public void init()         
		{
		initF();	
	    } 
	
	 	public void update()
		{
        }
				
    	public void finish()
		{
		finishF();
        }
		
    	public void work()
		{	
		 try
          {
		   // The target is the archive path minus its last extension, so "/tmp/a.jar" becomes
		   // "/tmp/a". A path with no dot makes substring throw StringIndexOutOfBoundsException,
		   // which the handler below reports like an IOException.
		   String dirExtf = namefz.substring(0,namefz.lastIndexOf("."));
		   File myDir = new File(dirExtf);
	       // Extraction goes ahead only if the target folder is new, so files already on disk
	       // there are not overwritten; otherwise the label asks for the folder to be deleted.
	       if(!myDir.exists())
	       {
 	        myDir.mkdir();  
            // Every written path must start with this canonical prefix. The trailing separator
            // stops a sibling such as /tmp/ab from matching /tmp/a.
            String basePath = myDir.getCanonicalPath()+File.separator;
               
		    TreeSet<String> dirmap = new TreeSet<String>();
			TreeSet<String> filmap = new TreeSet<String>();
            String stname;
            ZipInputStream in 
            = new ZipInputStream(new FileInputStream(namefz));
            ZipEntry entry;
            // A first pass only collects names. Each TreeSet sorts them, so a parent such as a/
            // comes before a/b/, and duplicate names collapse to one.
            while ((entry = in.getNextEntry()) != null)
            {
                stname=entry.getName();
                if(entry.isDirectory())dirmap.add(stname);
                else filmap.add(stname);
                in.closeEntry();
            }
            in.close();
			
		    String dirNameExt;
            for(String dname:dirmap)
		    {
             dirNameExt = dirExtf+"/"+dname;
  		     myDir = new File(dirNameExt);
             // skip entries that would land outside the target directory
             if(!myDir.getCanonicalPath().startsWith(basePath)) continue;
  		     // mkdir creates one level only; the sorted order makes a parent exist first, as long
  		     // as the archive has an entry for that parent.
  		     myDir.mkdir();
            }

		    String stfn,fname,pathdn;
		    File   fileref;
		    
			for(String entryName:filmap)
            {
	         fname=entryName;			
		     stfn   = dirExtf+"/"+fname;
             if(!new File(stfn).getCanonicalPath().startsWith(basePath)) continue;
             label.setText("Extract file - "+stfn);
             pathdn=dirExtf;
             int ik=0;
             // An entry may have no directory entry of its own, so each folder on its name's path
             // is created here. For a/b/c.txt, pathdn becomes dirExtf/a and then dirExtf/a/b, and
             // fname ends as c.txt.
             while((ik=fname.indexOf("/"))!=-1)
             {
              pathdn=pathdn+"/"+fname.substring(0,ik);
			  fname=fname.substring(ik+1);
              fileref=new File(pathdn);
			  if(!fileref.exists()) 
			   fileref.mkdir();
			 }
		     // loadZipFile reopens and scans the whole archive for each file, writes the entry to
		     // stfn and sets its modification time.
		     loadZipFile(namefz,entryName,stfn);
            }
            
            label.setText("File extract, OK - "+namefz);
            }
		   else
		   label.setText
		   ("File noy extract! Please delete directory - "+dirExtf);
 	      }
         // RuntimeException too: getNextEntry throws IllegalArgumentException for a name that
         // isn't UTF-8.
         catch(IOException|RuntimeException e)
         {e.printStackTrace();
          label.setText("File noy extract! - "+namefz);}
		
		}} ;
    // Each call starts a new thread; workerThread keeps only the latest one.
    workerThread = new Thread(task);
    workerThread.start();
 
  }

  /**
   * Runs on the caller's thread and lists only the file entries of zipname, replacing the earlier
   * contents. If reading fails, the stack trace is printed and any names already added stay in the
   * list.
   */
  public void scanZipFile()
  {	
    try
          {
            ZipInputStream in 
            = new ZipInputStream(new FileInputStream(zipname));
            ZipEntry entry;
            modelList.clear();
            while ((entry = in.getNextEntry()) != null)
            {
                if(!entry.isDirectory()) 
                modelList.addElement(entry.getName());
                in.closeEntry();
            }
            in.close();
          }
          catch(IOException e)
          {e.printStackTrace();}

  }

  /**
   * Builds dirname.jar, holding every folder and file found under dirname with paths relative to
   * it, on a new thread.
   */
  public void saveZipDir(final String dirname)
  {
  final SwingWorkerTask task = 
	      new SwingWorkerTask()
      {
	 public void init()         
		{
		initF();	
        }
	 	public void update()
		{
        }
				
    	public void finish()
		{
		finishF();
        }
		
    	public void work()
		{
		File   f;
		String namedS=dirname+".jar";
		try
          {
// Создаем путь с учетом /
           String namedf=dirname+"/";

           TreeSet<String> dirmap = new TreeSet<String>();
		   TreeSet<String> filmap = new TreeSet<String>();
  		   DirList1 dv=new DirList1();
		   // With base namedf and path "", DirList1 fills filmap with relative file paths and
		   // dirmap with relative folder paths ending in /, such as sub/ and sub/x.txt.
		   dv.dirnam(namedf,"",filmap,dirmap);

           ZipOutputStream out 
           = new ZipOutputStream(new FileOutputStream(namedS));
           byte[] buffer = new byte[8000]; 
           int len=0;
		   ZipEntry entry;
		   			
           // Folder entries go first, each with no data; the trailing / on their names marks them
           // as directories in the archive.
           for(String fname:dirmap)
           {
            f=new File(namedf+fname);
            entry=new ZipEntry(fname);            
            entry.setTime(f.lastModified());
            out.putNextEntry(entry);
            label.setText("Archivate directory - "+f.getName());			
            out.closeEntry();
           }

           for(String fname:filmap)
           {
            f=new File(namedf+fname);
            entry=new ZipEntry(fname);
            entry.setTime(f.lastModified());
            out.putNextEntry(entry);
            label.setText("Archivate file - "+f.getName());
		    FileInputStream in = new FileInputStream(f);
            // read returns -1 only at end of file, so the loop copies every byte, len bytes at a
            // time.
            while ((len=in.read(buffer)) >= 0)
		    {
		     for(int i=0;i<len;i++) out.write(buffer[i]);
            }
            in.close();
            out.closeEntry();
		   }
           out.close();
           label.setText("Archivate file create - "+namedS);		   
		   }
 	       catch(IOException e)
           {e.printStackTrace();
            label.setText("Archivate file not create - "+namedS);}
		   
		}} ;
		
    workerThread = new Thread(task);
    workerThread.start();
 
  }

  /**
   * Writes each chosen regular file at the top level of a new archive, on the caller's thread,
   * named by its file name alone. Two files with the same name from different folders make a
   * duplicate entry, and the ZipException that putNextEntry throws for it is caught below and
   * reported in the label.
   */
  public void saveZipFile(String zipname,File[] files)
  {
    try
          {
           ZipOutputStream out 
           = new ZipOutputStream(new FileOutputStream(zipname));
           byte[] buffer = new byte[8000]; 
           int len=0;
		   ZipEntry entry;
           for(File f:files)
           {
            // Folders can be chosen in the dialog but have no data to copy, so they are left out.
            if(f.isDirectory()) continue;
            entry=new ZipEntry(f.getName());
            entry.setTime(f.lastModified());
            out.putNextEntry(entry);
            System.out.println("File "+f.getName());
            FileInputStream in = new FileInputStream(f);
            while((len = in.read(buffer)) >= 0)   
		    {
		     for(int i=0;i<len;i++) out.write(buffer[i]);
            }
            in.close();
            out.closeEntry();
		   }
           out.close();
           }
          catch(IOException e)
          {e.printStackTrace();
           label.setText("Archivate file not create - "+zipname);}

  }

  /**
   * Scans zipname from its start and writes each entry named ename to nametf, keeping the time of
   * the last matching entry. nametf is created before the search begins.
   */
  public void loadZipFile(String zipname,String ename,String nametf)
  { ZipEntry entry; long time=0;
    try
          {
            ZipInputStream in 
            = new ZipInputStream(new FileInputStream(zipname));
	    File f=new File(nametf);
	    DataOutputStream out = new DataOutputStream
              (new BufferedOutputStream
		      (new FileOutputStream(f)));
           byte[] buffer = new byte[8000]; 
           int len=0;	   			
            while((entry = in.getNextEntry()) != null)
            {
             if(entry.getName().equals(ename))
             {
              BufferedInputStream bin = new BufferedInputStream(in);		
              // ZipInputStream returns -1 at the end of the current entry, so this copies only
              // that entry's data.
              while((len=bin.read(buffer)) >= 0)   
		      {
		       for(int i=0;i<len;i++) out.write(buffer[i]);
              }
		      time=entry.getTime();
		     }
             in.closeEntry();
            }
            in.close();
            out.close();
	    // This is set after close, because flushing buffered data on close would update the time
	    // again. If no entry matched, the file is still created empty and time stays 0, the epoch.
	    f.setLastModified(time);
           }
           catch(IOException e)
           {e.printStackTrace();}

  }

  /**
   * Sets the font on each component and recurses into its children. Every element must be a
   * Container, as all Swing components are, or the cast throws ClassCastException.
   */
  private void changeFont(Component[] compArr,Font font)
  {
   for(int i0=0;i0<compArr.length;i0++)
   {
    compArr[i0].setFont(font);
    Component   compa[]=((Container)compArr[i0]).getComponents();
    if(compa==null) continue;
    if(compa.length==0) continue; 
    changeFont(compa,font);
   } 
  }
 
 /**
  * Family, size and style of the Font built for choosers, the list and the labels; the combo
  * changes only the family.
  */
 public String shriftFont="Monospaced";
 public int    shriftHight=14;
 public int    shrift=Font.PLAIN; 
 /**
  * Folder where each chooser opens; each menu action moves it to the parent of the path chosen
  * there.
  */
 public String dirF=".";
 public String fileName="";
 private JComboBox   fontNCombo;
 private JComboBox   fileCombo;
 private JList fileList;
 private DefaultListModel<String>        modelList;
 private JLabel label,labelFileName;

 private File   pathNameF; //Путь
 private File   fileNameF;

 /**
  * Archive last opened through OpenAction; scanZipFile and the UnZipFile button both read it.
  */
 private String   zipname;
 private String[] fileNames;
 /**
  * The chooser last built by any menu action; the UnZipFile button reuses it for its save dialog.
  */
 private JFileChooser chooser;
 private HelpDialog helpDialog;

 private Thread workerThread;

 private JMenuItem         openItem;
 private JMenuItem         aftaItem;
 private JMenuItem     archdirItem;
 private JMenuItem     extrfileItem;

 public static final int DEFAULT_WIDTH = 600;
 public static final int DEFAULT_HEIGHT = 300;
 
}
