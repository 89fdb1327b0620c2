/*
 * Parses one XACML policy string with the Android pull parser and keeps what it finds in fields
 * that the getters read afterwards, so parse must run before any getter. The root Policy gives the
 * policy id, its Target gives a list of resource values from Match elements whose designator must
 * be the context identifier, and its Rule gives the effect plus a key-to-value map built from the
 * rule target's matches. Designator Category and AttributeId pairs are reduced to the short keys
 * below by convertToSingleKey. The read and create flags are set while rule matches are read and
 * are combined with the rule map by hasReadAccess and hasCreateAccess.
 */
package com.intel.context.service.accesspolicy;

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
 * Parse a XACML document into a Java class.
 *
 *
 */
public class XACMLParser {

	// keys produced from the attribute designators
	public static final String PARSE_KEY_USER = "USER";
	/**
	 * Shares its text with PermissionBuilder.PERMISSION_APP_PACKAGE, unlike the other upper-case
	 * keys.
	 */
	public static final String PARSE_KEY_APPLICATION = "requesterApplication";
	public static final String PARSE_KEY_API = "API";
	public static final String PARSE_KEY_OWNER = "OWNER";
	/**
	 * Returned for any designator pair convertToSingleKey does not recognise; readMatchOfRule
	 * leaves matches with this key out of the rule map.
	 */
	public static final String PARSE_KEY_UNKNOWN ="UNKNOWN";
	public static final String PARSE_KEY_CERTIFICATE = "CERTIFICATE";
	public static final String PARSE_KEY_CONTEXT_IDENTIFIER = "IDENTIFIER";
	/**
	 * API values that grant read access (subscription) and create access (historical).
	 */
	private static final String API_SUBSCRIPTION = "SUBSCRIPTION";
	private static final String API_HISTORICAL = "HISTORICAL";

	/**
	 * Holds the Rule's Effect attribute; it stays empty until a Rule is parsed, so isPermit
	 * returns false in that case.
	 */
	private String effect = "";
	private String policyId = "";
	/**
	 * Both stay null until parse meets a policy Target or a Rule with a Target.
	 */
	private List<String> targets = null;
	private Map<String, String> requestor = null;

	/**
	 * Set only inside readMatchOfRule when an API value is seen before its designator.
	 */
	private boolean readAccess = false;
	private boolean createAccess = false;

	/**
	 * Side-effect method. Parse a XACML xml document.
	 * It will put the data in the member {@link #targets} and {@link #requestor} (hashmap)
	 *
	 * @param XACML a String containing a xacml
	 * @throws XmlPullParserException an exception can occur
	 * @throws IOException an exception can occur
	 */
	public void parse(String XACML) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespace processing off, getName returns tag names as written, so the plain string
		// comparisons below match.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		// A null encoding lets the parser detect the encoding of the bytes.
		parser.setInput(new ByteArrayInputStream(XACML.getBytes()), null);
		// Moves past the prolog and whitespace to the root start tag, which parseXML requires to
		// be Policy.
		parser.nextTag();
		parseXML(parser);
	}

	public boolean isPermit(){
		if(effect.equals("Permit")){
			return true;
		}
		return false;
	}

	public String getPolicyId(){
		return policyId;
	}

	public List<String> getTargets(){
		return targets;
	}

	public Map<String, String> getRequestor(){
		return requestor;
	}

	/**
	 * Falls back to the rule map because the flag is only set when AttributeValue precedes
	 * AttributeDesignator; with the designator first, val is still empty at the check, but the map
	 * still stores API=SUBSCRIPTION. Needs requestor to be non-null.
	 */
	public boolean hasReadAccess(){
		boolean ret = readAccess;
		if(!ret){
			String api = requestor.get(XACMLParser.PARSE_KEY_API);
			if(api != null){
				ret = api.equals(API_SUBSCRIPTION);
			}
		}
		return ret;
	}

	/**
	 * Same fallback as hasReadAccess, for the HISTORICAL value.
	 */
	public boolean hasCreateAccess(){
		boolean ret = createAccess;
		if(!ret){
			String api = requestor.get(XACMLParser.PARSE_KEY_API);
			if(api != null){
				ret = api.equals(API_HISTORICAL);
			}
		}
		return ret;
	}
	
	
	private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		parser.require(XmlPullParser.START_TAG, null, "Policy");
		policyId = parser.getAttributeValue(null, "PolicyId");
		// Each loop runs to this element's end tag; text events are passed over and unknown
		// children skipped whole. A later Target or Rule overwrites an earlier one.
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("Target")){
				targets = readTarget(parser);
			}else if(name.equals("Rule")){
				requestor = readRule(parser);
			}else{
				skip(parser);
			}
		}
	}

	/**
	 * Must start on a start tag and ends on its matching end tag. For <A><B/></A> starting at A,
	 * depth goes 1, 2, 1, 0.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	// Reads the resources listed in the policy target
	private ArrayList<String> readTarget(XmlPullParser parser) throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, null, "Target");
		// Stays null if the Target has no AnyOf; with several AnyOf only the last list is
		// returned.
		ArrayList<String> list = null;
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("AnyOf")){
				list = readAnyOf(parser);
			}else{
				skip(parser);
			}
		}
		return list;
	}

	private ArrayList<String> readAnyOf(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "AnyOf");
		ArrayList<String> list = new ArrayList<String>();
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("AllOf")){
				String res = readAllOf(parser);
				// Duplicate resource values are kept once; an AllOf without a Match adds null.
				if(!list.contains(res))
					list.add(res);
			}else{
				skip(parser);
				name = parser.getName();
			}
		}
		return list;
	}

	private String readAllOf(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		// If an AllOf holds several Match elements, only the last one's value is returned.
		String res = null;
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("Match")){
				res = readMatch(parser);
			}else{
				skip(parser);
			}
		}
		return res;
	}

	private String readMatch(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "Match");
		String value = null;
		String key = null;
		String name = "";
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			name = parser.getName();
			if(name.equals("AttributeValue")){
				value = readResourceURI(parser);
			}else if(name.equals("AttributeDesignator")){
				key = readAttributeDesignator(parser);
				// Any designator other than the context identifier stops the whole parse with an
				// unchecked exception.
				if(!key.equals(PARSE_KEY_CONTEXT_IDENTIFIER))
					throw new RuntimeException("Invalid policy");
			}else{
				skip(parser);
			}
		}
		return value;
	}



	// starts at the beginning of "AttributeValue"
	// ends at the end of "AttributeValue"
	private String readResourceURI(XmlPullParser parser) throws IOException, XmlPullParserException{
		// readText leaves the parser on the end tag, which the second require checks. For an empty
		// element, next already returns the end tag and the result is "".
		parser.require(XmlPullParser.START_TAG, null, "AttributeValue");
		String resource = readText(parser);
		parser.require(XmlPullParser.END_TAG, null,"AttributeValue");
		return resource;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException{
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// nextTag throws if anything but whitespace follows the text before the end tag.
			parser.nextTag();
		}
		return result;
	}

	private HashMap<String, String> readRule(XmlPullParser parser) throws XmlPullParserException, IOException {
		HashMap<String, String> map = null;
		parser.require(XmlPullParser.START_TAG, null, "Rule");
		// Read before the children, since the parser moves on from this start tag.
		effect = parser.getAttributeValue(null, "Effect");
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("Target")){
				map = readTargetOfRules(parser);
			}else{
				skip(parser);
			}
		}
		return map;
	}

	private HashMap<String, String> readTargetOfRules(XmlPullParser parser) throws XmlPullParserException, IOException{
		HashMap<String, String> map = null;
		parser.require(XmlPullParser.START_TAG, null, "Target");
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("AnyOf")){
				// Only the last AnyOf's map is kept.
				map = readAnyOfRule(parser);
			}else{
				skip(parser);
			}
		}
		return map;
	}

	private HashMap<String, String> readAnyOfRule(XmlPullParser parser) throws XmlPullParserException, IOException{
		HashMap<String, String> map = null;
		parser.require(XmlPullParser.START_TAG, null, "AnyOf");
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("AllOf")){
				// Only the last AllOf's map is kept, so matches in earlier AllOf groups are lost.
				map = readAllOfRule(parser);
			}else{
				skip(parser);
				name = parser.getName();
			}
		}
		return map;
	}

	private HashMap<String, String> readAllOfRule(XmlPullParser parser) throws XmlPullParserException, IOException{
		HashMap<String, String> value = new HashMap<String, String>();
		parser.require(XmlPullParser.START_TAG, null, "AllOf");
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("Match")){
				// A later Match with the same key overwrites an earlier one.
				value.putAll(readMatchOfRule(parser));
			}else{
				skip(parser);
			}
		}
		return value;
	}

	private HashMap<String, String> readMatchOfRule(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "Match");
		HashMap<String, String> value = new HashMap<String, String>();
		// Start empty, so a Match lacking a designator is stored under the empty key and one
		// lacking a value stores "".
		String key = "", val = "";
		while(parser.next() != XmlPullParser.END_TAG){
			if(parser.getEventType() != XmlPullParser.START_TAG) continue;
			String name = parser.getName();
			if(name.equals("AttributeValue")){
				val = readResourceURI(parser);
			}else if(name.equals("AttributeDesignator")){
				key = readAttributeDesignator(parser);
				// Uses val as read so far, which makes the flags depend on child order.
				if(key.equals(PARSE_KEY_API)){
					if(val.equals(API_SUBSCRIPTION)){
						readAccess = true;
					}else if(val.equals(API_HISTORICAL)){
						createAccess = true;
					}
				}
			}else{
				skip(parser);
			}
		}
		// Recognised keys are stored; a Match with both children gives one entry, e.g.
		// API=HISTORICAL.
		if(!key.equals(PARSE_KEY_UNKNOWN))
			value.put(key, val);
		return value;
	}

	/**
	 * Both strings must match a pair exactly; for example the codebase category with subject-id
	 * gives requesterApplication, but with the X509Certificate id gives CERTIFICATE.
	 */
	private String convertToSingleKey(String category, String attributeId){
		if(category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject") && 
		   attributeId.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")
		){
			return PARSE_KEY_USER;
		}else if(category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase") && 
				 attributeId.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")
		){
			return PARSE_KEY_APPLICATION;
		}else if(category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:action") && 
				 attributeId.equals("urn:oasis:names:tc:xacml:1.0:action:action-id")
		){
			return PARSE_KEY_API;
		}else if(category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource") && 
				 attributeId.equals("urn:intel:cac:4.0:resource:owner-id")
		){
			return PARSE_KEY_OWNER;
		}else if(category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase") && 
				 attributeId.equals("urn:intel:cac:4.0:signature:X509Certificate")
		){
			return PARSE_KEY_CERTIFICATE;
		}else if(category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource") && 
				 attributeId.equals("urn:intel:cac:4.0:resource:context-id")
		){
			return PARSE_KEY_CONTEXT_IDENTIFIER;
		}
		return PARSE_KEY_UNKNOWN; //unsupported value
	}

	private String readAttributeDesignator(XmlPullParser parser) throws XmlPullParserException, IOException{

		parser.require(XmlPullParser.START_TAG, null, "AttributeDesignator");
		String category = parser.getAttributeValue(null, "Category");
		String attributeId = parser.getAttributeValue(null, "AttributeId");
		String code = convertToSingleKey(category, attributeId);
		// Moves to the end tag of an empty designator; it throws if the element has content other
		// than whitespace.
		parser.nextTag();	// should be END_TAG
		return code;
	}

}
