package sk.zalmezo.emp.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileManager 
{
  /**
   * Returns null when the file does not exist or cannot be opened or read. The buffer is sized from
   * available(), and the stream is closed on every path.
   */
  public static byte[] getFileContent(String filePath)
  {
    byte[] buffer = null;
    File file = new File(filePath);
    if (file.exists()) 
    {
      FileInputStream fis = null;
      try 
      {
        fis = new FileInputStream(file);
        buffer = new byte[fis.available()];
        int read = 0;
        while (read < buffer.length && fis.available() > 0) 
        {
          read += fis.read(buffer, read, buffer.length - read);
        }
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
        buffer = null;
      } 
      finally
      {
        if (fis != null)
          try 
          {
            fis.close();
          } 
          catch (IOException e) 
          {
            e.printStackTrace();
          }
      }
    }
    return buffer;
  }
}
