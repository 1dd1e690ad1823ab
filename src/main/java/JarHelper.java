import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Internally the class is iterator over entries, matching
 * the language code passed in to the constructor.
 */
public class JarHelper implements Iterator {
  private static final String DOT_PROPERTIES = ".properties";
  private static final String UNDERSCORE = "_";

  private JarFile jarFile = null;
  private Iterator entries = null;
  private JarEntry currentEntry = null;
  private String languageCode = null;
  
  private JarHelper() {
  }

  public JarHelper(String jarFilePath) {
    setJarFile(jarFilePath);
  }

  public JarHelper(String jarFilePath, String languageCode) {
    this(jarFilePath);
    setLanguageCode(languageCode);
  }  

  /**
   *  Answers true if the file specified in the constructor could
   *  be open as a valid JAR file.
   */
  public boolean hasValidJarFile() {
    return jarFile != null;
  }

  /**
   * Returns a reader for the next properties file, or if languageCode
   * is neither null nor "", for the next one that ends with
   * <Underscore><languageCode>.properties
   */
  public BufferedReader nextPropertiesFile() {
    BufferedReader br = null;
    while (hasNext()){
      currentEntry = (JarEntry) entries.next();
      if (!(currentEntry.isDirectory())) {
        String entryName = currentEntry.getName();
        String fileSuffix = DOT_PROPERTIES;
        if(languageCode != null && languageCode.length() != 0) {
          fileSuffix = UNDERSCORE + languageCode + fileSuffix;
        }
        if (entryName.endsWith(fileSuffix)) {
          try {
            InputStream is = jarFile.getInputStream(currentEntry);
            br = new BufferedReader(new InputStreamReader(is));
            break;
          }catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return br;
  }

  public ResourceBundle nextResourceBundle(){
    PropertyResourceBundle bundle = null;
    while (hasNext()){
      currentEntry = (JarEntry) entries.next();
      if (!(currentEntry.isDirectory())) {
        String entryName = currentEntry.getName();
        String fileSuffix = DOT_PROPERTIES;
        if(languageCode != null && languageCode.length() != 0) {
          fileSuffix = UNDERSCORE + languageCode + fileSuffix;
        }
        if (entryName.endsWith(fileSuffix)) {
          try {
            InputStream is = jarFile.getInputStream(currentEntry);
            bundle = new PropertyResourceBundle(is);
            is.close();
            break;
          }catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return bundle;
  }

  /**
   * Is there a next entry? This also determines if the constructor found a
   * valid JAR file.
   */
  public boolean hasNext() {
    if(!hasValidJarFile()) {
      return false;
    }

    return entries.hasNext();
  }

  /**
   * alias to nextPropertiesFile
   */
  public Object next() {
    if(!hasValidJarFile()) {
      return null;
    }

    return nextPropertiesFile();
  }

  // not implemented
  public void remove() {
  }

  protected void setJarFile(String jarFilePath){

    // eagerly build the entry list
    try {
      jarFile = new JarFile(jarFilePath);
      ArrayList jarEntries = new ArrayList(jarFile.size());
      Enumeration jarEnumeration = jarFile.entries();
      while (jarEnumeration.hasMoreElements()) {
        jarEntries.add(jarEnumeration.nextElement());
      }
      entries = jarEntries.iterator();
    }catch(IOException e) {
      e.printStackTrace();
    }
  }

  public JarEntry getCurrentEntry(){
    return currentEntry;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  /**
   * the language code is used to filter the entries
   */
  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;

    // build a subset if the JAR is valid and languageCode is neither null nor ""
    if (hasValidJarFile() && (this.languageCode != null) && (this.languageCode.length() != 0)) {
      buildSubset();
    }
  }

  /**
   * This method is called (by the setLanguageCode method)
   * only if the JAR is valid and the languageCode is neither null nor "".
   * The method builds a subset of the list of jar Entries with
   * the specified languageCode.
   */
  protected void buildSubset () {
    ArrayList subset = new ArrayList(jarFile.size());
    Enumeration allEntries = jarFile.entries();
    while (allEntries.hasMoreElements()) {
      JarEntry je = (JarEntry)allEntries.nextElement();
      String entryName = je.getName();
      String desiredEntrySuffix =
          UNDERSCORE + this.languageCode + DOT_PROPERTIES;
      if (entryName.endsWith(desiredEntrySuffix)) {
        subset.add(je);
      }
    }

    this.entries = subset.iterator();
  }

  /**
   * command line program demonstrating usage
   */
  public static void main (String args[]){

    if(args.length != 2) {
      printUsage();
      System.exit(1);
    }

    JarHelper jh = new JarHelper(args[0], args[1]);
    System.out.println("Pretending to process:");

    while(jh.hasNext()) {
      BufferedReader br = jh.nextPropertiesFile();
      if(br != null) {
        System.out.println("\t" + jh.getCurrentEntry().getName());
        // fake process anyway
        try {
          System.out.println("\t\t" + br.readLine());
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static void printUsage() {
    System.out.println("Usage: java JarHelper <pathToJarFile> <languageCode>");
  }
}
