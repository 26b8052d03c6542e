/*
 * Selects files whose names start with "artwork-v", rejecting any whose name equals the name of
 * currentFile.
 */
package app.store;

import java.io.File;
import java.io.FileFilter;

public final class ArtworkFileFilter implements FileFilter {
   public final File currentFile;

   public ArtworkFileFilter(File currentFile) {
      this.currentFile = currentFile;
   }

   // Accepts artwork files other than the current one
   @Override
   public final boolean accept(File file) {
      String name = file.getName();
      // The check compares names only, so a file with the same name in another directory is
      // rejected too.
      return name.startsWith("artwork-v") && !file.getName().equals(this.currentFile.getName());
   }
}
