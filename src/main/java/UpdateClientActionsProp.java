/*
 * Reads localized strings from resource bundles found in JAR files and writes them into
 * multilingual properties of InfoObjects in a Crystal Enterprise CMS. main parses positional
 * arguments, logs on, and for each bundle key uses splitKey to get a CUID and a property path.
 * getKindWithCuid picks a branch, getInfoObjectWithCuid fetches the object, and one of the add
 * methods or modifyPropertyID sets a locale-specific string through addLocalisedString. Every
 * object fetched through queryInfoObject is kept in s_cuidToInfoObjectMap, so repeated keys edit
 * the same instance. That whole map is committed in one call after all files are processed.
 */
import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class UpdateClientActionsProp {
	
	/**
	 * Caches the kind code for each CUID, including KIND_UNKNOWN for CUIDs the query did not find,
	 * so each CUID's kind is queried at most once per run.
	 */
	private static Hashtable s_cuidToInfoObjectKindMap = new Hashtable();
	/**
	 * Maps CUID to the IInfoObject returned by queryInfoObject, so later lookups reuse the same
	 * edited instance; main commits exactly the values of this map, including objects fetched only
	 * to resolve an ID.
	 */
	private static Hashtable s_cuidToInfoObjectMap = new Hashtable();
	
	/**
	 * Used when args[5] is "null"; main splits it on spaces and commas and quotes each part to
	 * build the SI_KIND IN list.
	 */
	private static final String DEFAULT_KIND = 
		"ClientAction,ClientActionUsage,ClientActionSet,AuditEventInfo,MetricDescriptions,Service,ServiceCategory,ServiceContainer,CustomRole,Federation";
	/**
	 * Used verbatim as the FROM list of every query when args[6] is "null".
	 */
	private static final String DEFAULT_CMS_DB = "ci_appobjects,ci_systemobjects,ci_infoobjects";

	/**
	 * Kind names are compared case-insensitively with IInfoObject.getKind().
	 */
	private static final String CLIENT_ACTION_STRING = "ClientAction";
	private static final String CLIENT_ACTIONSET_STRING = "ClientActionSet";
	private static final String CLIENT_ACTION_USAGE_STRING = "ClientActionUsage";
	
	/** an infoobject whose kind is unknown */
	public static final int KIND_UNKNOWN = 0;
	
	/** an infoobject known to be a client action */
	public static final int KIND_CLIENT_ACTION = 1;

	/** an infoobject known to be a usage for a ClientAction */
	public static final int KIND_CLIENT_ACTION_USAGE = 2;

	/** an infoobject known to not be a ClientAction or ClientActionUsage */
	public static final int KIND_OTHER_INFOOBJECT = 3;

	/** an infoobject known to be a ClientActionSet */
	public static final int KIND_CLIENT_ACTIONSET = 4;

	/** indicates that the program finished successfully */
	public static final int EXIT_NORMAL = 0;

	/** indicates that the program terminated due to an exception */
	public static final int EXIT_EXCEPTION = 1;

	/** indicates that the program terminated due to a lack of arguments */
	public static final int EXIT_NO_ARGUMENT = 2;
	
	/**
	 * Percentage already shown as dots, in steps of 10; incrementStatusToComplete tops it up to
	 * 100.
	 */
	private static int outputtedStatusPercent = 0;
	/**
	 * One dot is printed to stdout for each ten percent of files.
	 */
	private static String TEN_PERCENT_OUTPUT = ".";
	
	/**
	 * Needs at least 10 positional arguments: CMS, user, password, resource-name prefix, overwrite
	 * flag, kinds, tables, select list, JAR directory and JAR list, plus an optional
	 * authentication type. The literal "null" selects the default for the password and for
	 * arguments 5 to 10. Progress dots and argument errors go to stdout, diagnostics to stderr.
	 */
	public static void main(String args[]) {
		System.err.println("UpdateClientActionsProp started...");
		System.err.println();

		IEnterpriseSession enterpriseSession = null;
		String cms;
		String username;
		String password;
		String si_kinds;
		String argString;
		StringTokenizer strToken;
		String cms_dbs;
		String cms_bags;

		// The CMS and user are checked before the length check, so a short command line reports
		// the first missing item rather than only "not enough".
		if (args.length == 0) {
			System.out.println("No argument is specified!");
			System.exit(EXIT_NO_ARGUMENT);
		}

		cms = args[0];
		if (cms.length() == 0) {
			System.out.println("No CMS is specified!");
			System.exit(EXIT_NO_ARGUMENT);
		}
		System.err.println("The CMS is: " + cms);

		// Guarded because only args[0] is known to exist at this point.
		username = (args.length > 1) ? args[1] : "";
		if (username.length() == 0) {
			System.out.println("No user name is specified!");
			System.exit(EXIT_NO_ARGUMENT);
		}
		System.err.println("The username is: " + username);

		// args[10] stays optional; exactly 10 arguments use the default authentication type.
		if (args.length < 10) {
			System.out.println("Not enough arguments are specified!");
			System.exit(EXIT_NO_ARGUMENT);
		}

		// The literal "null" stands for an empty password.
		password = (args[2].equals("null")) ? "" : args[2];

		// The name of the resources to be updated
		String objname = args[3];
		System.err.println("The resource name is: " + objname);

		// Specify whether to update the current data defined or NOT
		boolean isOverwrite = args[4].equals("overwrite");

		si_kinds = "";
		if(args[5].equals("null")){
			argString = DEFAULT_KIND;
		} else {
			argString = args[5];
		}

		// Example: "ClientAction, Service" becomes "'ClientAction', 'Service'", ready for the IN
		// clause in queryInfoObject.
		strToken = new StringTokenizer(argString, " ,");
		while (strToken.hasMoreTokens()) {
			if (si_kinds.length() > 0) {
				si_kinds += ", ";
			}
			si_kinds += "'" + strToken.nextToken() + "'";
		}
		System.err.println("The si_kind are: " + si_kinds);

		cms_dbs = (args[6].equals("null")) ? DEFAULT_CMS_DB : args[6];
		System.err.println("The CMS DB are: " + cms_dbs);
	
		// This string is passed as the select list of the object queries, so "*" fetches every
		// property bag the edits need.
		cms_bags = (args[7].equals("null") || args[7].equals("")) ? "*" : args[7];
		System.err.println("The CMS bags are: " + cms_bags);
	
		// The directory of the JAR files
		String defaultDir = "";
		try {
			defaultDir = System.getProperty("user.dir");
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		// Only a warning; the run continues.
		if (defaultDir == null) {
			System.err
					.println("Current Directory is not defined, please provide a valid directory path!");
		}

		String dir = (args[8].equals("null")) ? defaultDir : args[8];
		System.err.println("The directory of *.jar files is: " + dir);

		// The name of the JAR files
		String listOfFiles = (args[9].equals("null")) ? "" : args[9];

		ArrayList filelist = new ArrayList();

		// An explicit list replaces the directory listing and disables the prefix filter below.
		if (listOfFiles.length() > 0) {
			StringTokenizer strToken2 = new StringTokenizer(listOfFiles, " ,");
			while (strToken2.hasMoreTokens()) {
				filelist.add(strToken2.nextToken());
			}
		}
		String[] argFilenames =
			(String[])filelist.toArray(new String[0]);
		System.err.println("The list of *.jar is: " + listOfFiles);

		// The type of the authentication
		String authType = "secEnterprise";

		if (args.length >= 11 && !args[10].equals("null")) {
			authType = args[10];
		}

		System.err.println("Authentication type is: " + authType);

		// Traverse all the Jar files and update the InfoObjects
		try {
			// If logon returns null, nothing is processed or committed and the program still exits
			// normally.
			ISessionMgr sm = CrystalEnterprise.getSessionMgr();
			enterpriseSession = sm.logon(username, password, cms, authType);
			if (enterpriseSession != null) {
				IInfoStore iStore =
					(IInfoStore) enterpriseSession.getService("InfoStore");

				String[] filenames = null;

				File folder = new File(dir);

				if (filelist.size() > 0) {
					filenames = argFilenames;
				} else {
					// File.list returns null when dir is not a readable directory; the next line
					// then throws, and the outer catch exits with EXIT_EXCEPTION.
					filenames = folder.list();
				}
				
				// Example with 25 files: the step is 2.5, so dots print at files 3, 6, 8, 11, 13,
				// 16, 18, 21 and 23, and incrementStatusToComplete adds the tenth. Skipped files
				// still count because the check comes before the filter.
				float nextTenPercentStep = filenames.length/10f;

				for (int fileN = 0; fileN < filenames.length; fileN++) {
					while(fileN > nextTenPercentStep){//increment status if we've reached the file marking the 10% point
						incrementStatusByTenPercent();
						nextTenPercentStep += filenames.length/10f;
					}
					// Get the resource name
					String resourceName = filenames[fileN];
					// If the object name is not defined, update all the
					// JAR files
					if (filelist.size() == 0 && objname != null
						&& !resourceName.startsWith(objname)) {
						continue;
					}

					System.err
						.println(
							"*************************************************************************");
					System.err.println(
						"*** The current resources is: " + resourceName);

					// The bundles of each JAR are read in turn, and null bundles are skipped.
					JarHelper jh = new JarHelper(dir + "/" + resourceName);

					while (jh.hasNext()) {
						ResourceBundle bundle = jh.nextResourceBundle();
						if(bundle == null)
							continue;

						String theSupportedLocale = "";
						// The locale comes from the file name: the text after the last '_' without
						// the last four characters. Example "actions_fr_FR.jar": the tail "FR" is
						// upper case and the previous '_' is 3 characters earlier, so the locale
						// becomes "fr_FR". For "actions_de.jar" it stays "de".
						int posn = resourceName.lastIndexOf('_');
						theSupportedLocale =
							resourceName.substring(posn + 1, resourceName.length() - 4);
						int posn2 = resourceName.lastIndexOf('_', posn - 1);
						if (3 == posn - posn2
							&& theSupportedLocale.equals(
								theSupportedLocale.toUpperCase())) {
							theSupportedLocale =
								resourceName.substring(posn2 + 1, resourceName.length() - 4);
						}
						System.err.println("Locale is: " + theSupportedLocale);

						Enumeration iter = bundle.getKeys();
						String[] subKeys = null;
						// The counters are per bundle and are printed after its keys are
						// processed.
						int succeeded = 0;
						int failed = 0;
						int unknown = 0;

						while (iter.hasMoreElements()) {
							String key = (String) iter.nextElement();
							String value = bundle.getString(key);

							// subKeys[0] is always treated as the CUID. The other parts are
							// property names or bracketed selectors, depending on the kind.
							subKeys = splitKey(key);

							int whichKind =
								getKindWithCuid(iStore, cms_dbs, subKeys[0]);
							IInfoObject theObj = null;
							String theObjID = null;

							// A kind-matching object that somehow has another kind is counted in
							// none of the three counters. A key with fewer parts than its branch
							// reads throws, which ends the whole run without a commit.
							switch (whichKind) {
								// Usage keys have the form CUID.PROPERTY, where PROPERTY is
								// SI_DISPLAY_NAME or SI_TOOLTIP on the object's top-level bags.
								case KIND_CLIENT_ACTION_USAGE :
									System.err.println();
									System.err.println(
										subKeys[0] + " " + subKeys[1]);
									// Returns null when the object's kind is not in si_kinds,
									// which counts as a failure even though getKindWithCuid found
									// it.
									theObj =
										getInfoObjectWithCuid(
											iStore,
											cms_dbs,
											si_kinds,
											cms_bags,
											subKeys[0]);
									if (theObj != null) {
										theObjID = String.valueOf(theObj.getID());
										System.err.println(
											"The ActionClientUsage ID is: "
												+ theObjID);

										// modify the ClientActionUsage
										if (theObj
											.getKind()
											.compareToIgnoreCase(
												CLIENT_ACTION_USAGE_STRING)
											== 0) {
											addClientActionUsage(
												theObj,
												subKeys[1],
												theSupportedLocale,
												value,
												isOverwrite);
											succeeded++;
										}
									} else {
										System.err.println(
											"FAILURE: The ActionClientUsage of "
												+ subKeys[0]
												+ " cannot be found!");
										failed++;
									}
									break;

								// For other objects, a key without '@' names SI_ML_DESCRIPTION or
								// SI_ML_DISPLAY_NAME. A key with '@' is a path walked by
								// modifyPropertyID.
								case KIND_OTHER_INFOOBJECT :
									System.err.println();
									System.err.println(key);
									theObj =
										getInfoObjectWithCuid(
											iStore,
											cms_dbs,
											si_kinds,
											cms_bags,
											subKeys[0]);
									if (theObj != null) {
										theObjID = String.valueOf(theObj.getID());
										System.err.println(
											"The InfoObject ID is: " + theObjID);

										int index = key.indexOf("@");
										if (index < 0) {
											addInfoObjectDescriptionOrName(
												theObj,
												subKeys[1],
												theSupportedLocale,
												value,
												isOverwrite);
											// Counted as succeeded whatever
											// addInfoObjectDescriptionOrName does with the
											// property name.
											succeeded++;
										}else{
											if(modifyPropertyID(theObj,
												subKeys,
												theSupportedLocale,
												value,
												isOverwrite,
												iStore,
												cms_dbs,
												cms_bags)){
												succeeded++;
											}else{
												failed++;
											}
										}
									} else {
										System.err.println(
											"FAILURE: The InfoObject of "
												+ subKeys[0]
												+ " cannot be found!");
										failed++;
									}
									break;

								// Action and action-set keys have three parts. subKeys[2] names
								// the property, and the same value is written to both the default
								// and the applied bags.
								case KIND_CLIENT_ACTIONSET :
								case KIND_CLIENT_ACTION :
									System.err.println();
									System.err.println(
										subKeys[0] + " " + subKeys[1] + " " + subKeys[2]);
									theObj =
										getInfoObjectWithCuid(
											iStore,
											cms_dbs,
											si_kinds,
											cms_bags,
											subKeys[0]);
									if (theObj != null) {
										theObjID = String.valueOf(theObj.getID());
										System.err.println(
											"The Action ID is: " + theObjID);

										// modify the ClientAction
										if (theObj
											.getKind()
											.compareToIgnoreCase(
												CLIENT_ACTION_STRING)
											== 0
											|| theObj
												.getKind()
												.compareToIgnoreCase(
													CLIENT_ACTIONSET_STRING)
												== 0) {
											// modify the default properties
											addClientActionDefaultProp(
												theObj,
												subKeys[2],
												theSupportedLocale,
												value,
												isOverwrite);

											// modify the applied properties
											addClientActionAppliedProp(
												theObj,
												subKeys[2],
												theSupportedLocale,
												value,
												isOverwrite);
											succeeded++;
										}
									} else {
										System.err.println(
											"FAILURE: The Action of "
												+ subKeys[0]
												+ " cannot be found!");
										failed++;
									}
									break;

								default :
									unknown++;
									break;
							}
						}
						System.err.println(
							"\n\tProcessed: " + (succeeded + failed + unknown));
						System.err.println("\t\tSucceeded: " + succeeded);
						System.err.println("\t\tFailed: " + failed);
						System.err.println("\t\tUnknown: " + unknown);
					}
				}
				// One commit covers every cached object, edited or not. An exception before this
				// point means nothing is committed.
				IInfoObjects objs = iStore.newInfoObjectCollection();
				objs.addAll(s_cuidToInfoObjectMap.values());
				iStore.commit(objs);
				enterpriseSession.logoff();
				System.err.println("InfoObjects change has been committed.");
			}
		} catch (Exception e) {
			// The session is logged off before exiting so the CMS session is not left open.
			if (enterpriseSession != null) {
				enterpriseSession.logoff();
			}
			e.printStackTrace();
			System.exit(EXIT_EXCEPTION);
		}

		System.err.println();
		System.err.println("UpdateClientActionsProp ended...");
		// Fills the progress line to ten dots and ends it with a newline.
		incrementStatusToComplete();
		System.exit(EXIT_NORMAL);
	}

	private static String[] splitKey(String key) throws IOException {
		CharArrayReader sr = new CharArrayReader(key.toCharArray());

		StreamTokenizer st = new StreamTokenizer(sr);

		st.quoteChar('\'');
		st.whitespaceChars('.', '.');
		// { and } are returned as single-character tokens
		st.wordChars('_', '_');
		st.wordChars('@', '@');
		st.ordinaryChar('{');
		st.ordinaryChar('}');

		Vector subKeys = new Vector();
		StringBuffer sb = null;
		int tokenType;
		boolean continueTokenizing = true;

		while (continueTokenizing) {
			tokenType = st.nextToken();
			switch (tokenType) {
				case StreamTokenizer.TT_EOF :
					continueTokenizing = false;
					break;

				// Parts between '{' and '}' are joined without separators into one entry.
				case '{' :
					sb = new StringBuffer();
					sb.append('{');
					break;

				case '}' :
					sb.append('}');
					subKeys.add(sb.toString());
					sb = null;
					break;

				case StreamTokenizer.TT_WORD :
					// if have a sb that means tokenStarted but not ended
					if (sb != null) {
						sb.append(st.sval);
					} else {
						subKeys.add(st.sval);
					}
					break;

				case '\'' : 
					// if have a sb that means tokenStarted but not ended
					if (sb != null) {
						sb.append(st.sval);
					} else {
						subKeys.add(st.sval);
					}
					break;
					
				default :
					break;
			}
		} // end while

		String[] keys = new String[subKeys.size()];
		subKeys.copyInto(keys);
		return keys;
	}

	/**
	 * Queries one object's SI_KIND across all cms_dbs without a kind filter, including hidden
	 * objects, and maps the result to a KIND_ constant. The answer, including KIND_UNKNOWN for no
	 * match, is cached in s_cuidToInfoObjectKindMap. The CUID is inserted between single quotes as
	 * given.
	 */
	private static int getKindWithCuid(
		IInfoStore infoStore,
		String cms_dbs,
		String infoObjectCuid)
		throws SDKException {
		if (s_cuidToInfoObjectKindMap.containsKey(infoObjectCuid)) {
			return ((Integer) s_cuidToInfoObjectKindMap
				.get(infoObjectCuid)).intValue();
		}

		int result = KIND_UNKNOWN;
		StringBuffer buffer = new StringBuffer();
		buffer
			.append("SELECT TOP 1 SI_KIND")
			.append(" FROM ")
			.append(cms_dbs)
			.append(" WHERE SI_CUID='")
			.append(infoObjectCuid)
			.append("'")
			.append(" AND SI_HIDDEN_OBJECT IN (0,1)");

		System.err.println("The SQL query is: " + buffer.toString());
		IInfoObjects infoColl = infoStore.query(buffer.toString());

		if (infoColl != null && infoColl.size() > 0) {
			IInfoObject theObj = (IInfoObject) infoColl.get(0);
			String kind = theObj.getKind();
			if (kind.compareToIgnoreCase(CLIENT_ACTION_STRING) == 0) {
				result = KIND_CLIENT_ACTION;
			} else if (kind.compareToIgnoreCase(CLIENT_ACTIONSET_STRING) == 0){
				result = KIND_CLIENT_ACTIONSET;
			} else if (kind.compareToIgnoreCase(CLIENT_ACTION_USAGE_STRING) == 0) {
				result = KIND_CLIENT_ACTION_USAGE;
			} else {
				result = KIND_OTHER_INFOOBJECT;
			}
		}
		s_cuidToInfoObjectKindMap.put(infoObjectCuid, new Integer(result));
		return result;
	}

	/**
	 * Builds a TOP 1 query from the select list, tables and WHERE text. The SI_KIND filter is
	 * added only when si_kinds is non-null. The first result is cached under its own CUID, which
	 * also puts it in the final commit.
	 */
	private static IInfoObject queryInfoObject(
		IInfoStore infoStore,
		String cms_dbs,
		String si_kinds,
		String whereSubclause,
		String properties)
		throws SDKException {
		StringBuffer buffer = new StringBuffer();
		buffer
			.append("SELECT TOP 1 ")
			.append(properties)
			.append(" FROM ")
			.append(cms_dbs)
			.append(" WHERE ")
			.append(whereSubclause)
			.append(" AND SI_HIDDEN_OBJECT IN (0,1)");
		if (null != si_kinds) {
			buffer.append(" AND SI_KIND IN (").append(si_kinds).append(")");
		}

		System.err.println("The SQL query is: " + buffer.toString());
		IInfoObjects infoColl = infoStore.query(buffer.toString());

		if (infoColl != null && infoColl.size() > 0) {
			IInfoObject obj = (IInfoObject) infoColl.get(0);
			s_cuidToInfoObjectMap.put(obj.getCUID(), obj);
			return obj;
		}
		return null;
	}

	/**
	 * Turns a CUID into its numeric ID, used by modifyPropertyID for SI_ID matching. It searches
	 * without a kind filter and returns null when the object is not found or an SDKException
	 * occurs, after printing the exception.
	 */
	private static Integer getInfoObjectId(
			IInfoStore iStore,
			String cms_dbs,
			String cuid,
			String properties)
			throws SDKException {
		if (s_cuidToInfoObjectMap.containsKey(cuid)) {
			return new Integer(((IInfoObject) s_cuidToInfoObjectMap
					.get(cuid)).getID());
		}
		try {
			IInfoObject obj = queryInfoObject(iStore,cms_dbs,null, //where subclause
					new StringBuffer()
					.append("SI_CUID='")
					.append(cuid)
					.append("'").toString(),
					properties);
			if (null == obj)
				return null ;
			return new Integer(obj.getID());
		} catch (SDKException e) {
			e.printStackTrace();
			return null ;
		}
	}
	
	/**
	 * The cache is checked first, so a cached object is returned even if its kind is outside
	 * si_kinds. An empty CUID, a failed query or no match all yield null, and any exception is
	 * printed.
	 */
	private static IInfoObject getInfoObjectWithCuid(
		IInfoStore iStore,
		String cms_dbs,
		String si_kinds,
		String properties,
		String cuid) {
		if (s_cuidToInfoObjectMap.containsKey(cuid)) {
			return ((IInfoObject) s_cuidToInfoObjectMap
				.get(cuid));
		}
		try {
			if (null == cuid || cuid.length() <= 0)
				throw new SDKException.ObjectNotFound(cuid);
			
			return queryInfoObject(iStore, cms_dbs, si_kinds,
					new StringBuffer()
					.append("SI_CUID='")
					.append(cuid)
					.append("'").toString(),
					properties);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Does nothing unless the property name matches SI_DISPLAY_NAME or SI_TOOLTIP, ignoring case.
	 * It edits the bag nested under SI_DEFAULT_PROPERTIES. An existing entry for the locale is
	 * replaced only when overwrite is set, and is skipped silently otherwise; a missing entry is
	 * always added.
	 */
	private static void addClientActionDefaultProp(
		IInfoObject obj,
		String propertyName,
		String locale,
		String value,
		boolean overwrite) {
		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_DISPLAY_NAME))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag defaultBag =
				(PropertyBag)inflatedProps.getPropertyBag(
					PropertyIDs.SI_DEFAULT_PROPERTIES);
			PropertyBag displayBag =
				(PropertyBag)defaultBag.getPropertyBag(
					PropertyIDs.SI_DISPLAY_NAME);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a default SI_DISPLAY_NAME of ClientAction of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a default SI_DISPLAY_NAME of ClientAction of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}

		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_TOOLTIP))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag defaultBag =
				(PropertyBag)inflatedProps.getPropertyBag(
					PropertyIDs.SI_DEFAULT_PROPERTIES);
			PropertyBag displayBag =
				(PropertyBag)defaultBag.getPropertyBag(
					PropertyIDs.SI_TOOLTIP);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a default SI_TOOLTIP of ClientAction of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a default SI_TOOLTIP of ClientAction of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}
	}

	/**
	 * Same rules as addClientActionDefaultProp, applied to the bags under SI_APPLIED_PROPERTIES.
	 */
	private static void addClientActionAppliedProp(
		IInfoObject obj,
		String propertyName,
		String locale,
		String value,
		boolean overwrite) {
		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_DISPLAY_NAME))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag appliedBag =
				(PropertyBag)inflatedProps.getPropertyBag(
					PropertyIDs.SI_APPLIED_PROPERTIES);
			PropertyBag displayBag =
				(PropertyBag)appliedBag.getPropertyBag(
					PropertyIDs.SI_DISPLAY_NAME);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a applied SI_DISPLAY_NAME of ClientAction of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a applied SI_DISPLAY_NAME of ClientAction of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}

		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_TOOLTIP))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag appliedBag =
				(PropertyBag)inflatedProps.getPropertyBag(
					PropertyIDs.SI_APPLIED_PROPERTIES);
			PropertyBag displayBag =
				(PropertyBag)appliedBag.getPropertyBag(
					PropertyIDs.SI_TOOLTIP);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a applied SI_TOOLTIP of ClientAction of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a applied SI_TOOLTIP of ClientAction of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}
	}

	/**
	 * Same add or overwrite rules, but on the SI_DISPLAY_NAME and SI_TOOLTIP bags at the top level
	 * of the usage object.
	 */
	private static void addClientActionUsage(
		IInfoObject obj,
		String propertyName,
		String locale,
		String value,
		boolean overwrite) {
		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_DISPLAY_NAME))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag displayBag =
				(PropertyBag)inflatedProps.getPropertyBag(
					PropertyIDs.SI_DISPLAY_NAME);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a SI_DISPLAY_NAME of ClientActionUsage of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a SI_DISPLAY_NAME of ClientActionUsage of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}

		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_TOOLTIP))
			== 0) {
			PropertyBag inflatedProps = (PropertyBag) obj.properties();
			PropertyBag displayBag =
				(PropertyBag)inflatedProps.getPropertyBag(PropertyIDs.SI_TOOLTIP);

			if (displayBag.containsKey(IDHelper.nameToID(locale))) {
				if (overwrite) {
					addLocalisedString((IProperties) displayBag, locale, value);
					System.err.println(
						"Modified a SI_TOOLTIP of ClientActionUsage of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " with "
							+ value);
				}
			} else {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Added a SI_TOOLTIP of ClientActionUsage of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		}
	}
	
	/**
	 * Walks path from index 1. A plain part descends into the named nested bag. A "{NAME@VALUE}"
	 * part selects the first indexed child, 1 to SI_TOTAL, whose NAME property equals VALUE
	 * ignoring case. The bag reached at the end receives the localized string under the usual
	 * overwrite rule. Returns false at the first step that cannot be resolved, leaving the object
	 * unchanged.
	 */
	private static boolean modifyPropertyID(
			IInfoObject obj,
			String path[],
			String locale,
			String value,
			boolean overwrite,
			IInfoStore iStore,
			String cms_dbs,
			String properties) throws SDKException{
		int pathN = 1;
		IProperties props = obj.properties();
		IProperties subprops;
		while ( pathN < path.length ){
			if (path[pathN].indexOf('@') == -1){
				if (null == props.getProperty(path[pathN])){
					System.err.println(
							"ERROR in " + "modifyPropertyID()"
							+ ": " + path[pathN]
							+ " cannot be found in "
							+ obj.getTitle());
					return false ;
				}
				props = (IProperties)props.getProperty(path[pathN]).getValue();
				pathN++;
				continue;
			}
			// Indexed bags carry their child count in SI_TOTAL; without it the selector cannot be
			// applied.
			if (!props.containsKey(PropertyIDs.nameToID("SI_TOTAL"))){
				System.err.println(
						"ERROR in " + "modifyPropertyID()"
						+ ": " + path[pathN]
						+ " specifies an indexed property bag that cannot be found in "
						+ obj.getTitle());
				return false ;
			}
			int indexCount = (Integer)props.getProperty(PropertyIDs.nameToID("SI_TOTAL")).getValue();
			String propertyName = path[pathN].substring(1, path[pathN].indexOf('@')) ;
			String propertyValue = path[pathN].substring(path[pathN].indexOf('@')+1,path[pathN].length()-1) ;
			if ('\'' == propertyValue.charAt(0) && '\'' == propertyValue.charAt(propertyValue.length()-1))
				propertyValue = propertyValue.substring(1,propertyValue.length()-1) ;
			// If no child has an SI_CUID property, the CUID is resolved to its ID and the match
			// switches to SI_ID, compared as a decimal string.
			if ("SI_CUID".equals(propertyName)){
				boolean switchToId = true ;
				for (int i=1; i<=indexCount; i++){
					subprops = (IProperties)props.getProperty(new Integer(i)).getValue();

					if (null != subprops.getProperty(propertyName)){
						switchToId = false ;
						break ;
					}
				}
				if (switchToId){
					propertyName = "SI_ID";
					// May query and cache the referenced object, which adds it to the final
					// commit.
					Integer id = getInfoObjectId(iStore,cms_dbs,propertyValue,properties);
					if (null == id){
						System.err.println(
								"ERROR in " + "modifyPropertyID()"
								+ ": " + path[pathN]
								+ " specifies a CUID that cannot be found while processing "
								+ obj.getTitle());
						return false ; 
					}
					propertyValue = id.toString() ;
				}
			}
			boolean matchingIndexFound = false ;
			for (int i=1; i<=indexCount; i++){
				subprops = (IProperties)props.getProperty(new Integer(i)).getValue();
				String subpropsValueToMatch = null ;
				if (null == subprops.getProperty(propertyName))
					continue ;
				// Child values may be String or Integer; an Integer is compared through its
				// decimal text. Any other type leaves the value null, so that child never matches.
				try {
					subpropsValueToMatch = (String)subprops.getProperty(propertyName).getValue();
				}catch (ClassCastException e) {
					try {
						Integer numericValue = (Integer)subprops.getProperty(propertyName).getValue();
						subpropsValueToMatch = numericValue.toString();
					}catch (ClassCastException e2) {
					}
				}
				if (propertyValue.equalsIgnoreCase(subpropsValueToMatch)){
					matchingIndexFound = true ;
					props = subprops ;
					break ;
				}
			}
			if (!matchingIndexFound){
				System.err.println(
						"ERROR in " + "modifyPropertyID()"
						+ ": " + path[pathN]
						+ " failed to match an property in "
						+ obj.getTitle());
				return false ;
			}
			pathN++;
		}
		// The locale key, such as "fr_FR", is looked up in the final bag; the locale string is
		// stored in place of the old one only when overwrite is set.
		if (props.containsKey(IDHelper.nameToID(locale))) {
			if (overwrite) {
				addLocalisedString(props, locale, value);
				System.err.println(
					"Modify property of " + path[path.length-1] + " of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			}
		} else {
			addLocalisedString(props, locale, value);
			System.err.println(
				"Add property of " + path[path.length-1] + " of "
					+ obj.getTitle()
					+ " of "
					+ locale
					+ " with "
					+ value);
		}
		return true ;
	}

	/**
	 * Splits the locale at the first '_': "fr_FR" gives Locale("fr", "FR"), and "de" gives
	 * Locale("de", ""). A leading '_' (index 0) keeps the whole string as the language.
	 */
	private static void addLocalisedString(
		IProperties prop,
		String locale,
		String value) {
		String loc_language = locale;
		String loc_country = "";

		int index = locale.indexOf('_');
		if (index > 0) {
			loc_language = locale.substring(0, index);
			loc_country = locale.substring(index + 1, locale.length());
		}
		Locale loc = new Locale(loc_language, loc_country);
		prop.setString(loc, value);
	}

	/**
	 * Maps the name, ignoring case, to SI_ML_DESCRIPTION or SI_ML_DISPLAY_NAME and rejects any
	 * other name with a message. Unlike the other add methods, it also logs when an existing value
	 * is left unchanged.
	 */
	private static void addInfoObjectDescriptionOrName(
		IInfoObject obj,
		String propertyName,
		String locale,
		String value,
		boolean overwrite) {

		// Figure out which property
		Integer propertyID;
		if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_ML_DESCRIPTION))
			== 0) {
			propertyID = PropertyIDs.SI_ML_DESCRIPTION;
		} else if (propertyName.compareToIgnoreCase(
			PropertyIDs.idToName(PropertyIDs.SI_ML_DISPLAY_NAME))
			== 0) {
			propertyID = PropertyIDs.SI_ML_DISPLAY_NAME;
		} else {
			System.err.println("addInfoObjectDescriptionOrName() passed an unexpected propertyName "+propertyName);
			return;
		}

		PropertyBag inflatedProps = (PropertyBag) obj.properties();
		PropertyBag displayBag =
			(PropertyBag)inflatedProps.getPropertyBag(propertyID);

		if (displayBag.containsKey(IDHelper.nameToID(locale))) {
			if (overwrite) {
				addLocalisedString((IProperties) displayBag, locale, value);
				System.err.println(
					"Modified a "
						+ propertyName
						+ " of InfoObject of "
						+ obj.getTitle()
						+ " of "
						+ locale
						+ " with "
						+ value);
			} else{
				System.err.println(
						"Left a "
							+ propertyName
							+ " of InfoObject of "
							+ obj.getTitle()
							+ " of "
							+ locale
							+ " unchanged.  Value exists and overwrite not specified.");
			}
		} else {
			addLocalisedString((IProperties) displayBag, locale, value);
			System.err.println(
				"Added a "
					+ propertyName
					+ " of InfoObject of "
					+ obj.getTitle()
					+ " of "
					+ locale
					+ " with "
					+ value);
		}
	}

	/**
	 * Called from main's file loop each time a tenth of the file list has been passed.
	 */
	private static void incrementStatusByTenPercent(){
		System.out.print(TEN_PERCENT_OUTPUT);
		outputtedStatusPercent += 10;
	}

	/**
	 * Adds only the dots still missing, so the line always totals ten dots, even for an empty file
	 * list.
	 */
	private static void incrementStatusToComplete(){
		while (outputtedStatusPercent < 100){
			System.out.print(TEN_PERCENT_OUTPUT);
			outputtedStatusPercent += 10;
		}
		System.out.println();
	}
}
