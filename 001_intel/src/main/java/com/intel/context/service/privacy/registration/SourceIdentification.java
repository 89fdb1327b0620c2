/*
 * Reads the ContextSourceManifest.xml asset with a pull parser to get a library name (the text of
 * a URI element inside Source) and the list of Identifier name attributes, alongside the signature
 * and package lookups inherited from BaseIdentification. Each public reader opens its own stream,
 * walks only the direct children of the root element, skips unrelated subtrees through skipParser,
 * and closes the stream in finally. An I/O or parse failure is logged and turns into a null result
 * rather than an exception.
 */
package com.intel.context.service.privacy.registration;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SourceIdentification  extends BaseIdentification {
	
	/** The Context of the service that has the Broadcast Receiver.*/
	private Context serviceContext = null;
	
	private final String TAG = "APPLICATION_REGISTER_BROADCAST_RECEIVER";
	
	public SourceIdentification(Context context){
		super(context);
		// A separate reference is kept because the context field in BaseIdentification is private.
		this.serviceContext = context;
	}

	
	/**
	 * libraryName is overwritten for each Source child, so the last one wins; it stays null when
	 * there is no Source or the Source has no URI.
	 */
	public String getLibraryName() {
		String libraryName = null;
		XmlPullParser parser;
		InputStream in = null;
		try {
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			in = serviceContext.getAssets().open("ContextSourceManifest.xml");
			parser.setInput(in, null);
			// nextTag moves onto the root start tag, so the loop below sees the root's children
			// and stops at the first END_TAG it reaches.
			parser.nextTag();
				
			while (parser.next() != XmlPullParser.END_TAG) {	
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("Source")) {
					libraryName = readSource(parser);
				} else {
					// The whole unknown subtree has to be consumed, otherwise its end tag would
					// end the loop early.
					skipParser(parser);
				}
			 
			}  
		} catch (IOException e) {
			Log.e(TAG, "There was an error trying to open ContextSourceManifest.xml file from assets");
			return null;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "There was an error trying to parse ContextSourceManifest.xml file from assets");
			return null;
		} finally {
			closeStream(in);
		}
		return libraryName;
	}
	
	/**
	 * Works like getLibraryName but on the Identifiers element; the last one wins, and the result
	 * is null on failure or when no identifier was found.
	 */
	public List<String> getIdentifiers() {
		List<String> identifierList = null;
		XmlPullParser parser;
		InputStream in = null;
		try {
			parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			in = serviceContext.getAssets().open("ContextSourceManifest.xml");
			parser.setInput(in, null);
			parser.nextTag();
				
			while (parser.next() != XmlPullParser.END_TAG) {	
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("Identifiers")) {
					identifierList = readIdentifiers(parser);
				} else {
					skipParser(parser);
				}
			  
			}  
		} catch (IOException e) {
			Log.e(TAG, "There was an error trying to open ContextSourceManifest.xml file from assets");
			return null;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "There was an error trying to parse ContextSourceManifest.xml file from assets");
			return null;
		} finally {
			closeStream(in);
		}
		return identifierList;
		
	}
	
	private void closeStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				Log.e(TAG, "There was an error trying to close ContextSourceManifest.xml file from assets");
			}
		}
	}
	
	public String readSource(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "Source");
		String retVal = null;
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("URI")){
				retVal = readURI(parser);
				// The loop stops at the first URI and leaves the parser on that URI's end tag, so
				// any later Source content is left to the caller's loop.
				break;
			} else {
				skipParser(parser);
			}
		}
		return retVal;
	}
	
	private String readURI(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "URI");
		// read returns an empty string for an element with no text, such as <URI/>.
		String uri = read(parser);
		parser.require(XmlPullParser.END_TAG, null, "URI");
		return uri;
	}
	
	
	public List<String> readIdentifiers(XmlPullParser parser) throws XmlPullParserException, IOException{
		parser.require(XmlPullParser.START_TAG, null, "Identifiers");
		
		List<String> identifierList = new ArrayList<String>();
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {				
				continue;
			}
			String name = parser.getName();
			if (name.equals("Identifier")){
				identifierList.add(readIndentifier(parser));
			} else {
				skipParser(parser);
			}
		}
		// An empty list becomes null, which getSourceInfo handles by leaving the identifiers key
		// out of its JSON.
		return identifierList.isEmpty() ? null : identifierList;
	}
	
	private String readIndentifier(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Identifier");
		String identifier = null;
		// The name attribute is read before the children are skipped, because the parser is only
		// on the start tag at this point; it is null if the attribute is missing.
		identifier = parser.getAttributeValue(null, "name");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			skipParser(parser);
		}
		return identifier;
	}
	
	private String read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		 // For an element with no text, next() already lands on its END_TAG, so the caller's
		 // require still passes; nextTag is only needed after TEXT.
		 if (parser.next() == XmlPullParser.TEXT) {
			 result = parser.getText();
			 parser.nextTag();
		 }
		 return result;
	}
	
	private void skipParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        throw new IllegalStateException();
		    }
		    // depth counts open tags starting at the current one: for <A><B/></A>, B's start gives
		    // 2, B's end 1 and A's end 0, which leaves the parser on A's END_TAG.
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
	
	
}
