/*
 * Defines the known context types as public static constants, each tying a URN identifier to a
 * short name and the Item subclass that holds its data. Item subclasses report their type through
 * getIdentifier on one of these constants. getValueOf maps such an identifier back to its constant
 * by scanning the public fields with reflection, and falls back to a fresh type backed by Custom.
 * getInstance creates an empty Item of the matching class, and values lists every constant through
 * the same field scan.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.item.cloud.Date;
import com.intel.context.item.cloud.Geographic;
import com.intel.context.item.cloud.NearbyRestaurants;
import com.intel.context.item.cloud.Place;
import com.intel.context.item.cloud.TimeZone;
import com.intel.context.item.cloud.Weather;
import com.intel.context.item.historical.Private;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.Search;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>A ContextType identifies a type of Context data associated with
 * a particular item.</p>
 *
 * @see Item
 */
public final class ContextType
{	
	/**
	 * getValueOf and values find each constant only because it is a public static field of this
	 * class, so a type created any other way is invisible to both.
	 */
	public static final ContextType SEARCH =
		new ContextType(
			"urn:x-intel:context:type:search",
			"search",
			Search.class );
	
	public static final ContextType ROUTE =
		new ContextType(
			"urn:x-intel:context:type:location:route",
			"route",
			Route.class );
	
	public static final ContextType APPS =
		new ContextType(
			"urn:x-intel:context:type:device:applications",
			"apps",
			AppsRunning.class );
	
	public static final ContextType DEVICE_INFORMATION =
		new ContextType(
			"urn:x-intel:context:type:device:information",
			"device_information",
			DeviceInformation.class );
	
	public static final ContextType PLACE =
		new ContextType(
			"urn:x-intel:context:type:location:place",
			"place",
			Place.class );
	
	public static final ContextType GEOGRAPHIC =
		new ContextType(
			"urn:x-intel:context:type:location:geographic",
			"geographic",
			Geographic.class );
	
	public static final ContextType TIMEZONE =
		new ContextType(
			"urn:x-intel:context:type:datetime:timezone",
			"timezone",
			TimeZone.class );
	
	public static final ContextType NEARBY_RESTAURANTS =
		new ContextType(
			"urn:x-intel:context:type:location:nearby:restaurants",
			"nearby_restaurants",
			NearbyRestaurants.class );
	
	public static final ContextType LOCATION_VISITS =
		new ContextType(
			"urn:x-intel:context:type:location:checkin:v1",
			"location_visits",
			LocationVisit.class );
	
	public static final ContextType RATING =
		new ContextType(
			"urn:x-intel:context:type:rating",
			"rating",
			Rating.class );
	
	public static final ContextType PRIVATE =
		new ContextType(
			"urn:x-intel:context:type:developer-private",
			"private",
			Private.class );
	
	public static final ContextType LOCATION =
		new ContextType(
			"urn:x-intel:context:type:location:current",
			"current_location",
			LocationCurrent.class );
	
	public static final ContextType CALL =
		new ContextType(
			"urn:x-intel:context:type:device:telephony:call",
			"call",
			Call.class );
	
	public static final ContextType BATTERY =
		new ContextType(
			"urn:x-intel:context:type:device:battery",
			"battery",
			Battery.class );
	
	public static final ContextType MUSIC =
		new ContextType(
			"urn:x-intel:context:type:media:audio",
			"music",
			Music.class );
	
	public static final ContextType CONTACTS =
		new ContextType(
			"urn:x-intel:context:type:device:contacts",
			"contacts",
			ContactsList.class );
	
	public static final ContextType CALENDAR =
		new ContextType(
			"urn:x-intel:context:type:device:calendar",
			"calendar",
			Calendar.class );
	
	public static final ContextType NETWORK =
		new ContextType(
			"urn:x-intel:context:type:device:network",
			"network",
			Network.class );
	
	public static final ContextType INSTALLED_APPS =
		new ContextType(
			"urn:x-intel:context:type:device:installedapplications",
			"installed_apps",
			AppsInstalled.class );
	
	public static final ContextType ACTIVITY_RECOGNITION =
		new ContextType(
			"urn:x-intel:context:type:device:activity:recognition",
			"activity_recognition",
			ActivityRecognition.class );
	
	public static final ContextType MESSAGE =
		new ContextType(
			"urn:x-intel:context:type:device:telephony:message",
			"message",
			Message.class );
	
	public static final ContextType WEATHER =
		new ContextType(
			"urn:x-intel:context:type:environment:weather:current",
			"weather",
			Weather.class );
	
	public static final ContextType DATE =
		new ContextType(
			"urn:x-intel:context:type:datetime:date",
			"date",
			Date.class );
	
	public static final ContextType AUDIO =
		new ContextType(
			"urn:x-intel:context:type:device:audio:classification",
			"audio_classification",
			AudioClassification.class );
	
	public static final ContextType TERMINAL_CONTEXT =
		new ContextType(
			"urn:x-intel:context:type:device:terminal:context",
			"terminal_context",
			TerminalContext.class );
	
	public static final ContextType PEDOMETER =
		new ContextType(
			"urn:x-intel:context:type:device:activity:pedometer",
			"pedometer",
			Pedometer.class );
	
	/**
	 * The URN used for matching in getValueOf and returned by toString, so concatenating a
	 * ContextType into a string yields this URN.
	 */
	private String identifier;
	private String shortName;
	/**
	 * getInstance casts new instances of this raw class to Item, so a class outside the Item
	 * hierarchy fails there with ClassCastException.
	 */
	private Class itemClass;
	
	/** Construct a ContextType that has a shortened value. */
	public ContextType( String identifier, String shortName, Class itemClass )
	{
		this.identifier = identifier;
		this.shortName = shortName;
		this.itemClass = itemClass;
	}
	
	/** Return the ContextType's unique URI. */
	@Override
	public final String toString()
	{
		return identifier;
	}
	
	/** Returns the ContextType's identifier. */
	public final String getIdentifier()
	{
		return identifier;
	}
	
	/** Returns the shortened type name. */
	public final String getShortName()
	{
		return shortName;
	}
	
	/** Get the corresponding Item class, strong-typed value */
	public final Class< ? > getItemClass()
	{
		return itemClass;
	}
	
	/** Get an Item instance with correct type, according to the ContextType */
	public final Item getInstance() throws IllegalAccessException,
		InstantiationException, InvocationTargetException,
		NoSuchMethodException
	{
		// The no-argument constructor is tried first. Class.newInstance throws
		// InstantiationException when there is no nullary constructor, and only that case falls
		// through to a public constructor taking one String. That constructor gets this type's
		// identifier, so for a custom type built by getValueOf the item receives the unknown URN
		// it was looked up with. Without such a constructor, NoSuchMethodException propagates.
		try
		{
			return ( Item )itemClass.newInstance();
		}
		catch ( InstantiationException ex )
		{
			// Fall back to a constructor taking the identifier
			return ( Item )( itemClass.getConstructor( String.class ).newInstance( identifier ) );
		}
	}
	
	/** 
	 * Get the instance of a kind of ContextType. If there is not
	 * a defined kind, a new ContextType backed by Custom is returned.
	 *
	 * @param identifier The name that identifies a ContextType.
	 * @return The instance of a ContextType
	 */
	public static ContextType getValueOf( String identifier )
	{
		// Search for the correct kind of ContextType by the values defined
		for ( Field field : ContextType.class.getFields() )
		{
			// Reflection errors on one field are logged with Log.e, and the scan moves on to the
			// next field instead of aborting the lookup.
			try
			{
				// Look for the declared static ContextTypes
				if ( field.get( null ) instanceof ContextType )
				{
					// Static fields are read with a null target, and a field that is not a
					// ContextType fails the instanceof test above and is skipped.
					ContextType tempKind = ( ContextType )field.get( null );
					
					// Matching is exact and case-sensitive on the full URN, not the short name, so
					// getValueOf("battery") returns a new custom type instead of BATTERY. A null
					// identifier throws NullPointerException here.
					if ( tempKind != null && identifier.equals( tempKind.getIdentifier() ) )
					{
						// Known identifiers return the shared constant, so callers can compare
						// them with ==. Custom types are new objects on each call, and ContextType
						// does not override equals.
						return tempKind;
					}
				}
			}
			catch ( IllegalArgumentException ex )
			{
				Log.e( ContextType.class.getName(),
					"Error creating item instance: " + ex.getMessage() );
			}
			catch ( IllegalAccessException ex )
			{
				Log.e( ContextType.class.getName(),
					"Error creating item instance: " + ex.getMessage() );
			}
		}
		
		// Unknown identifiers become a custom context type
		return new ContextType( identifier, identifier, Custom.class );
	}
	
	/** 
	 * Get a array of all possible ContextType declared values
	 *
	 * @return The list of ContextType values
	 */
	public static ContextType[] values()
	{
		// getFields returns public fields in no guaranteed order, so the order of the returned
		// array is not fixed and callers should not rely on positions.
		Field[] fields = ContextType.class.getFields();
		
		// Sized to the count of all public fields, so if a public field that is not a ContextType
		// is ever declared, the slots past the last filled index stay null.
		ContextType[] typesList =
			new ContextType[ fields.length ];
		
		int index = 0;
		
		// Search for the declared static ContextTypes
		for ( Field field : fields )
		{
			try
			{
				if ( field.get( null ) instanceof ContextType )
				{
					typesList[ index ] =
						( ContextType )field.get( null );
					
					index++;
				}
			}
			catch ( IllegalArgumentException ex )
			{
				Log.e( ContextType.class.getName(),
					"Error getting ContextType: " + ex.getMessage() );
			}
			catch ( IllegalAccessException ex )
			{
				Log.e( ContextType.class.getName(),
					"Error getting ContextType: " + ex.getMessage() );
			}
		}
		
		// A new array is built on every call, so callers may modify it without touching the
		// constants.
		return typesList;
	}
}
