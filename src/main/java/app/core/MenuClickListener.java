/*
 * Resolves a tapped item index to its label, then runs the Runnable stored under that label.
 * labels must be the same array given to the dialog so indexes line up; a label with no entry does
 * nothing.
 */
package app.core;

import android.content.DialogInterface;

import java.util.LinkedHashMap;

    public final class MenuClickListener implements DialogInterface.OnClickListener {
	public final LinkedHashMap actions;
	public final String[] labels;
	
	public MenuClickListener(LinkedHashMap actions, String[] labels){
	    this.actions	= actions;
	    this.labels 	= labels;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onClick(DialogInterface dialog, int which){
	    Runnable runnable = (Runnable)actions.get(labels[which]);
	    if(runnable != null){ runnable.run(); }
	}
    }
