package de.zalsarix.parknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every resource that src/main/res defines must keep the id the committed R.java gives it: the id
 * resolves back to the same type and name in the packaged resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

	@Test
	public void everyDefinedResourceResolvesFromItsCommittedId() throws Exception {
		final Map<String, String> defined = definedResources(new File("src/main/res"));
		assertFalse(defined.isEmpty());
		final Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (final Map.Entry<String, String> resource : defined.entrySet()) {
			final String type = resource.getValue();
			final String name = resource.getKey().substring(type.length() + 1);
			final int id = committedId(type, name);
			try {
				assertEquals(resource.getKey(), type, resources.getResourceTypeName(id));
				assertEquals(resource.getKey(), name, resources.getResourceEntryName(id));
			} catch (final Resources.NotFoundException e) {
				throw new AssertionError(resource.getKey() + " lost its id " + Integer.toHexString(id), e);
			}
		}
	}

	/** The id in R.java; fails for a resource that R.java lacks. */
	private static int committedId(final String type, final String name) throws Exception {
		final Class<?> rType = Class.forName(R.class.getName() + "$" + type);
		try {
			return rType.getField(name.replace('.', '_')).getInt(null);
		} catch (final NoSuchFieldException e) {
			throw new AssertionError(type + "/" + name + " is defined but not in R.java");
		}
	}

	/** "type/name" to type, for each resource the folder defines. */
	private static Map<String, String> definedResources(final File res) throws Exception {
		final Map<String, String> defined = new TreeMap<>();
		assertTrue(res.getAbsolutePath(), res.isDirectory());
		for (final File dir : res.listFiles()) {
			final String dirType = dir.getName().split("-")[0];
			for (final File file : dir.listFiles()) {
				if (dirType.equals("values")) {
					final NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
							.getDocumentElement().getChildNodes();
					for (int i = 0; i < items.getLength(); i++) {
						if (items.item(i) instanceof Element) {
							final Element item = (Element) items.item(i);
							final String type = item.getTagName().equals("item") ? item.getAttribute("type")
									: item.getTagName().endsWith("array") ? "array" : item.getTagName();
							defined.put(type + "/" + item.getAttribute("name"), type);
						}
					}
				} else {
					defined.put(dirType + "/" + file.getName().replaceFirst("(\\.9)?\\.[^.]+$", ""), dirType);
				}
				if (file.getName().endsWith(".xml")) {
					final Matcher id = NEW_ID.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
					while (id.find()) {
						defined.put("id/" + id.group(1), "id");
					}
				}
			}
		}
		return defined;
	}
}
