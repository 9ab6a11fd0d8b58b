/*
 * Windows implementation of the platform utilities: it opens files with the desktop's default
 * handler, reads browser settings and creates shortcut files on the desktop, in the quick launch
 * bar or in the start menu. Folder lookups and shortcut writing go through a native library bound
 * via JNA in the nested ShellLink interface. createLink writes the shortcut to a temporary file,
 * copies it to the location getLinkFile computes, then deletes the temporary file. The constructor
 * sets the JNA search path so the library can be found when ShellLink is first used.
 */
package com.calnolio.lib.platform.windows;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lib.platform.PlatformUtil;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.TextBlock;
import ln.base_io_old.util.FileExecutionException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.exception.NotSupportedException;

/**
 * Bietet Windows spezifische Funktionen.
 */
public class WindowsUtil extends PlatformUtil {



   public interface ShellLink extends Library {
      /**
       * Loaded when the interface is first initialised; if the library is missing, JNA throws an
       * Error, which isQuickLaunchLinkSupported catches.
       */
      ShellLink INSTANCE = (ShellLink)Native.loadLibrary("shelllink64", ShellLink.class);

      /**
       * Length in chars of the buffer that getPathForID fills with a folder path.
       */
      static final int MAX_PATH = 260;

      /**
       * Each constant carries the id that is passed to getPathForID to pick a known Windows
       * folder.
       */
      enum CSIDL {
         CSIDL_DESKTOP(0),
         CSIDL_PROGRAMS(2),
         CSIDL_APPDATA(26);

         private int id;

         CSIDL(int id){
            this.id = id;
         }

         public int getId(){
            return id;
         }
      }

      /**
       * A result above zero means failure, as createRealLink checks.
       */
      int createLink(String windowsFilePath, String pathToCreateTo, String linkDescription, String commandLineArgs,
                     String hotkeysCombination, String pathToIcon);

      boolean getPathForID(int idCSIDL, char[] path);

      static void createRealLink(String windowsFilePath, String pathToCreateTo, String linkDescription,
                                 String commandLineArgs, String hotkeysCombination, String pathToIcon) {
         int result = INSTANCE.createLink(windowsFilePath, pathToCreateTo, linkDescription, commandLineArgs,
            hotkeysCombination, pathToIcon);

         // Only a positive result is treated as failure; zero and negative results pass.
         if (result > 0) {
            throw new IllegalStateException("snh: ShellLink konnte am Path " + pathToCreateTo + " nicht erstellt werden");
         }
      }

      static String getProgramsAbsolutePath(){
         return getAbsolutePathForId(CSIDL.CSIDL_PROGRAMS);
      }

      static String getAppDataAbsolutePath(){
         return getAbsolutePathForId(CSIDL.CSIDL_APPDATA);
      }

      static String getDesktopAbsolutePath(){
         return getAbsolutePathForId(CSIDL.CSIDL_DESKTOP);
      }

      static String getAbsolutePathForId(CSIDL csidl) {
         char[] path = new char[MAX_PATH];
         // The native call writes the path into the buffer and returns false if the folder cannot
         // be resolved.
         if (!INSTANCE.getPathForID(csidl.getId(), path)) {
            throw new IllegalStateException("snh: der Windowspfad mit der id '" + csidl.name() + "' kann nicht gefunden werden.");
         }
         // The unused tail of the buffer holds zero chars, and trim strips them because they sort
         // below a space.
         return new String(path).trim();
      }
   }

   /**
    * Erzeugt einen neuen, Windows spezifischen WindowsUtil.
    */
   public WindowsUtil() {
      // Maps file extensions to German display names for the superclass.
      super(IMap.of(".xls", UIText.DE("Microsoft Excel 97-2003-Arbeitsblatt"),
         ".xlsm", UIText.DE("Microsoft Excel-Arbeitsblatt mit Makros"),
         ".xlsx", UIText.DE("Microsoft Excel-Arbeitsblatt")));

      System.setProperty("jna.library.path", System.getProperty("java.library.path"));
   }

   @Override
   public void execViaShell(File file) throws NotSupportedException, FileExecutionException {
      // Checked first so a missing file yields a localised message instead of an error from
      // Desktop.
      if (!file.exists()) {
         throw new FileExecutionException(UITextBlock.textDE("Die auszuf\u00fchrende Datei %1 existiert nicht!")
            .param("%1", TextBlock.safeValueOf(file.getPath())).build());
      }

      try {
         getDesktop(Desktop.Action.OPEN).open(file);
      } catch (IOException e) {
         throw new FileExecutionException(e);
      }
   }


   @Override
   public boolean isQuickLaunchLinkSupported() {
      try {
         // Fehlt die native Bibliothek, wird der Error abgefangen und kein Schnellstart angeboten

         File targetQuickLaunchFolder = quickLaunchFolder();
         // Only the folder's existence decides; a lookup that fails with an exception rather than
         // an Error is not caught here.
         return targetQuickLaunchFolder.exists();
      } catch (Error e) {
         Logger.info("JNIWrap", TextBlock.safeValueOf(e.getMessage()), e);
         return false;
      }
   }

   @Override
   public BrowserSettings currentBrowserSettings() {
      return new WindowsBrowserSettingsReader().read();
   }

   @Override
   public void createLink(LinkLocation location, File target, File linkTarget,
                                 String linkFile, String description,
                                 File startInFolder, String additionalParameters)
         throws IOException {
      // Resolved before the shortcut is written; for the start menu this may already create the
      // application folder.
      File destination = getLinkFile(location, linkFile);

      try {
         String linkTargetStr = linkTarget.getAbsolutePath();
         // The native library writes a shortcut to linkTarget that points at target.
         ShellLink.createRealLink(target.getAbsolutePath(), linkTargetStr, description,
            additionalParameters, startInFolder.getAbsolutePath(), null);

         FileSupport.copyFile(linkTarget, destination);

         // If the temporary file cannot be deleted now, it is removed when the JVM exits.
         if (!linkTarget.delete()) {
            linkTarget.deleteOnExit(); // unimportant
         }
      } catch (IOException ioe) {
         throw ioe;
      }
   }

   @Override
   public File getLinkFile(LinkLocation l, String filePath){
      File linkLocation = null;

      if(l == LinkLocation.DESKTOP){
         linkLocation = new File(ShellLink.getDesktopAbsolutePath(), FileSupport.enhanceFileName(filePath) + ".lnk");
      }else if(l == LinkLocation.QUICKLAUNCH){
         linkLocation = new File(quickLaunchFolder(), FileSupport.enhanceFileName(filePath) + ".lnk");
      }else if(l == LinkLocation.STARTMENU){
         //Ordnerlogik um startmenu deeplinks zutunneln

         final String forwardSlashCharIdentifier = filePath.replace('\\', '/');
         // Only the first separator splits, e.g. "App\Tools/Run" gives folder "App" and link name
         // "Tools/Run".
         int i = forwardSlashCharIdentifier.indexOf('/');

         if(i >= 0) {
            String appPath = filePath.substring(0, i);

            linkLocation = new File(ShellLink.getProgramsAbsolutePath(), FileSupport.enhanceFileName(appPath));

            // Creates only this one folder level under the Programs folder.
            if (!linkLocation.exists()) {
               linkLocation.mkdir();
            }

            String linkName = forwardSlashCharIdentifier.substring(i + 1);

            linkLocation = new File(linkLocation, FileSupport.enhanceFileName(linkName) + ".lnk");
         } else {
            // With no separator, the shortcut goes directly into the Programs folder.
            linkLocation = new File(ShellLink.getProgramsAbsolutePath(), FileSupport.enhanceFileName(forwardSlashCharIdentifier) + ".lnk");
         }


      }else{
         // Any other location, including null, ends up here.
         throw new RuntimeException();
      }

      return linkLocation;
   }

   /** Liefert den Pfad, unter dem sich die Startleiste im Explorer befindet. */
   private static File quickLaunchFolder() {
      // The quick launch folder lies below the AppData folder that the native library resolves.
      return new File(ShellLink.getAppDataAbsolutePath(), "Microsoft\\Internet Explorer\\Quick Launch");
   }
}
