package com.intel.context.item;

import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class stores the information about recognized physical activities.
 * Each different activity is set with a probability (between 0 and 100).
 */
public final class ActivityRecognition extends Item
{
	private HashMap< String, Integer > probabilities;
	
	public ActivityRecognition()
	{
		probabilities = new HashMap< String, Integer >();
	}
	
	/**
	 * Add the probability of an activity happening.
	 *
	 * @param activityType Activity type.
	 * @param probability Probability.
	 */
	public final void addActivity( String activityType, int probability )
	{
		// Adding the same activity type again replaces its earlier probability.
		probabilities.put( activityType, probability );
	}
	
	/** Get a list of the different physical activities */
	public final List< PhysicalActivity > getActivities()
	{
		// The list follows HashMap iteration order, which is not stable.
		List< PhysicalActivity > listProbabilities =
			new ArrayList< PhysicalActivity >();
		
		for( String activityType : probabilities.keySet() )
		{
			PhysicalActivity phyAct = new PhysicalActivity();
			phyAct.setActivity( activityType );
			phyAct.setProbability( probabilities.get( activityType ) );
			listProbabilities.add( phyAct );
		}
		
		return listProbabilities;
	}
	
	/** Get the probability of a specific activity */
	public final int getProbability( String activityType )
	{
		if ( probabilities.containsKey( activityType ) )
		{
			return probabilities.get( activityType );
		}
		else
		{
			// An unknown activity reports 0, the same as one added with probability 0.
			return 0;
		}
	}
	
	/** Get the most probable activity and the respective probability */
	public final PhysicalActivity getMostProbableActivity()
	{
		// The result stays "none" with 0 when the map is empty or no probability exceeds 0. The
		// strict comparison keeps the first activity seen on a tie, and that order is HashMap
		// order.
		PhysicalActivity phyAct = new PhysicalActivity();
		phyAct.setActivity( "none" );
		phyAct.setProbability( 0 );
		
		for ( String activityType : probabilities.keySet() )
		{
			int probability = probabilities.get( activityType );
			
			if ( probability > phyAct.getProbability() )
			{
				phyAct.setActivity( activityType );
				phyAct.setProbability( probability );
			}
		}
		
		return phyAct;
	}
	
	@Override
	public final String getContextType()
	{
		// The full URI is returned, not the short name.
		return ContextType.ACTIVITY_RECOGNITION.getIdentifier();
	}
}
