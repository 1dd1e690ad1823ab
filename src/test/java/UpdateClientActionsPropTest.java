/*
 * Runs UpdateClientActionsProp in a child JVM against a fresh copy of the stub CMS file for each
 * test, with ClientActions JARs written beside it in the same temporary folder. The test then
 * reads the rewritten XML back with XPath. Standard output carries the argument messages and
 * progress dots, while standard error, captured in a file, carries the per-line log and the
 * counts. Tests cover argument checks, which JARs are picked and their locales, and where each
 * kind of key is stored. They also cover indexed bag items, the overwrite switch, the kind filter
 * and a missing CMS.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/** Runs UpdateClientActionsProp as a user does, on a copy of stubs/cms.xml and on JARs made here. */
public class UpdateClientActionsPropTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File cms;
	private String out;
	private String err;

	@Before
	public void copyCms() throws Exception {
		cms = new File(tmp.getRoot(), "cms.xml");
		// The copy is made before every test, so writes from one test never reach another. The
		// relative path means the tests must run from the project root.
		Files.copy(Paths.get("stubs/cms.xml"), cms.toPath());
	}

	private void jar(String name, String lines) throws Exception {
		// Every JAR holds a single ClientActions.properties entry, so the locale can only come
		// from the JAR's own file name, for example ClientActions_de.jar gives de.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(tmp.getRoot(), name)));
		jar.putNextEntry(new JarEntry("ClientActions.properties"));
		jar.write(lines.getBytes("ISO-8859-1"));
		jar.close();
	}

	private int run(String... args) throws Exception {
		List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "UpdateClientActionsProp"));
		command.addAll(Arrays.asList(args));
		File errFile = new File(tmp.getRoot(), "err.txt");
		// Standard error goes to a file while standard output is read from the pipe. Reading only
		// one of two pipes could leave the child blocked on the other once it fills.
		Process p = new ProcessBuilder(command).redirectError(errFile).start();
		out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		int exit = p.waitFor();
		// The error file is read only after waitFor, when the child has finished writing it.
		err = new String(Files.readAllBytes(errFile.toPath()), "UTF-8");
		return exit;
	}

	/** packs the lines as ClientActions_de.jar and runs the update on the folder */
	private int update(String overwrite, String kinds, String lines) throws Exception {
		jar("ClientActions_de.jar", lines);
		// Arguments the tests leave unset are passed as the literal string "null". The temporary
		// folder holding the JARs is passed as the ninth argument.
		return run(cms.getPath(), "Administrator", "null", "ClientActions", overwrite, kinds,
			"null", "null", tmp.getRoot().getPath(), "null");
	}

	/** the text at a path of bag and property names in the object of that CUID, "" where none */
	private String at(String cuid, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate("/cms/infoobject[property[@name='SI_CUID']='"
			+ cuid + "']/" + path.replaceAll("([^/]+)", "*[@name='$1']"), new InputSource(cms.getPath()));
	}

	@Test
	public void argumentChecksExitWithTwo() throws Exception {
		// Each missing argument is checked in order, and each check exits with 2 and prints its
		// own message on standard output.
		assertEquals(2, run());
		assertEquals("No argument is specified!", out.trim());
		assertEquals(2, run(""));
		assertEquals("No CMS is specified!", out.trim());
		assertEquals(2, run("cms.xml", ""));
		assertEquals("No user name is specified!", out.trim());
	}

	@Test
	public void runTakesTheJarsOfTheResourceNameWithTheirLocales() throws Exception {
		jar("ClientActions_zh_CN.jar", "AaRefreshUsage.SI_DISPLAY_NAME=\\u5237\\u65b0\n");
		jar("Other_fr.jar", "AaRefreshUsage.SI_DISPLAY_NAME=Actualiser\n");
		assertEquals(0, update("null", "null", "AaRefreshUsage.SI_DISPLAY_NAME=Aktualisieren\n"));
		assertEquals("..........", out.trim());
		// "Succeeded: 1" is expected exactly twice, once for each of the two JARs that are used.
		assertEquals(2, err.split("Succeeded: 1").length - 1);
		assertEquals("Aktualisieren", at("AaRefreshUsage", "SI_DISPLAY_NAME/de"));
		assertEquals("\u5237\u65b0", at("AaRefreshUsage", "SI_DISPLAY_NAME/zh_CN"));
		assertEquals("", at("AaRefreshUsage", "SI_DISPLAY_NAME/fr"));
	}

	@Test
	public void clientActionGetsDefaultAndAppliedStrings() throws Exception {
		// For a client action object, each string is expected in both its SI_DEFAULT_PROPERTIES
		// and its SI_APPLIED_PROPERTIES bags.
		assertEquals(0, update("null", "null", "AaRefreshAction.Refresh.SI_DISPLAY_NAME=Aktualisieren\n"
			+ "AaRefreshAction.Refresh.SI_TOOLTIP=Neu laden\n"));
		assertEquals("Aktualisieren", at("AaRefreshAction", "SI_DEFAULT_PROPERTIES/SI_DISPLAY_NAME/de"));
		assertEquals("Aktualisieren", at("AaRefreshAction", "SI_APPLIED_PROPERTIES/SI_DISPLAY_NAME/de"));
		assertEquals("Neu laden", at("AaRefreshAction", "SI_DEFAULT_PROPERTIES/SI_TOOLTIP/de"));
		assertEquals("Neu laden", at("AaRefreshAction", "SI_APPLIED_PROPERTIES/SI_TOOLTIP/de"));
	}

	@Test
	public void clientActionUsageGetsItsStrings() throws Exception {
		// For a usage object, the string sits directly under the named property, with no default
		// or applied bag.
		assertEquals(0, update("null", "null", "AaRefreshUsage.SI_TOOLTIP=Neu laden\n"));
		assertEquals("Neu laden", at("AaRefreshUsage", "SI_TOOLTIP/de"));
	}

	@Test
	public void otherInfoObjectGetsMultilingualStrings() throws Exception {
		// A multilingual property is set, while any other property name is logged as unexpected;
		// the run still exits with 0.
		assertEquals(0, update("null", "null", "AaReportService.SI_ML_DISPLAY_NAME=Berichtsdienst\n"
			+ "AaReportService.SI_OTHER=x\n"));
		assertEquals("Berichtsdienst", at("AaReportService", "SI_ML_DISPLAY_NAME/de"));
		assertTrue(err.contains("unexpected propertyName SI_OTHER"));
	}

	@Test
	public void indexedPathIsMatchedThroughTheCuidOrFails() throws Exception {
		// The {SI_CUID@'...'} condition finds SI_ITEMS item 1; the SI_ID and SI_NAME lines are
		// each counted as failed, and item 2 stays without a label.
		assertEquals(0, update("null", "null", "AaReportService.SI_ITEMS.{SI_CUID@'AaRefreshAction'}.SI_LABEL=Eins\n"
			+ "AaReportService.SI_ITEMS.{SI_ID@999}.SI_LABEL=Keins\n"
			+ "AaReportService.SI_ITEMS.{SI_NAME@'Print'}.SI_LABEL=Drucken\n"));
		assertEquals("Eins", at("AaReportService", "SI_ITEMS/1/SI_LABEL/de"));
		assertEquals("", at("AaReportService", "SI_ITEMS/2/SI_LABEL/de"));
		assertTrue(err.contains("Succeeded: 1") && err.contains("Failed: 2"));
	}

	@Test
	public void existingStringIsReplacedOnlyWithOverwrite() throws Exception {
		String lines = "AaReportService.SI_ML_DESCRIPTION=Neu\n";
		// Any overwrite value other than "overwrite" keeps the stub's existing "Alte
		// Beschreibung". The second run, on the same CMS file, replaces it.
		assertEquals(0, update("other", "null", lines));
		assertEquals("Alte Beschreibung", at("AaReportService", "SI_ML_DESCRIPTION/de"));
		assertEquals(0, update("overwrite", "null", lines));
		assertEquals("Neu", at("AaReportService", "SI_ML_DESCRIPTION/de"));
	}

	@Test
	public void unknownCuidAndLeftOutKindAreCounted() throws Exception {
		// With the kind filter set to ClientAction, the unknown CUID is counted as Unknown.
		// AaReportService, which exists but is of another kind, is counted as Failed with a
		// "cannot be found" message.
		assertEquals(0, update("null", "ClientAction", "AaNoSuchObject.SI_ML_DESCRIPTION=x\n"
			+ "AaReportService.SI_ML_DESCRIPTION=y\n"));
		assertTrue(err.contains("Unknown: 1") && err.contains("Failed: 1"));
		assertTrue(err.contains("FAILURE: The InfoObject of AaReportService cannot be found!"));
	}

	@Test
	public void missingCmsExitsWithOne() throws Exception {
		// Without the file, logging on fails with SDKException and the run exits with 1, and no
		// CMS file is written.
		assertTrue(cms.delete());
		assertEquals(1, update("null", "null", "AaRefreshUsage.SI_TOOLTIP=x\n"));
		assertTrue(err.contains("SDKException"));
		assertFalse(cms.exists());
	}
}
