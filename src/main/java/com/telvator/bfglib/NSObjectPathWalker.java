/*
 * Reads values out of nested Hashtables by slash-separated paths, descending one key per segment
 * from the dictionary given to initWithDictionary.
 */
package com.telvator.bfglib;

import java.util.Hashtable;

public class NSObjectPathWalker
{
    @SuppressWarnings("unchecked")
	private Hashtable<String, Object> root;

    @SuppressWarnings("unchecked")
	public static NSObjectPathWalker initWithDictionary(Hashtable<String, Object> dict)
    {
        NSObjectPathWalker self = new NSObjectPathWalker();
        self.root = dict;
        return self;
    }


	@SuppressWarnings("unchecked")
	public Object objectFromPath(String path)
    {
        String[] parts = path.split("[/]");
        Object root = this.root;
        for (int index=0; index<parts.length; index++) 
		{
			String curloc = parts[index];
            // A missing key, or a non-Hashtable value before the last segment, ends the walk with
            // null. With {a:{b:5}}, "a/b" gives 5 and "a/b/c" gives null.
            if (root instanceof Hashtable<?, ?>)
			{
				Hashtable<String, Object> dict = ((Hashtable<String, Object>) root);
				root = dict.get(curloc);
				if (root == null)
				{
					break;
				}
			}
		    else
			{
				root = null;
				break;
			}
		}
        return root;
    }   

	public int objectFromPathAsInteger(String path)
    {
        Object result = objectFromPath(path);
        int retVal = 0;
        if (result instanceof String) 
		{
			// Strings are parsed as doubles and truncated, so "3.7" gives 3; missing values and
			// values of other types give 0.
			try
			{
				retVal = Double.valueOf(result.toString()).intValue();
			}
			catch (NumberFormatException e)
			{
				retVal = 0;
			}
		}
        else if (result instanceof Number)
		{
            retVal = ((Number)result).intValue();
		}
        return retVal;
    }
    
}
