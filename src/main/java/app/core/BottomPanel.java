/*
 * panel() builds the panel on its first call and caches it through an ObjectHolder in holder, with
 * g the panel and h this object. Both buttons share that holder with their TouchListener, and 0
 * for menu and 1 for close tells them apart. hide() does nothing until the panel exists, then runs
 * VisibilityTask 1.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import nornefen.cloudpos.android_client.R;

/**
 * The panel that a drag up from the bottom edge shows: dragStartY is the Y where that drag started
 * (-1 none), holder the holder of the panel (g) and of this (h).
 */
public final class BottomPanel {
    public int dragStartY = -1;
    public Object holder;

    /** The panel, made on first use: hidden, along the bottom of the screen. */
    public final ViewGroup panel() {
        if (this.holder == null) {
            // The height comes from scaleToHeight(80). The top is screenHeight minus that height,
            // so the panel sits on the bottom edge.
            int width = AppState.screenSize.screenWidth, height = AppState.screenSize.scaleToHeight(80);
            AbsoluteLayout panel = new AbsoluteLayout(nornefen.gourmate4g.App.currentActivity);
            panel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, AppState.screenSize.screenHeight - height));
            panel.setBackgroundColor(0xCC333333);
            panel.setVisibility(View.GONE);
            ObjectHolder holder = new ObjectHolder(0);
            holder.g = panel;
            holder.h = this;
            Button menu = new Button(panel.getContext());
            menu.setText(R.string.menu);
            // Each button is width / 2 wide: menu at x 0, close at x width / 2. An odd width such
            // as 1081 gives two 540-pixel buttons and leaves one pixel free.
            menu.setLayoutParams(new AbsoluteLayout.LayoutParams(width / 2, height, 0, 0));
            menu.setOnTouchListener(new TouchListener(holder, 0));
            panel.addView(menu);
            Button close = new Button(panel.getContext());
            close.setText(R.string.close);
            close.setLayoutParams(new AbsoluteLayout.LayoutParams(width / 2, height, width / 2, 0));
            close.setOnTouchListener(new TouchListener(holder, 1));
            panel.addView(close);
            // holder is set only after both buttons are added, so if construction throws partway,
            // holder stays null and the next call builds the panel again.
            this.holder = holder;
        }
        return (ViewGroup) ((ObjectHolder) this.holder).g;
    }

    /** Hides the panel. */
    public final void hide() {
        if (this.holder != null) new VisibilityTask(this, 1).run();
    }
}
