import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories, so the chooser can still move between folders, and the files whose names
 * end in one of the added extensions (the callers pass the dot, as in ".zip").
 */
class ExtensionFileFilter extends FileFilter
{
   public void addExtension(String extension)
   {
      extensions.add(extension);
   }

   public void setDescription(String aDescription)
   {
      description = aDescription;
   }

   public String getDescription()
   {
      return description;
   }

   public boolean accept(File f)
   {
      if (f.isDirectory()) return true;
      for (String extension : extensions)
         if (f.getName().endsWith(extension)) return true;
      return false;
   }

   private String description = "";
   private ArrayList<String> extensions = new ArrayList<String>();
}
