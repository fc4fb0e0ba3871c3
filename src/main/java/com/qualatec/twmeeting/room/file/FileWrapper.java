/*
 * Wraps a File so arrays of them sort by file name, letting fill order the listing before building
 * its rows.
 */
package com.qualatec.twmeeting.room.file;

import java.io.File;

public class FileWrapper implements Comparable
{
   private File file;

   public FileWrapper( File file )
   {
      this.file = file;
   }
   @Override
   public int compareTo( Object another )
   {
      assert another instanceof FileWrapper;
      FileWrapper fileWrapper = ( FileWrapper )another;
      // Uses case-sensitive String order, reduced to -1, 0 or 1, so "B" sorts before "a".
      return file.getName().compareTo( fileWrapper.getFile().getName() ) > 0 ? 1 :
              file.getName().compareTo( fileWrapper.getFile().getName() ) < 0 ? -1 : 0;
   }

   public File getFile()
   {
      return file;
   }
}
