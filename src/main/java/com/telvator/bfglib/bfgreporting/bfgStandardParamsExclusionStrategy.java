package com.telvator.bfglib.bfgreporting;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves the type field of bfgStandardParams out of the report sent to the server. That field only
 * labels the subclass for the stored event queue, which is written without this strategy, so the
 * queue can still tell its events apart when it reads them back.
 */
public class bfgStandardParamsExclusionStrategy implements ExclusionStrategy
{
    @Override
    public boolean shouldSkipField(FieldAttributes f)
    {
        return f.getDeclaringClass() == bfgStandardParams.class && f.getName().equals("type");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz)
    {
        return false;
    }
}
