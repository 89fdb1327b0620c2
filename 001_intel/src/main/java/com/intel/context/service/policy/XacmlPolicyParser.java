package com.intel.context.service.policy;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for parsing an XACML content
 */
public final class XacmlPolicyParser {

	private String effect = "";

	private String policyId = "";

	private List<String> targetActions = null;

	private Map<String, String> attributes = null;

	private boolean subscription = false;

	private boolean historical = false;


	/**
	 * Parses an XML String
	 *
	 * @param content
	 *            the XML content
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public final void parse(String content) throws XmlPullParserException, IOException {
		// Namespaces are off, so element names are matched by their literal local text, such as
		// "Policy" or "Rule".
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new ByteArrayInputStream(content.getBytes()), null);
		// Moves to the root element, which parsePolicy requires to be a Policy start tag.
		parser.nextTag();
		parsePolicy(parser);
	}

	/**
	 * Returns if the {@link XacmlPolicyParser} result value is a permit or not.
	 *
	 * @return if the result is a permit
	 */
	public final boolean isPermit() {
		// The effect comes from the last Rule's Effect attribute. Any other value, including a
		// missing Policy Rule, counts as not permit.
		if ("Permit".equals(this.effect)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the Policy ID of the {@link XacmlPolicyParser}.
	 *
	 * @return the policy ID
	 */
	public final String getPolicyId() {
		return this.policyId;
	}

	
	/**
	 * Returns the Target Actions of the {@link XacmlPolicyParser}.
	 *
	 * @return the list of target actions
	 */
	public final List<String> getTargetActions() {
		return this.targetActions;
	}

	/**
	 * Returns the Attributes of the {@link XacmlPolicyParser}.
	 *
	 * @return a map of attributes of policy
	 */
	public final Map<String, String> getAttributes() {
		return this.attributes;
	}

	/**
	 * Returns if the {@link XacmlPolicyParser} result value is for a
	 * Subscription or not.
	 *
	 * @return if the result is for a Subscription
	 */
	public final boolean isSubscription() {
		// The flag set during Match parsing takes precedence. Otherwise the "API" attribute of the
		// last parsed Rule is checked.
		if (this.subscription) {
			return true;
		}
		
		String apiValue = (null == this.attributes) ? null : this.attributes.get("API");
		if (null != apiValue) {
			return apiValue.equals("SUBSCRIPTION");
		}
		
		return false;
	}


	/**
	 * Returns if the {@link XacmlPolicyParser} result value is for a historical request or not.
	 *
	 * @return if the result is for a historical request
	 */
	public final boolean isHistorical() {
		if (this.historical) {
			return true;
		}
		
		String apiValue = (null == this.attributes) ? null : this.attributes.get("API");
		if (null != apiValue) {
			return apiValue.equals("HISTORICAL");
		}
		
		return false;
	}

	/**
	 * Parse Policy data from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private void parsePolicy(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Each loop below stops at the next END_TAG at its own level, which is the closing tag of
		// the element it entered. Nested elements are consumed by helper calls or skipElement.
		parser.require(XmlPullParser.START_TAG, null, "Policy");
		this.policyId = parser.getAttributeValue(null, "PolicyId");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Target")) {
				parser.require(XmlPullParser.START_TAG, null, "Target");
				List<String> actions = null;
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					// Starts by looking for the AnyOf tag
					if (name.equals("AnyOf")) {

						parser.require(XmlPullParser.START_TAG, null, "AnyOf");
						// Each AnyOf starts a new list, so only the last AnyOf in the Target sets
						// targetActions.
						actions = new ArrayList<String>();
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							name = parser.getName();
							if (name.equals("AllOf")) {
								String matchAction = parseAllOf(parser);
								// Duplicate identifiers are kept once, in order of first
								// appearance. A null match is also added once.
								if (!actions.contains(matchAction))
									actions.add(matchAction);
							} else {
								skipElement(parser);
								name = parser.getName();
							}
						}
					} else {
						skipElement(parser);
					}
				}

				// Stays null when the Target has no AnyOf. A later Target replaces an earlier one.
				this.targetActions = actions;

			} else if (name.equals("Rule")) {
				// Only the last Rule's attributes and effect are kept.
				this.attributes = parseRule(parser);
			} else {
				skipElement(parser);
			}
		}

	}

	/**
	 * Skip Element
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must be called on a START_TAG. It returns positioned on the matching END_TAG. Example:
		// <a><b/></a> goes 1, 2, 1, 0 and stops at </a>.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (0 != depth) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				depth++;
				break;
			case XmlPullParser.END_TAG:
				depth--;
				break;
			}
		}
	}

	/**
	 * Parse All of from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private String parseAllOf(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Returns the value of the last Match, or null if there is none. Every designator must map
		// to IDENTIFIER, or the whole parse fails with RuntimeException.
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		String match = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if (name.equals("Match")) {
				parser.require(XmlPullParser.START_TAG, null, "Match");
				String attributeValue = null;
				String attributeDesignator = null;

				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					if (name.equals("AttributeValue")) {
						attributeValue = parseAttributeValue(parser);
					} else if (name.equals("AttributeDesignator")) {
						attributeDesignator = parseAttributeDesignator(parser);
						if (!attributeDesignator.equals("IDENTIFIER")) {
							throw new RuntimeException("Invalid policy");
						}
					} else {
						skipElement(parser);
					}
				}

				match = attributeValue;

			} else {
				skipElement(parser);
			}
		}

		return match;
	}

	/**
	 * Parse Attribute Value from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private String parseAttributeValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "AttributeValue");
		String attrValue = "";
		// An empty element yields "". Text followed by a child element makes the require below
		// throw.
		if (parser.next() == XmlPullParser.TEXT) {
			attrValue = parser.getText();
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, null, "AttributeValue");
		return attrValue;
	}

	/**
	 * Parse Rule from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private HashMap<String, String> parseRule(XmlPullParser parser) throws XmlPullParserException, IOException {
		HashMap<String, String> attributes = null;
		parser.require(XmlPullParser.START_TAG, null, "Rule");
		this.effect = parser.getAttributeValue(null, "Effect");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Target")) {
				parser.require(XmlPullParser.START_TAG, null, "Target");
				HashMap<String, String> targetAttributes = null;
				while (parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
						continue;
					}
					name = parser.getName();
					// Starts by looking for the AnyOf tag
					if (name.equals("AnyOf")) {
						parser.require(XmlPullParser.START_TAG, null, "AnyOf");
						HashMap<String, String> anyOfAttributes = null;
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
								continue;
							}
							name = parser.getName();
							if (name.equals("AllOf")) {
								// Each AllOf replaces the previous map rather than merging into
								// it.
								anyOfAttributes = parseAllOfAttributes(parser);
							} else {
								skipElement(parser);
								name = parser.getName();
							}
						}
						targetAttributes = anyOfAttributes;
					} else {
						skipElement(parser);
					}
				}
				attributes = targetAttributes;
			} else {
				skipElement(parser);
			}
		}

		return attributes;
	}

	/**
	 * Parse the Matches of an AllOf element from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private HashMap<String, String> parseAllOfAttributes(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		HashMap<String, String> attributes = new HashMap<String, String>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("Match")) {
				// Keys repeated across Matches are overwritten by the later Match.
				attributes.putAll(parseMatch(parser));
			} else {
				skipElement(parser);
			}
		}
		return attributes;
	}

	/**
	 * Parse Match from XML
	 *
	 * @param parser
	 *            XmlPullParser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private HashMap<String, String> parseMatch(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "Match");
		HashMap<String, String> attributes = new HashMap<String, String>();
		String attrValue = "";
		String attrDesignator = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("AttributeValue")) {
				attrValue = parseAttributeValue(parser);
			} else if (name.equals("AttributeDesignator")) {
				attrDesignator = parseAttributeDesignator(parser);
				// The flags are set only when the AttributeValue comes before the designator in
				// the Match. Otherwise attrValue is still "" here.
				if (attrDesignator.equals("API")) {
					if (attrValue.equals("SUBSCRIPTION")) {
						this.subscription = true;
					} else if (attrValue.equals("HISTORICAL")) {
						this.historical = true;
					}
				}
			} else {
				skipElement(parser);
			}
		}
		// Unrecognised designators are dropped. A Match with no designator is stored under the key
		// "".
		if (!attrDesignator.equals("UNKNOWN"))
			attributes.put(attrDesignator, attrValue);
		return attributes;
	}

	/**
	 * Maps the Category and AttributeId pair to a short key. Any other pair gives "UNKNOWN".
	 */
	private String parseAttributeDesignator(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "AttributeDesignator");
		String category = parser.getAttributeValue(null, "Category");
		String attributeID = parser.getAttributeValue(null, "AttributeId");
		String attrDeter = "";

		if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject")
				&& attributeID.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")) {
			attrDeter = "USER";
		} else if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase")
				&& attributeID.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")) {
			attrDeter = "requesterApplication";
		} else if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:action")
				&& attributeID.equals("urn:oasis:names:tc:xacml:1.0:action:action-id")) {
			attrDeter = "API";
		} else if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource")
				&& attributeID.equals("urn:intel:cac:4.0:resource:owner-id")) {
			attrDeter = "OWNER";
		} else if (category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase")
				&& attributeID.equals("urn:intel:cac:4.0:signature:X509Certificate")) {
			attrDeter = "CERTIFICATE";
		} else if (category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource")
				&& attributeID.equals("urn:intel:cac:4.0:resource:context-id")) {
			attrDeter = "IDENTIFIER";
		} else {
			attrDeter = "UNKNOWN";
		}
		// Assumes the designator has no content. It moves to its end tag so the caller's loop
		// continues at the right level.
		parser.nextTag();
		return attrDeter;
	}
}
