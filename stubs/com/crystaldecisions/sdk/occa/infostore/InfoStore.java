// Stand-in for the BusinessObjects Enterprise SDK (see README.md): written from what UpdateClientActionsProp calls.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.celib.properties.IDHelper;
import com.crystaldecisions.celib.properties.PropertyBag;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The InfoStore of a CMS kept in one XML file: a <cms> root holding an
 * <infoobject table="..."> per object, made of <property name="...">value</property>
 * and <bag name="...">...</bag> elements; the items of an indexed bag are bags named 1, 2, ...
 */
public class InfoStore implements IInfoStore {
	/**
	 * Only statements of the form SELECT TOP n ... FROM ... WHERE are accepted, with conditions of
	 * = or IN joined by AND; any other statement throws SDKException. The CMS query language of
	 * the SDK also accepts OR and ORDER BY.
	 */
	private static final Pattern SELECT = Pattern.compile(
		"SELECT\\s+TOP\\s+(\\d+)\\s+.*?\\s+FROM\\s+(.+?)\\s+WHERE\\s+(.+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CONDITION = Pattern.compile(
		"(\\w+)\\s*(?:=\\s*('[^']*')|IN\\s*\\((.*)\\))", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final File file;
	private final Document document;

	public InfoStore(File file) throws SDKException {
		this.file = file;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new SDKException("Cannot log on to the CMS " + file, e);
		}
		if (!"cms".equals(document.getDocumentElement().getTagName())) {
			throw new SDKException(file + " is no CMS file", null);
		}
	}

	/** SELECT TOP n ... FROM tables WHERE NAME='value' AND NAME IN (values) ...; whole objects come back */
	public IInfoObjects query(String statement) throws SDKException {
		Matcher select = SELECT.matcher(statement.trim());
		if (!select.matches()) {
			throw new SDKException("Cannot read the query " + statement, null);
		}
		int top = Integer.parseInt(select.group(1));
		List tables = Arrays.asList(select.group(2).trim().split("\\s*,\\s*"));
		String[] conditions = select.group(3).split("(?i)\\s+AND\\s+");
		IInfoObjects result = newInfoObjectCollection();
		NodeList elements = document.getDocumentElement().getElementsByTagName("infoobject");
		for (int i = 0; i < elements.getLength() && result.size() < top; i++) {
			Element element = (Element) elements.item(i);
			if (tables.contains(element.getAttribute("table"))) {
				InfoObject obj = new InfoObject(element);
				if (matches(obj.props, conditions)) {
					result.add(obj);
				}
			}
		}
		return result;
	}

	private static boolean matches(PropertyBag props, String[] conditions) throws SDKException {
		for (int i = 0; i < conditions.length; i++) {
			Matcher condition = CONDITION.matcher(conditions[i].trim());
			if (!condition.matches()) {
				throw new SDKException("Cannot read the condition " + conditions[i], null);
			}
			String name = condition.group(1);
			Object value = props.get(IDHelper.nameToID(name));
			if (value == null && name.equalsIgnoreCase("SI_HIDDEN_OBJECT")) {
				value = "0";
			}
			String[] allowed = (condition.group(2) != null)
				? new String[] {condition.group(2)} : condition.group(3).split(",");
			boolean found = false;
			for (int j = 0; j < allowed.length && !found; j++) {
				String one = allowed[j].trim();
				if (one.startsWith("'") && one.endsWith("'") && one.length() > 1) {
					one = one.substring(1, one.length() - 1);
				}
				found = value != null && one.equalsIgnoreCase(value.toString());
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	public IInfoObjects newInfoObjectCollection() {
		return new InfoObjects();
	}

	/** writes the committed objects back into their elements, then the whole file */
	public void commit(IInfoObjects objects) throws SDKException {
		for (Iterator it = objects.iterator(); it.hasNext();) {
			InfoObject obj = (InfoObject) it.next();
			while (obj.element.hasChildNodes()) {
				obj.element.removeChild(obj.element.getFirstChild());
			}
			write(obj.element, obj.props, "\t");
		}
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new SDKException("Cannot write the CMS " + file, e);
		}
	}

	private static void read(Element element, PropertyBag bag) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				Element child = (Element) node;
				String name = child.getAttribute("name");
				Integer id = name.matches("\\d{1,9}") ? Integer.valueOf(name) : IDHelper.nameToID(name);
				if ("bag".equals(child.getTagName())) {
					PropertyBag sub = new PropertyBag();
					read(child, sub);
					bag.put(id, sub);
				} else {
					String text = child.getTextContent();
					bag.put(id, text.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(text) : text);
				}
			}
		}
	}

	private void write(Element element, PropertyBag bag, String indent) {
		for (Iterator it = bag.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			boolean isBag = entry.getValue() instanceof PropertyBag;
			Element child = document.createElement(isBag ? "bag" : "property");
			child.setAttribute("name", PropertyIDs.idToName((Integer) entry.getKey()));
			element.appendChild(document.createTextNode("\n" + indent + "\t"));
			element.appendChild(child);
			if (isBag) {
				write(child, (PropertyBag) entry.getValue(), indent + "\t");
			} else {
				child.setTextContent(entry.getValue().toString());
			}
		}
		element.appendChild(document.createTextNode("\n" + indent));
	}

	private static class InfoObjects extends ArrayList implements IInfoObjects {
	}

	/** a fresh copy of one <infoobject> element, read at each query */
	private static class InfoObject implements IInfoObject {
		private final Element element;
		private final PropertyBag props = new PropertyBag();

		InfoObject(Element element) {
			this.element = element;
			read(element, props);
		}

		private String get(String name) {
			return String.valueOf(props.get(IDHelper.nameToID(name)));
		}

		public int getID() {
			return Integer.parseInt(get("SI_ID"));
		}

		public String getCUID() {
			return get("SI_CUID");
		}

		public String getKind() {
			return get("SI_KIND");
		}

		public String getTitle() {
			return get("SI_NAME");
		}

		public IProperties properties() {
			return props;
		}
	}
}
