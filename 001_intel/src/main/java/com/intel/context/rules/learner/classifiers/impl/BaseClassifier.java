package com.intel.context.rules.learner.classifiers.impl;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseClassifier {
    protected StatisticsSource statistics;
    protected int observations;
    private int excludedPosition = 0;

    public abstract void observe(ArrayList<String> pattern);
    public abstract int getObservations();
    public abstract float confidence(ArrayList<String> input, ArrayList<String> pattern);
    public abstract void setState(List<String> pattern, SuggestionEngine.SuggestionState state);
    public abstract ArrayList<CountedPattern> getRules();
    public abstract SuggestionEngine.SuggestionState getState(ArrayList<String> pattern);
    public abstract ArrayList<ArrayList<String>> getPatterns();

    public final void clearExcludedPosition(int p) {
            this.excludedPosition = 0;
    }

    public final int getExcludedPosition() {
            return excludedPosition;
    }

    /**
     * Finds all the top level comma separated sections from a string accounting for
     * nesting of arguments and strings
     * @param args string to split
     * @return Array of strings
     */
    public static Object[] splitArguments(String args)
    {
        //create split list
        List<String> split = new ArrayList<String>();

        //loop variables
        int quote_count = 0, bracket_count = 0, idx = 0;

        //loop characters
        for (int i=0;i<args.length();i++)
        {
            //get char
            char chr = args.charAt(i);

            //count string markers
            if(chr == '\'') quote_count++;

            //not within a string
            if(quote_count % 2 == 0)
            {
                //update bracket count
                if(chr == '(') bracket_count++;
                // Brackets inside quoted text are not counted, because counting only happens when
                // the quote count is even.
                if(chr == ')') bracket_count--;

                //end of top level argument
                if(chr == ',' && bracket_count == 0)
                {
                    // "a,(b,c),'d,e'" gives ["a", "(b,c)", "'d,e'"]. An empty string gives one
                    // empty element, and a trailing comma gives a trailing empty element.
                    split.add(args.substring(idx, i));
                    idx = i + 1;
                }
            }
        }

        //add end of args to split
        split.add(args.substring(idx));

        //return split array
        return split.toArray();
    }

    /**
     * Checks to see if a string is fully bracketed
     * @param in The string to check
     * @return true if it's fully bracketed, false otherwise
     */
    public static boolean isWrapped(String in)
    {
        //only check strings wrapped in brackets
        if(!in.startsWith("(") || !in.endsWith(")"))
        {
            // The first and last characters must be brackets; everything else returns false.
            return false;
        }

        //loop over text to check
        int quote_count = 0, bracket_count = 0;
        // Unlike splitArguments, quotes are not considered here, so brackets inside quoted text
        // are counted.
        for (int i=0;i<in.length();++i)
        {
            //get char
            char chr = in.charAt(i);

            //update brackets count
            if(chr == '(') bracket_count++;
            if(chr == ')') bracket_count--;

            //check brackets
            if(bracket_count == 0)
            {
                //at end of string
                if(i == in.length() - 1)
                {
                    // This is true only when the first "(" closes at the last character. For
                    // example, "(a)" is wrapped, but "(a)(b)" is not, because the count reaches 0
                    // at index 2.
                    return true;
                }

                //not at end of string
                break;
            }
        }

        //not fully bracketed
        return false;
    }

}
