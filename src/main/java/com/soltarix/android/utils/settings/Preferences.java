/*
 * Wraps the app's private SharedPreferences file, named after the package, with typed getters and
 * setters for user, registration, sleep, cached news XML and hardware list values. Every setter
 * writes through one shared Editor and commits at once, so each value is saved before the setter
 * returns.
 */
package com.soltarix.android.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Preferences {
	protected SharedPreferences.Editor editor;
	protected SharedPreferences prefs;
    	
	public Preferences(Context context) {
		prefs 	= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor 	= prefs.edit();
	}
    
	public final void setUsername(String name) {
		editor.putString("USERNAME", name);
		editor.commit();
	}
	
	/**
	 * Merges data into the stored list, keeping existing order and dropping duplicates and empty
	 * strings, then saves it joined by ";". Example: stored "a;b" plus {"b","","c"} saves "a;b;c".
	 */
	public final void addHardwareItems(String[] data) {
		ArrayList cachedHw = getHardwareItems();
		
		for ( String str : data ) {
			if ( cachedHw.contains(str) == false && str.isEmpty() == false )
	           cachedHw.add(str);
		}
		
		String serializedData = "";
		
		// The separator goes only between items, so no trailing ";" is written.
		for ( int k = 0; k < cachedHw.size(); ++k ) {
			serializedData += (String)cachedHw.get(k);
			
			if ( k < (cachedHw.size() - 1) )
				serializedData += ";";
		}
		
		editor.putString("HW_ITEMS", serializedData);
		editor.commit();
	}
	
    public final void setOldNewsXml(String xmlData) {
       editor.putString("OLD_NEWS_XML_RESPONSE", xmlData);
       editor.commit();
    }
    
    public final void setAutoSleep(boolean yes) {
    	editor.putBoolean("AUTO_SLEEP", yes);
    	editor.commit();
    }
    
    public final void setHardwareRegistered(boolean yes) {
    	editor.putBoolean("HARDWARE_REGISTERED", yes);
    	editor.commit();
    }
    
    public final void setRegistered(boolean yes) {
    	editor.putBoolean("REGISTERED", yes);
        editor.commit();
    }
    
    public final boolean isAutoSleep() {
        return prefs.getBoolean("AUTO_SLEEP", false);
    }

    public final String getUsername() {
        return prefs.getString("USERNAME", null); 
    }

    public final boolean isRegistered() {
        return prefs.getBoolean("REGISTERED", false);
    }

    public final String getOldNewsXml() {
        return prefs.getString("OLD_NEWS_XML_RESPONSE", null);
    }
    
    /**
     * Splits the stored string on ";", so an item that itself contains ";" comes back as two
     * items; with nothing stored, the list holds one empty string.
     */
    public final ArrayList getHardwareItems() {
    	String data = prefs.getString("HW_ITEMS","");
 	   return new ArrayList(Arrays.asList(data.split(";")));
    }

}
