/*
 * Runnable that sets the AbsoluteLayout held in the BottomPanel's holder to VISIBLE for mode 0, or
 * to GONE for any other mode, which also removes it from layout.
 */
package app.core;

import android.view.View;
import android.widget.AbsoluteLayout;

public final class VisibilityTask implements Runnable {
	public final int mode;
	public final BottomPanel owner;

	public VisibilityTask(BottomPanel owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				((AbsoluteLayout) ((ObjectHolder) owner.holder).g).setVisibility(View.VISIBLE);
				break;
			default:
				((AbsoluteLayout) ((ObjectHolder) owner.holder).g).setVisibility(View.GONE);
				break;
		}
	}
}
