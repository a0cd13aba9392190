import java.io.File;
import java.util.TreeSet;

class DirList1 {
	
	/**
	 * Collects paths relative to base. Base must end with a separator because the two are joined
	 * directly.
	 */
	void  dirnam(String base,String path,TreeSet files,
			                             TreeSet dirs)
	{
	 File f=new File(base+path);//с полным путем
	 if (f.isDirectory()) 
	  {	  
	   //Затем создаем массив из имен файлов 
	   //из данного каталога
	   String[] list = f.list();
	   // null when the directory can't be read: its contents are left out
	   if(list==null) return;
	   for(int i=0;i<list.length;++i)
	   {File df=new File(base+path+list[i]);
	    if(df.isDirectory()) 
	    { String dc=path+list[i]+"/";
	      dirs.add(dc);
		  DirList1 udl=new DirList1();
		  udl.dirnam(base,dc,files,dirs); //Рекурсивный вызов 
	    }
	    else
	     files.add(path+list[i]);
	   }  	  
	  }
	 else
	 System.out.println(path+" is not a directory");
	}

}
