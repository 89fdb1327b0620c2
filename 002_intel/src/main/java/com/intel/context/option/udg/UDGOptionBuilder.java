/*
 * Builds the option Bundle for user-defined gesture sensing. Chained setters record mode, index,
 * sensitivity and filter. toBundle maps each of these to an integer in an InternalOption and
 * serializes it to JSON with Gson. The JSON then goes through the inherited processOption, and the
 * result is stored under the "option" key. Each toBundle call replaces the previously stored
 * Bundle.
 */
package com.intel.context.option.udg;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

public class UDGOptionBuilder extends OptionBuilder
{
	/**
	 * Gson turns these public field names into the JSON keys, so renaming a field changes the
	 * serialized option.
	 */
	static class InternalOption {
		public int mode = 4;
		public int level = 0;
		public Integer index = 0;
		public int classMask = 3;
	}
	
	private Mode mode = Mode.ENROLL;
	private Index index = Index.FIRST;
	private Sensitivity level = Sensitivity.MIDDLE;
	private Index[] filter = new Index[] {Index.FIRST};
    private Bundle options;
	
	public UDGOptionBuilder setMode(Mode mode)
	{
		this.mode = mode;
		return this;
	}
	
	public UDGOptionBuilder setIndex(Index index)
	{
		this.index = index;
		return this;
	}
	
	public UDGOptionBuilder setSensitivity(Sensitivity level)
	{
		this.level = level;
		return this;
	}
	
	public UDGOptionBuilder setFilter(Index[] filter)
	{
		this.filter = filter;
		return this;
	}
	
	@Override
	public Bundle toBundle() {
        Gson gson = new Gson();
        InternalOption options = new InternalOption();

        // A value that matches no branch keeps the InternalOption default, for example mode 4 and
        // level 0.
        if (mode == Mode.ENROLL)
            options.mode = 1;
        else if (mode == Mode.MATCH)
            options.mode = 4;

        if (index == Index.FIRST)
            options.index = 0;
        else if (index == Index.SECOND)
            options.index = 1;

        if (level == Sensitivity.LOW)
            options.level = -1;
        else if (level == Sensitivity.MIDDLE)
            options.level = 0;
        else if (level == Sensitivity.HIGH)
            options.level = 1;

        // Build the class mask from the selected filter indexes
        options.classMask = 0;
        // Each selected index sets one bit. For example {FIRST, SECOND} gives 1|2 = 3, and an
        // empty array leaves the mask at 0.
        for (Index filterIndex : filter)
        {
            if (filterIndex == Index.FIRST)
                options.classMask |= 1;
            else if (filterIndex == Index.SECOND)
                options.classMask |= 2;
        }

        this.options = new Bundle();
        this.options.putString("option", this.processOption(gson.toJson(options)));
        return this.options;
    }
}
