/*
 * Starts the application through jar.main and drives its window as a user would, on top of real
 * Swing dialogs. click finds a button or menu item by its text and queues the click, answer waits
 * for the modal file chooser, selects files and approves, then returns once the action has run.
 * Test archives are built in a temporary folder with one fixed entry time, and results are checked
 * by reading files back or by polling the status label with waitFor. The frame is disposed after
 * each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window that jar.main opens as a user does: menus, buttons and the real file dialogs. */
public class ZipTestFrameTest
{
   /**
    * Month 5 is June because GregorianCalendar months start at zero; every zip entry gets this
    * time, so the extracted file's modification time can be compared exactly.
    */
   private static final long TIME = new GregorianCalendar(2020, 5, 15, 12, 0, 0).getTimeInMillis();

   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   private ZipTestFrame frame;

   @Before public void start() throws Exception
   {
      // The frame is built on the event thread and then found among all frames; frames from
      // earlier tests are disposed and no longer showing, so only this test's frame matches.
      SwingUtilities.invokeAndWait(() -> jar.main(new String[0]));
      for (Frame f : Frame.getFrames())
         if (f instanceof ZipTestFrame && f.isShowing()) frame = (ZipTestFrame) f;
   }

   @After public void close() throws Exception
   {
      // Disposing on the event thread keeps this frame out of the next test's search.
      SwingUtilities.invokeAndWait(() -> frame.dispose());
   }

   @Test public void startShowsWindowWithMenus()
   {
      assertTrue(frame.isShowing());
      assertEquals("Jar.jar = Zip + Utf-8 + Java ( *.jar, *.zip )", frame.getTitle());
      assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
      assertEquals("About", frame.getJMenuBar().getMenu(1).getText());
   }

   @Test public void openListsFileEntriesAndFiltersArchives() throws Exception
   {
      // An entry without "=", such as "dir/", gets no data; the expected list below leaves this
      // directory entry out.
      File zip = zip("a.zip", "one.txt=1", "dir/", "dir/two.txt=2");
      click("Open archiv file");
      JFileChooser chooser = chooser();
      // The chooser's filter accepts the archive and directories but rejects a plain text file.
      assertTrue(chooser.getFileFilter().accept(zip));
      assertTrue(chooser.getFileFilter().accept(tmp.getRoot()));
      assertFalse(chooser.getFileFilter().accept(tmp.newFile("notes.txt")));
      answer(zip);
      assertArrayEquals(new Object[] {"one.txt", "dir/two.txt"}, listModel());
   }

   @Test public void unZipFileExtractsSelectedEntryWithItsTime() throws Exception
   {
      File zip = zip("a.zip", "one.txt=1", "dir/two.txt=2");
      click("Open archiv file");
      answer(zip);
      assertEquals("2", unZip(1));
      // The extracted file keeps the entry's stored time rather than the time of extraction.
      assertEquals(TIME, new File(tmp.getRoot(), "out.txt").lastModified());
   }

   @Test public void addFilesWritesThemIntoNewArchive() throws Exception
   {
      click("Open archiv file");
      answer(zip("listed.zip", "one.txt=1"));
      File a = write("a.txt", "A"), b = write("b.txt", "B");
      File archive = new File(tmp.getRoot(), "new.jar");
      click("Add files to archive");
      // A chosen folder is left out and the files after it still go in.
      answer(a, write("folder/f.txt", "F").getParentFile(), b);
      // A second dialog asks for the archive to write.
      answer(archive);
      // contents returns a TreeMap, so the string is sorted by entry name; the chosen folder does
      // not appear.
      assertEquals("{a.txt=A, b.txt=B}", contents(archive).toString());
      // UnZipFile still reads the listed archive.
      assertEquals("1", unZip(0));
   }

   @Test public void archiveDirectoryWritesDirJarBesideIt() throws Exception
   {
      write("d/a.txt", "A");
      write("d/sub/b.txt", "B");
      new File(tmp.getRoot(), "d/empty").mkdir();
      File dir = new File(tmp.getRoot(), "d");
      click("Archivete directory");
      answer(dir);
      // This action finishes after answer returns, so the test polls the status label until it
      // reports the new jar.
      waitFor(() -> status().getText().equals("Archivate file create - " + dir.getPath() + ".jar"));
      // Directories are stored as entries ending in "/" with empty content, and the empty folder
      // is kept.
      assertEquals("{a.txt=A, empty/=, sub/=, sub/b.txt=B}",
            contents(new File(tmp.getRoot(), "d.jar")).toString());
   }

   @Test public void extractArchiveIntoFolderNamedAfterIt() throws Exception
   {
      click("Open archiv file");
      answer(zip("listed.zip", "one.txt=1"));
      // The "../x.txt" entry points outside the target folder, and the check below asserts that
      // nothing was written there.
      File zip = zip("pack.zip", "top.txt=T", "d/", "d/e/inner.txt=I", "../x.txt=X");
      File dir = new File(tmp.getRoot(), "pack");
      click("Extract file");
      answer(zip);
      waitFor(() -> status().getText().equals("File extract, OK - " + zip.getPath()));
      assertEquals("T", read(new File(dir, "top.txt")));
      assertEquals("I", read(new File(dir, "d/e/inner.txt")));
      assertFalse("entry escaped the folder", new File(tmp.getRoot(), "x.txt").exists());
      // UnZipFile still reads the listed archive, not the extracted one.
      assertEquals("1", unZip(0));

      // A folder that already exists is left alone.
      new File(dir, "top.txt").delete();
      click("Extract file");
      answer(zip);
      waitFor(() -> status().getText().equals("File noy extract! Please delete directory - " + dir.getPath()));
      assertFalse(new File(dir, "top.txt").exists());
   }

   @Test public void fontBoxSetsFontOfListAndLabels() throws Exception
   {
      // The font box is the first component of the north panel, and index 2 holds a label whose
      // font must follow it.
      JComboBox combo = (JComboBox) north().getComponent(0);
      SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Serif"));
      assertEquals("Serif", list().getFont().getName());
      assertEquals("Serif", ((JLabel) north().getComponent(2)).getFont().getName());
      assertEquals("Serif", status().getFont().getName());
   }

   @Test public void infoDialogShowsTextAndOkHidesIt() throws Exception
   {
      click("Info");
      Window help = waitFor(() -> showing(HelpDialog.class));
      JTextArea text = (JTextArea) all(help).stream().filter(JTextArea.class::isInstance).findFirst().get();
      assertTrue(text.getText().startsWith("Jar.jar version 1.1"));
      SwingUtilities.invokeAndWait(() -> button(help, "Ok").doClick());
      assertFalse(help.isShowing());
      click("Info");
      // A second Info opens the same dialog object, not a new one.
      assertTrue(waitFor(() -> showing(HelpDialog.class)) == help);
      SwingUtilities.invokeAndWait(() -> button(help, "Ok").doClick());
   }

   private void click(String text) throws Exception
   {
      AbstractButton b = button(frame, text);
      // Polls until the button is enabled, for up to about ten seconds, before clicking it.
      waitFor(b::isEnabled);
      // Later, because the action opens a modal dialog.
      SwingUtilities.invokeLater(b::doClick);
   }

   private JFileChooser chooser() throws Exception
   {
      Window dialog = waitFor(() -> showing(JFileChooser.class));
      return (JFileChooser) all(dialog).stream().filter(JFileChooser.class::isInstance).findFirst().get();
   }

   /** Picks the files in the file dialog now showing and approves; returns once the action has run. */
   private void answer(File... files) throws Exception
   {
      JFileChooser chooser = chooser();
      SwingUtilities.invokeAndWait(() ->
      {
         // Several files need the multi-selection setter; a single file uses setSelectedFile.
         if (files.length > 1) chooser.setSelectedFiles(files);
         else chooser.setSelectedFile(files[0]);
         chooser.approveSelection();
      });
      // Approving closes the modal dialog, and the rest of the action then runs on the event
      // thread; this empty task is queued behind it, so answer returns only after that part is
      // done.
      SwingUtilities.invokeAndWait(() -> {});
   }

   /** Selects a row of the list, extracts it with UnZipFile into out.txt and returns its text. */
   private String unZip(int row) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> list().setSelectedIndex(row));
      File target = new File(tmp.getRoot(), "out.txt");
      click("UnZipFile");
      answer(target);
      return read(target);
   }

   /** The showing window that holds a component of the given type, or null. */
   private Window showing(Class<?> type)
   {
      for (Window w : Window.getWindows())
         if (w.isShowing() && all(w).stream().anyMatch(type::isInstance)) return w;
      return null;
   }

   private static List<Component> all(Component c)
   {
      List<Component> found = new ArrayList<Component>();
      found.add(c);
      // A JMenu's items live in its popup menu, so getMenuComponents is used instead of
      // getComponents to reach them.
      Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
      for (Component child : children) found.addAll(all(child));
      return found;
   }

   private static AbstractButton button(Container c, String text)
   {
      for (Component k : all(c))
         if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
      // Failing here names the missing text, which is clearer than a null pointer later.
      throw new AssertionError("no button " + text);
   }

   private static <T> T waitFor(Callable<T> probe) throws Exception
   {
      for (int i = 0; i < 200; i++)
      {
         T value = probe.call();
         // A probe succeeds when it returns anything other than null or false; 200 tries with 50
         // ms sleeps give roughly ten seconds.
         if (value != null && !Boolean.FALSE.equals(value)) return value;
         Thread.sleep(50);
      }
      throw new AssertionError("timed out");
   }

   private Component region(String where)
   {
      // The content pane uses a BorderLayout, whose regions hold the font panel, the list and the
      // status label.
      return ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(where);
   }

   private JPanel north() { return (JPanel) region(BorderLayout.NORTH); }

   private JLabel status() { return (JLabel) region(BorderLayout.SOUTH); }

   /**
    * The list is reached through the viewport of the scroll pane in the center region.
    */
   private JList list() { return (JList) ((JScrollPane) region(BorderLayout.CENTER)).getViewport().getView(); }

   private Object[] listModel()
   {
      Object[] items = new Object[list().getModel().getSize()];
      for (int i = 0; i < items.length; i++) items[i] = list().getModel().getElementAt(i);
      return items;
   }

   /** Each entry is "name=text", or a directory name ending in "/". */
   private File zip(String name, String... entries) throws Exception
   {
      File file = new File(tmp.getRoot(), name);
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
      {
         for (String e : entries)
         {
            // The limit of 2 keeps any later "=" inside the text; "dir/" gives a single part, so
            // no data is written.
            String[] p = e.split("=", 2);
            ZipEntry entry = new ZipEntry(p[0]);
            entry.setTime(TIME);
            out.putNextEntry(entry);
            if (p.length > 1) out.write(p[1].getBytes("UTF-8"));
            out.closeEntry();
         }
      }
      return file;
   }

   private TreeMap<String, String> contents(File archive) throws Exception
   {
      TreeMap<String, String> found = new TreeMap<String, String>();
      try (ZipFile z = new ZipFile(archive))
      {
         // Each entry is read whole and decoded as UTF-8; directory entries map to an empty
         // string.
         for (ZipEntry e : java.util.Collections.list(z.entries()))
            found.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
      }
      return found;
   }

   private File write(String name, String text) throws Exception
   {
      File f = new File(tmp.getRoot(), name);
      // Parent folders are created so that nested names such as "folder/f.txt" can be written.
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes("UTF-8"));
      return f;
   }

   private static String read(File f) throws Exception
   {
      return new String(Files.readAllBytes(f.toPath()), "UTF-8");
   }
}
