/*
 * Common base of the menu screens, so the window feature request and Up handling are written once.
 * A subclass must call super.onCreate before it uses mContext, which is null until then.
 */
package com.soltarix.android.nativemenu.structure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Base of the menu screens: mContext is set before the subclass's onCreate code runs, and the
 * subclass builds its views into mRoot. The action bar's Up button closes the screen.
 */
public abstract class AbsBaseActivity extends FragmentActivity
{
	protected Context mContext;
	protected RelativeLayout mRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Requested before any content is set, for the subclasses' reload spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// The activity itself, kept as a Context for subclasses.
		mContext = this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// android.R.id.home is the action bar's Home/Up item; returning true marks the click as
		// handled, so the superclass is not asked.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
