package com.intel.context.item;

/**
 * This class stores the information about what type of sound is being heard
 * in the environment. Each sound type is set with a certainty.
 */
public final class AudioClassification extends Item
{
	private int speech;
	private int crowdChatter;
	private int music;
	private int mechanical;
	private int motion;
	
	public AudioClassification()
	{
		// -1 marks a sound type with no reported certainty, which keeps a real 0 distinct from
		// unset. Check each value before comparing certainties.
		speech = -1;
		crowdChatter = -1;
		music = -1;
		mechanical = -1;
		motion = -1;
	}
	
	@Override
	public final String getContextType()
	{
		return ContextType.AUDIO.getIdentifier();
	}
	
	/** Get the certainty of hearing speech */
	public final int getSpeech()
	{
		return speech;
	}
	
	/** Set the certainty of hearing speech */
	public final void setSpeech( int speech )
	{
		this.speech = speech;
	}
	
	/** Get the certainty of hearing a crowd chatter */
	public final int getCrowdChatter()
	{
		return crowdChatter;
	}
	
	/** Set the certainty of hearing a crowd chatter */
	public final void setCrowdChatter( int crowdChatter )
	{
		this.crowdChatter = crowdChatter;
	}
	
	/** 
	 * Get the certainty of hearing music.
	 *
	 * @return Certainty of hearing music.
	 */
	public final int getMusic()
	{
		return music;
	}
	
	/** Set the certainty of hearing music */
	public final void setMusic( int music )
	{
		this.music = music;
	}
	
	/** Get the certainty of hearing a mechanical noise */
	public final int getMechanical()
	{
		return mechanical;
	}
	
	/** Set the certainty of hearing a mechanical noise */
	public final void setMechanical( int mechanical )
	{
		this.mechanical = mechanical;
	}
	
	/** Get the certainty of hearing a motion noise */
	public final int getMotion()
	{
		return motion;
	}
	
	/** Set the certainty of hearing a motion noise */
	public final void setMotion( int motion )
	{
		this.motion = motion;
	}

}
