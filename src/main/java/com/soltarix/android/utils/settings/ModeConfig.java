/*
 * Abstract mode holder: subclasses supply parameters and the current mode name, while this class
 * tracks an enabled flag.
 */
package com.soltarix.android.utils.settings;

public abstract class ModeConfig {
	private boolean enabled;
	
	public ModeConfig(boolean canEnabled) {
		this.enabled = canEnabled;
		
		if ( canEnabled == true ) {
		}
	}
	
	public abstract void setParameter(int id, float value);
	public abstract float getParameter(int id);
	public abstract String getMode();
	public abstract void setMode(int modeId);
	
	public final void setEnabled(boolean canEnabled) {
		this.enabled = canEnabled;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * True only when enabled and the mode name is not "standalone" in any letter case; a null mode
	 * name counts as not standalone.
	 */
	public final boolean isActive() {
		return enabled == true && ( "standalone".equalsIgnoreCase(getMode()) == false );
	}
}
