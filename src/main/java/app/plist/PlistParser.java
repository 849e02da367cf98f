package app.plist;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser
{
	// We don't use namespaces
	private static final String NO_NAMESPACE = null;
	public static final String DATA_TAG = "data";
	public static final String INTEGER_TAG = "integer";
	public static final String STRING_TAG = "string";
	public static final String DATE_TAG = "date";
	public static final String REAL_TAG = "real";
	public static final String ARRAY_TAG = "array";
	public static final String DICT_TAG = "dict";
	public static final String TRUE_TAG = "true";
	public static final String FALSE_TAG = "false";
	public static final String KEY_TAG = "key";
	public static final String PLIST_TAG = "plist";

	// Parses an array on a plist
	private JSONArray parseArray(XmlPullParser parser) throws IOException, XmlPullParserException, JSONException {
		JSONArray array = new JSONArray();

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, ARRAY_TAG);
		// Each nested parse call returns with the cursor on its own end tag, so the next END_TAG
		// seen here is the array's own closing tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			// Only dict elements are added to the array.
			if (name.equals(DICT_TAG)) {
				array.put(parseDict(parser));
			} else {
				// Other elements are passed over whole, so the array's end tag still ends the loop.
				skipElement(parser);
			}
		}

		return array;
	}

	/*
	*	DATA ELEMENT
	 */
	private String parseData(XmlPullParser parser) throws IOException, XmlPullParserException {
		String data;

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, DATA_TAG);
		data = readText(parser);
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, DATA_TAG);

		return data;
	}

	/*
	*	DATE ELEMENT
	*	We are considering a date as string.
	 */
	private String parseDate(XmlPullParser parser) throws IOException, XmlPullParserException {
		String date;

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, DATE_TAG);
		date = readText(parser);
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, DATE_TAG);

		return date;
	}

	/*
	*	INTEGER ELEMENT
	 */
	private int parseInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
		int integer;

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, INTEGER_TAG);
		// Integer.valueOf throws NumberFormatException on an empty element, non-numeric text or a
		// value outside the int range.
		integer = Integer.valueOf(readText(parser));
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, INTEGER_TAG);

		return integer;
	}

	/*
	*	KEY TAG
	 */
	private String parseKey(XmlPullParser parser) throws IOException, XmlPullParserException {
		String key; // key is a string and must be placed before an object

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, KEY_TAG);
		key = readText(parser);
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, KEY_TAG);

		return key;
	}

	/*
	*	PLIST TAG
	*	is the root TAG
	* 	only contains a Dictionary object
	 */
	private JSONObject parsePlist(XmlPullParser parser) throws
		XmlPullParserException,
		IOException,
		JSONException
	{
		JSONObject plistRootDict = null;

		// Throws if the root element is not plist.
		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, PLIST_TAG);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue; // ignore the content of PLIST markup
			}

			// Returns null if the plist has no dict. If there are several, the last one wins.
			if (parser.getName().equals(DICT_TAG)) {
				plistRootDict = parseDict(parser); // delegates parsing to parseDict
			}
		}

		return plistRootDict;
	}

	/*
	* 	TYPE REAL TAG
	 */
	private double parseReal(XmlPullParser parser) throws IOException, XmlPullParserException {
		double real;

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, REAL_TAG);
		// Double.valueOf throws NumberFormatException on an empty element or non-numeric text.
		real = Double.valueOf(readText(parser));
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, REAL_TAG);
		return real;
	}

	/*
	 	STRING TAG
	 */
	private String parseStringElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String string;

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, STRING_TAG);
		string = readText(parser);
		parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, STRING_TAG);

		return string;
	}

	// Extracts the text value of the current element, or "" if it has none.
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";

		// next() increments the cursor
		// if the element has text
		// the next cursor position will be a TEXT event type
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}

		return result;
	}

	private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		// skips the current element and everything nested in it
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}

		// Counts the current start tag as depth 1. For <true/>, the matching END_TAG brings depth
		// to 0, which leaves the cursor on it for the caller's loop.
		int depth = 1;
		int eventType;
		while (depth != 0) {
			eventType = parser.next();
			switch (eventType) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	// parses a plist input stream
	public JSONObject parseStream(InputStream inputStream) throws XmlPullParserException, IOException, JSONException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(
				XmlPullParser.FEATURE_PROCESS_NAMESPACES,
				false
			);
			// A null encoding lets the parser detect it from the stream.
			parser.setInput(inputStream, null);
			// Always start at 1st tag
			parser.nextTag();

			return parsePlist(parser);
		} finally {
			// Closes the stream even when parsing throws.
			inputStream.close();
		}
	}

	// parses a plist XML string
	public JSONObject parseXml(String xmlContent) throws XmlPullParserException, IOException, JSONException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(
			XmlPullParser.FEATURE_PROCESS_NAMESPACES,
			false
		);
		parser.setInput(new StringReader(xmlContent));
		// Always start at 1st tag
		parser.nextTag();

		return parsePlist(parser);
	}

	/*
		A dict is often used as the root object of a plist
		However, it can be declared inside
	 */
	public JSONObject parseDict(XmlPullParser parser) throws IOException, XmlPullParserException, JSONException {

		JSONObject dict = new JSONObject();

		parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, DICT_TAG);
		String key = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue; // by-pass dict content
			}

			String name = parser.getName();

			if (name.equals(KEY_TAG)) {
				key = parseKey(parser);
			} else {
				// A value with no preceding key is ignored.
				if (key != null) {
					if (name.equals(DATA_TAG)) {
						// JSONObject.put replaces an earlier value, so a duplicate key keeps the
						// last one.
						dict.put(key, parseData(parser));
					} else if (name.equals(INTEGER_TAG)) {
						dict.put(key, parseInteger(parser));
					} else if (name.equals(STRING_TAG)) {
						dict.put(key, parseStringElement(parser));
					} else if (name.equals(DATE_TAG)) {
						dict.put(key, parseDate(parser));
					} else if (name.equals(REAL_TAG)) {
						dict.put(key, parseReal(parser));
					} else if (name.equals(ARRAY_TAG)) {
						dict.put(key, parseArray(parser));
					} else if (name.equals(DICT_TAG)) {
						dict.put(key, parseDict(parser)); // recursively parse another dict
					} else if (name.equals(TRUE_TAG) || name.equals(FALSE_TAG)) {

						// The tag name itself is the value: "true" gives TRUE and "false" gives
						// FALSE.
						dict.put(key, Boolean.valueOf(name));
						skipElement(parser); // this element does not have a value
					}
					// a key only applies to the element right after it
					key = null;
				}
			}
		}

		return dict;
	}

}
