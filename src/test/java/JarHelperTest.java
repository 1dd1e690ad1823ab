/*
 * Builds small JARs and folders in a JUnit temporary folder and checks JarHelper in three ways.
 * The first runs it as a separate java process and compares its standard output and exit code. The
 * second steps through all entries, or through one language's entries, with hasNext and the
 * next... methods. The third feeds ResourceBundle.getBundle through myClassLoader from plain files
 * on disk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** JarHelper's command and library, and myClassLoader, as users use them. */
public class JarHelperTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** a JAR with a directory entry and bundles in two languages; each bundle's line is key=its name */
  private String jar() throws Exception {
    File file = new File(tmp.getRoot(), "bundles.jar");
    JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
    // The directory entry sits among the bundles, so the walks below must pass over an entry that
    // is not a properties file without adding a line for it.
    jar.putNextEntry(new JarEntry("res/"));
    String[] names = {"res/A_de.properties", "res/A_fr.properties", "res/B_de.properties"};
    for (int i = 0; i < names.length; i++) {
      jar.putNextEntry(new JarEntry(names[i]));
      jar.write(("key=" + names[i] + "\n").getBytes("ISO-8859-1"));
    }
    jar.close();
    // Every call writes the same bundles.jar again, so a test that calls this twice gets two
    // identical files.
    return file.getPath();
  }

  private Process start(String... args) throws Exception {
    // Starts JarHelper's main in a child JVM with the same java binary and class path as the test,
    // so the exit status can be checked; standard error is never read.
    List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), "JarHelper"));
    command.addAll(Arrays.asList(args));
    return new ProcessBuilder(command).start();
  }

  @Test
  public void commandListsTheEntriesOfOneLanguage() throws Exception {
    Process p = start(jar(), "de");
    // All of standard output is read before waitFor, so the child cannot stall on a full pipe
    // while the test waits for it to end.
    String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
    assertEquals(0, p.waitFor());
    // Only the two _de entries appear, in the order they were written. Each name is indented by
    // one tab and each of its lines by two, and A_fr is left out entirely.
    assertEquals("Pretending to process:\n\tres/A_de.properties\n\t\tkey=res/A_de.properties\n"
        + "\tres/B_de.properties\n\t\tkey=res/B_de.properties\n", out);
    // With one argument instead of two, the command prints its usage text to standard output and
    // exits with 1.
    p = start("only-one-argument");
    assertTrue(new String(p.getInputStream().readAllBytes(), "UTF-8").startsWith("Usage:"));
    assertEquals(1, p.waitFor());
  }

  @Test
  public void walksAllOrOneLanguagesEntries() throws Exception {
    JarHelper all = new JarHelper(jar());
    List lines = new ArrayList();
    while (all.hasNext()) {
      BufferedReader reader = all.nextPropertiesFile();
      // With no language given, entries that give no reader are skipped. That leaves exactly the
      // three properties files, so the res/ directory must not add a line.
      if (reader != null) {
        lines.add(all.getCurrentEntry().getName() + " " + reader.readLine());
      }
    }
    assertEquals(Arrays.asList("res/A_de.properties key=res/A_de.properties",
        "res/A_fr.properties key=res/A_fr.properties", "res/B_de.properties key=res/B_de.properties"), lines);

    JarHelper german = new JarHelper(jar(), "de");
    List keys = new ArrayList();
    while (german.hasNext()) {
      // With "de", each step yields a bundle, and its key value shows that only A_de and B_de were
      // visited, in JAR order.
      keys.add(german.nextResourceBundle().getString("key"));
    }
    assertEquals(Arrays.asList("res/A_de.properties", "res/B_de.properties"), keys);

    // An empty file is not a readable JAR; the helper reports that through hasValidJarFile,
    // hasNext false and next returning null, not through an exception.
    JarHelper none = new JarHelper(tmp.newFile("no.jar").getPath(), "de");
    assertFalse(none.hasValidJarFile());
    assertFalse(none.hasNext());
    assertNull(none.next());
  }

  @Test
  public void myClassLoaderLoadsABundleFromDisk() throws Exception {
    File folder = tmp.newFolder("bundles");
    Files.write(new File(folder, "Labels_de.properties").toPath(), "greeting=Hallo\n".getBytes("ISO-8859-1"));
    // The base name is a full disk path; getBundle appends _de.properties and myClassLoader opens
    // the result as a file, which is how "greeting" reaches the bundle.
    ResourceBundle bundle = ResourceBundle.getBundle(folder.getPath() + "/Labels", Locale.GERMAN, new myClassLoader());
    assertEquals("Hallo", bundle.getString("greeting"));
    // A path to a file that does not exist gives null, not an exception.
    assertNull(new myClassLoader().getResource(folder.getPath() + "/Labels_fr.properties"));
  }
}
