/*
 * Routes touch events through one listener whose kind picks the behaviour: kind 0 only moves focus
 * to the touched view, and any other kind treats target as a WidgetNode and runs a gesture chain.
 * The chain first updates AppState gesture state for a bottom-edge panel drag and, while the
 * server selector is in state 2, a corner hold on the pause menu. An enabled ancestor scroll view,
 * horizontal list and vertical list may then claim the event, in that order, by returning true.
 * Unclaimed events reach the widget: a canvas draws strokes, and other widgets drive a per-pointer
 * LongPressTracker that decides click, long click or swipe.
 */
package app.core;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import nornefen.gourmate4g.VECanvasView;
import nornefen.gourmate4g.VEFrameHorizontalListView;
import nornefen.gourmate4g.VEFrameListView;
import nornefen.gourmate4g.VEFrameScrollView;
import nornefen.gourmate4g.VETextBox;

import java.util.Iterator;
import java.util.Map;

/**
 * Holds no gesture state of its own beyond kind and target; all progress lives in AppState, the
 * pointer pool and the touched views, so dispatchers for different views share it.
 */
public final class TouchDispatcher implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch: 0 for focus handling, any other value for the widget gesture
     * chain.
     */
    public final int kind;
    /**
     * Unused when kind is 0; otherwise it must be a WidgetNode, since the default branch casts it
     * without a check and any other type throws ClassCastException.
     */
    public final Object target;

    public TouchDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Returning false lets the view run its own onTouchEvent; returning true consumes the event so
     * the view's own touch handling is skipped.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Masking with 0xff strips the pointer index bits and leaves the action code: 0
                // down, 1 up, 2 move, 3 cancel, 5 secondary pointer down, 6 secondary pointer up.
                int actionMasked = motionEvent.getAction() & 0xff;
                // Any press, release or cancel, but not a move, pulls focus to the view when it
                // lacks it; requestFocusFromTouch also reaches views that are focusable only in
                // touch mode.
                if ((actionMasked == 0 || actionMasked == 1 || actionMasked == 3 || actionMasked == 5 || actionMasked == 6) && !view.hasFocus()) {
                    view.requestFocus();
                    view.requestFocusFromTouch();
                }
                // Always false here, so the view still handles the touch itself after gaining
                // focus.
                return false;
            default:
                PointerPool pointerPool = AppState.workerPool;
                WidgetNode widgetNode = (WidgetNode) this.target;
                pointerPool.getClass();
                // Events whose action index is at or past the pool length skip the whole chain and
                // still reach the final return true.
                int actionIndex = motionEvent.getActionIndex();
                if (actionIndex < pointerPool.pool.length) {
                    int action = motionEvent.getAction() & 0xff;
                    // Raw coordinates are screen-based and feed the panel, menu and press-cancel
                    // checks; x and y are relative to the touched view and feed scrolling,
                    // drawing, hit box and swipe checks.
                    float rawX = motionEvent.getRawX();
                    float rawY = motionEvent.getRawY();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // The event time is used only by the move throttle further down.
                    long eventTime = motionEvent.getEventTime();
                    // The tracker is picked by pointer id, so each finger keeps its own press and
                    // swipe state from its down to its release.
                    LongPressTracker longPressTracker = pointerPool.pool[motionEvent.getPointerId(actionIndex)];
                    longPressTracker.getClass();

                    BottomPanel panel = AppState.bottomPanel;
                    int screenY = (int) rawY;
                    panel.getClass();
                    // Upward drag starting near the bottom edge of the screen
                    if (action == 0 || panel.dragStartY != -1) {
                        // panel.dragStartY is -1 while no bottom-edge drag is tracked. Only a down
                        // can start one, and later events are looked at only while it holds the
                        // start Y.
                        if (action == 0 || action == 5) {
                            // With screenHeight 1920 and scaleToHeight(40) returning 60, only a
                            // down below y 1860 starts a drag; a second finger down elsewhere
                            // while a drag is tracked hides the panel but keeps the recorded
                            // start.
                            if (screenY > AppState.screenSize.screenHeight - AppState.screenSize.scaleToHeight(40)) {
                                panel.dragStartY = screenY;
                            } else {
                                panel.hide();
                            }
                        } else if (action == 1 || action == 3 || action == 6) {
                            // dragStartY minus screenY is how far the finger rose. The task runs
                            // only past scaleToHeight(100) and only when panel.holder is non-null.
                            // dragStartY returns to -1 on every release, whether or not the task ran.
                            if (panel.dragStartY - screenY > AppState.screenSize.scaleToHeight(100) && panel.holder != null) {
                                // Example: a start at 1900 released at 1700 rose 200, so with
                                // scaleToHeight(100) at 150 the VisibilityTask is posted through
                                // AppState.executors.postToMain.
                                AppState.executors.postToMain(new VisibilityTask(panel, 0));
                            }
                            panel.dragStartY = -1;
                        }
                    }

                    // The corner-hold check runs only while AppState.serverSelector.state is 2; in
                    // any other state the menu fields are left as they are.
                    if (AppState.serverSelector.state == 2) {
                        MenuDialog menuDialog = AppState.pauseMenu;
                        int screenX = (int) rawX;
                        menuDialog.getClass();
                        // lastState and pendingState hold the raw X and Y of the armed down and
                        // are -1 otherwise, so only a down or an event during a pending hold is
                        // examined.
                        if (action == 0 || menuDialog.lastState != -1 || menuDialog.pendingState != -1) {
                            if (action == 0 || action == 5) {
                                // Holding the top-right corner opens the option menu after a delay
                                if (screenX > AppState.screenSize.screenWidth * 0.9d && screenY < AppState.screenSize.screenHeight * 0.1d) {
                                    // Example on a 1080x1920 screen: a down with x above 972 and y
                                    // below 192 arms the hold.
                                    menuDialog.lastState = screenX;
                                    menuDialog.pendingState = screenY;
                                    // The preference text is an index into MenuDialog.retryDelays;
                                    // a null result keeps index 0, and text that fails to parse
                                    // also falls back to 0.
                                    String stringPref = Util.getStringPref("OPTION_MENU_TRIGGER_TIME", "0");
                                    int delayIndex = 0;
                                    if (stringPref != null) {
                                        try {
                                            delayIndex = Integer.parseInt(stringPref);
                                        } catch (NumberFormatException e) {
                                            delayIndex = 0;
                                        }
                                    }
                                    // A new Handler is made for each armed hold, bound to the
                                    // calling thread's Looper, and the move and release branches
                                    // cancel the pending MenuAction through it.
                                    menuDialog.handler = new Handler();
                                    menuDialog.handler.postDelayed(new MenuAction(menuDialog, 1), MenuDialog.retryDelays[delayIndex]);
                                }
                            } else if (action == 2) {
                                // Cancelling uses a larger box than arming, the right 15 percent
                                // and top 15 percent instead of 10, so small drift near the corner
                                // keeps the hold; on 1080x1920, x below 918 or y above 288
                                // cancels.
                                if (screenX < AppState.screenSize.screenWidth * 0.85d || screenY > AppState.screenSize.screenHeight * 0.15d) {
                                    menuDialog.handler.removeCallbacksAndMessages(null);
                                    menuDialog.lastState = -1;
                                    menuDialog.pendingState = -1;
                                }
                            } else if (action == 1 || action == 3 || action == 6) {
                                // Any release or cancel drops the pending menu action, so the menu
                                // opens only when the hold lasts the full delay.
                                menuDialog.handler.removeCallbacksAndMessages(null);
                                menuDialog.lastState = -1;
                                menuDialog.pendingState = -1;
                            }
                        }
                    }

                    // Type 7 ancestors are handled as VEFrameScrollView; isSelf is true when the
                    // lookup returned the touched node itself.
                    WidgetNode scrollNode = widgetNode.findAncestorOfType(7);
                    if (scrollNode != null && scrollNode.view.isEnabled()) {
                        VEFrameScrollView vEFrameScrollView = (VEFrameScrollView) scrollNode.view;
                        boolean isSelf = scrollNode == widgetNode;
                        // callback and clipToBounds are filled on the first touch only, from the
                        // view's tag; clipToBounds is true when that node has any of st, sb, sl or
                        // sr, and later state changes are not read again.
                        if (vEFrameScrollView.callback == null) {
                            vEFrameScrollView.callback = (WidgetNode) vEFrameScrollView.getTag();
                            vEFrameScrollView.clipToBounds = vEFrameScrollView.callback.hasAnyState("st", "sb", "sl", "sr");
                        }
                        boolean swiped = false;
                        // A down moves every anchor to this point, clears every edge and swipe
                        // flag, and stores the view's current size in contentWidth and
                        // contentHeight; velocityX at -1 means no edge point is captured yet.
                        if (action == 0 || action == 5) {
                            vEFrameScrollView.touchStartX = x;
                            vEFrameScrollView.touchStartY = y;
                            vEFrameScrollView.lastTouchX = x;
                            vEFrameScrollView.lastTouchY = y;
                            vEFrameScrollView.velocityX = -1.0f;
                            vEFrameScrollView.velocityY = -1.0f;
                            vEFrameScrollView.autoScroll = false;
                            vEFrameScrollView.scrollingX = false;
                            vEFrameScrollView.scrollingY = false;
                            vEFrameScrollView.touchActive = false;
                            vEFrameScrollView.flinging = false;
                            vEFrameScrollView.contentWidth = vEFrameScrollView.getWidth();
                            vEFrameScrollView.contentHeight = vEFrameScrollView.getHeight();
                        } else if (action == 2) {
                            float f = vEFrameScrollView.touchStartX;
                            // touchStartX above -1 means a drag is active; after a release without
                            // a swipe it is -1 and moves change nothing here.
                            if (f > -1.0f) {
                                // The offset grows by the distance from the anchor: touchStartX
                                // 300, x 260 and scrollX 100 give scrollX 140.
                                vEFrameScrollView.scrollX = (int) (f - x + vEFrameScrollView.scrollX);
                                vEFrameScrollView.scrollY = (int) (vEFrameScrollView.touchStartY - y + vEFrameScrollView.scrollY);
                                // Each clamp pins the offset at an edge, moves that anchor to the
                                // current point so overshoot does not build up, and sets the edge
                                // flag: left sets scrollingY, top autoScroll, right touchActive,
                                // bottom scrollingX.
                                if (vEFrameScrollView.scrollX <= 0) {
                                    vEFrameScrollView.scrollX = 0;
                                    vEFrameScrollView.touchStartX = x;
                                    vEFrameScrollView.scrollingY = true;
                                } else {
                                    vEFrameScrollView.scrollingY = false;
                                }
                                if (vEFrameScrollView.scrollY <= 0) {
                                    vEFrameScrollView.scrollY = 0;
                                    vEFrameScrollView.touchStartY = y;
                                    vEFrameScrollView.autoScroll = true;
                                } else {
                                    vEFrameScrollView.autoScroll = false;
                                }
                                // The right and bottom limits are the width and height fields
                                // minus the size stored at the down, so scrollX stops at width
                                // minus contentWidth.
                                if (vEFrameScrollView.scrollX + vEFrameScrollView.contentWidth >= vEFrameScrollView.width) {
                                    vEFrameScrollView.scrollX = vEFrameScrollView.width - vEFrameScrollView.contentWidth;
                                    vEFrameScrollView.touchStartX = x;
                                    vEFrameScrollView.touchActive = true;
                                } else {
                                    vEFrameScrollView.touchActive = false;
                                }
                                if (vEFrameScrollView.scrollY + vEFrameScrollView.contentHeight >= vEFrameScrollView.height) {
                                    vEFrameScrollView.scrollY = vEFrameScrollView.height - vEFrameScrollView.contentHeight;
                                    vEFrameScrollView.touchStartY = y;
                                    vEFrameScrollView.scrollingX = true;
                                } else {
                                    vEFrameScrollView.scrollingX = false;
                                }
                                // At an edge, a long enough drag fires the swipe event right away
                                if (vEFrameScrollView.clipToBounds && !vEFrameScrollView.flinging
                                        && (vEFrameScrollView.autoScroll || vEFrameScrollView.scrollingX || vEFrameScrollView.scrollingY || vEFrameScrollView.touchActive)) {
                                    // The first move at any edge stores this point in velocityX
                                    // and velocityY, and later moves measure from it; at the top
                                    // edge since y 400, a move to y 610 is 210 past it, at least
                                    // 200, so st is dispatched.
                                    if (vEFrameScrollView.velocityX == -1.0f) {
                                        vEFrameScrollView.velocityX = x;
                                        vEFrameScrollView.velocityY = y;
                                    } else if (vEFrameScrollView.autoScroll && y - vEFrameScrollView.velocityY >= 200.0f) {
                                        Util.log("fire swipe top immediately");
                                        vEFrameScrollView.callback.dispatchEventType("st", 0);
                                        // flinging is cleared only by a down, so one drag fires at
                                        // most one swipe and no later edge checks run until the
                                        // next press.
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    } else if (vEFrameScrollView.scrollingX && vEFrameScrollView.velocityY - y >= 200.0f) {
                                        Util.log("fire swipe bottom immediately");
                                        vEFrameScrollView.callback.dispatchEventType("sb", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    } else if (vEFrameScrollView.scrollingY && x - vEFrameScrollView.velocityX >= 200.0f) {
                                        Util.log("fire swipe left immediately");
                                        vEFrameScrollView.callback.dispatchEventType("sl", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    } else if (vEFrameScrollView.touchActive && vEFrameScrollView.velocityX - x >= 200.0f) {
                                        Util.log("fire swipe right immediately");
                                        vEFrameScrollView.callback.dispatchEventType("sr", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    }
                                }
                                // After a swipe the content is not scrolled on that move.
                                if (!swiped) {
                                    vEFrameScrollView.content.scrollTo(vEFrameScrollView.scrollX, vEFrameScrollView.scrollY);
                                }
                            }
                            // Only when the scroll view is the touched node does the anchor follow
                            // the finger on each move, making the next delta count from this
                            // point.
                            if (!swiped && isSelf) {
                                vEFrameScrollView.touchStartX = x;
                                vEFrameScrollView.touchStartY = y;
                            }
                        } else if (action == 1 || action == 3 || action == 6) {
                            // A swipe not yet fired can still fire on release with a threshold of
                            // 100, along whichever axis moved more since the edge point; edge
                            // point (50,400) and release (120,520) give 120 against 70, vertical,
                            // so st fires when autoScroll is set.
                            if (vEFrameScrollView.clipToBounds && !vEFrameScrollView.flinging
                                    && (vEFrameScrollView.autoScroll || vEFrameScrollView.scrollingX || vEFrameScrollView.scrollingY || vEFrameScrollView.touchActive)) {
                                if (Math.abs(y - vEFrameScrollView.velocityY) > Math.abs(x - vEFrameScrollView.velocityX)) {
                                    if (vEFrameScrollView.autoScroll && y - vEFrameScrollView.velocityY >= 100.0f) {
                                        Util.log("fire swipe top at the end");
                                        vEFrameScrollView.callback.dispatchEventType("st", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    } else if (vEFrameScrollView.scrollingX && vEFrameScrollView.velocityY - y >= 100.0f) {
                                        Util.log("fire swipe bottom at the end");
                                        vEFrameScrollView.callback.dispatchEventType("sb", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    }
                                } else {
                                    if (vEFrameScrollView.scrollingY && x - vEFrameScrollView.velocityX >= 100.0f) {
                                        Util.log("fire swipe left at the end");
                                        vEFrameScrollView.callback.dispatchEventType("sl", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    } else if (vEFrameScrollView.touchActive && vEFrameScrollView.velocityX - x >= 100.0f) {
                                        Util.log("fire swipe right at the end");
                                        vEFrameScrollView.callback.dispatchEventType("sr", 0);
                                        vEFrameScrollView.flinging = true;
                                        swiped = true;
                                    }
                                }
                            }
                            // After a swipe the anchors stay set; otherwise they go back to -1,
                            // which also makes the intercept test below false.
                            if (!swiped) {
                                vEFrameScrollView.touchStartX = -1.0f;
                                vEFrameScrollView.touchStartY = -1.0f;
                                vEFrameScrollView.lastTouchX = -1.0f;
                                vEFrameScrollView.lastTouchY = -1.0f;
                            }
                        }
                        // The scroll view takes over once the finger moved far enough
                        boolean intercept = swiped || (vEFrameScrollView.lastTouchY != -1.0f
                                && Math.abs(vEFrameScrollView.lastTouchY - y) + Math.abs(vEFrameScrollView.lastTouchX - x) > 100.0f);
                        // The scroll view claims the event once travel from the down, summed over
                        // both axes, passes 100: down (100,100) and now (160,150) give 60 plus 50,
                        // 110; returning true stops the list and widget handling for this event.
                        if (intercept) {
                            longPressTracker.reset();
                            return true;
                        }
                    }
                    // Type 6 ancestors are driven along x, with one offset kept in pendingState
                    // and clamped between 0 and the container width minus the view width.
                    WidgetNode horizontalNode = widgetNode.findAncestorOfType(6);
                    if (horizontalNode != null && horizontalNode.view.isEnabled()) {
                        VEFrameHorizontalListView vEFrameHorizontalListView = (VEFrameHorizontalListView) horizontalNode.view;
                        boolean isSelfHorizontal = horizontalNode == widgetNode;
                        // Both downX and downY get x: downX is the moving anchor, while downY
                        // keeps the down's x for the claim test until release; scrollPosition
                        // holds the view's own width.
                        if (action == 0 || action == 5) {
                            vEFrameHorizontalListView.downX = x;
                            vEFrameHorizontalListView.downY = x;
                            vEFrameHorizontalListView.scrollPosition = vEFrameHorizontalListView.getWidth();
                        } else if (action == 2) {
                            if (vEFrameHorizontalListView.downX > -1.0f) {
                                // Example: downX 500, x 470 and pendingState 80 give 110, and
                                // smoothScrollTo moves there unless a clamp changes it.
                                vEFrameHorizontalListView.pendingState = (int) (vEFrameHorizontalListView.downX - x + vEFrameHorizontalListView.pendingState);
                                if (vEFrameHorizontalListView.pendingState <= 0) {
                                    vEFrameHorizontalListView.pendingState = 0;
                                    vEFrameHorizontalListView.downX = x;
                                }
                                int width = vEFrameHorizontalListView.container.getWidth();
                                // With a container 2000 wide and a view 720 wide, the offset stops
                                // at 1280 and the anchor resets so further drag does not pile up.
                                if (vEFrameHorizontalListView.pendingState + vEFrameHorizontalListView.scrollPosition >= width) {
                                    vEFrameHorizontalListView.pendingState = width - vEFrameHorizontalListView.scrollPosition;
                                    vEFrameHorizontalListView.downX = x;
                                }
                                vEFrameHorizontalListView.smoothScrollTo(vEFrameHorizontalListView.pendingState, 0);
                            }
                            if (isSelfHorizontal) {
                                vEFrameHorizontalListView.downX = x;
                            }
                        } else if (action == 1 || action == 3 || action == 6) {
                            vEFrameHorizontalListView.downX = -1.0f;
                            vEFrameHorizontalListView.downY = -1.0f;
                        }
                        // A drag of more than 100 pixels along x from the down claims the event:
                        // down at 500 and now at 380 is 120.
                        if (vEFrameHorizontalListView.downY != -1.0f && Math.abs(vEFrameHorizontalListView.downY - x) > 100.0f) {
                            longPressTracker.reset();
                            return true;
                        }
                    }
                    // Type 5 ancestors repeat the same logic along y, with the view's height as
                    // its visible size and smoothScrollTo on the y axis.
                    WidgetNode listNode = widgetNode.findAncestorOfType(5);
                    if (listNode != null && listNode.view.isEnabled()) {
                        VEFrameListView vEFrameListView = (VEFrameListView) listNode.view;
                        boolean isSelfList = listNode == widgetNode;
                        if (action == 0 || action == 5) {
                            vEFrameListView.downX = y;
                            vEFrameListView.downY = y;
                            vEFrameListView.scrollPosition = vEFrameListView.getHeight();
                        } else if (action == 2) {
                            if (vEFrameListView.downX > -1.0f) {
                                vEFrameListView.pendingState = (int) (vEFrameListView.downX - y + vEFrameListView.pendingState);
                                if (vEFrameListView.pendingState <= 0) {
                                    vEFrameListView.pendingState = 0;
                                    vEFrameListView.downX = y;
                                }
                                int height = vEFrameListView.container.getHeight();
                                if (vEFrameListView.pendingState + vEFrameListView.scrollPosition >= height) {
                                    vEFrameListView.pendingState = height - vEFrameListView.scrollPosition;
                                    vEFrameListView.downX = y;
                                }
                                vEFrameListView.smoothScrollTo(0, vEFrameListView.pendingState);
                            }
                            if (isSelfList) {
                                vEFrameListView.downX = y;
                            }
                        } else if (action == 1 || action == 3 || action == 6) {
                            vEFrameListView.downX = -1.0f;
                            vEFrameListView.downY = -1.0f;
                        }
                        // More than 100 pixels of travel along y from the down claims the event
                        // for this list.
                        if (vEFrameListView.downY != -1.0f && Math.abs(vEFrameListView.downY - y) > 100.0f) {
                            longPressTracker.reset();
                            return true;
                        }
                    }
                    // A disabled widget gets no handling, yet the event is still consumed by the
                    // final return true.
                    if (widgetNode.view.isEnabled()) {
                        int typeCode = widgetNode.typeCode;
                        // Type 15 is handled as VECanvasView and skips every click, long-click and
                        // swipe step below.
                        if (typeCode == 15) {
                            VECanvasView vECanvasView = (VECanvasView) widgetNode.view;
                            // Ignore tiny moves while drawing
                            boolean tooShort = action == 2 && vECanvasView.touchX != 0.0f && vECanvasView.touchY != 0.0f
                                    && Math.pow(Math.pow(y - vECanvasView.touchY, 2.0d) + Math.pow(x - vECanvasView.touchX, 2.0d), 0.5d) < 3.0d;
                            // A move under 3 pixels from the last point is dropped without
                            // updating it, so drift adds up until it passes 3; a last point of
                            // exactly 0 on either axis skips the check, since zeroes mark no
                            // stroke in progress.
                            if (!tooShort) {
                                Path path = vECanvasView.strokePath;
                                if (action != 0) {
                                    Paint paint = vECanvasView.strokePaint;
                                    if (action == 2) {
                                        // The curve uses the last point as control and ends
                                        // halfway to the new one: last (10,10) and now (20,14)
                                        // give quadTo(10,10,15,12); the path so far is drawn onto
                                        // the view's canvas and blank turns false.
                                        path.quadTo(vECanvasView.touchX, vECanvasView.touchY, (x + vECanvasView.touchX) / 2.0f, (y + vECanvasView.touchY) / 2.0f);
                                        vECanvasView.canvas.drawPath(path, paint);
                                        vECanvasView.blank = false;
                                        vECanvasView.touchX = x;
                                        vECanvasView.touchY = y;
                                    } else if (action == 1 || action == 3 || action == 6) {
                                        // A release ends the path with a straight line to the last
                                        // point, draws it, then clears the path and zeroes the
                                        // last point; a secondary pointer down reaches this branch
                                        // and changes nothing.
                                        path.lineTo(vECanvasView.touchX, vECanvasView.touchY);
                                        vECanvasView.canvas.drawPath(path, paint);
                                        path.reset();
                                        vECanvasView.touchX = 0.0f;
                                        vECanvasView.touchY = 0.0f;
                                    }
                                } else {
                                    // A down starts a new path at the touch point and makes it the
                                    // last point.
                                    path.reset();
                                    path.moveTo(x, y);
                                    vECanvasView.touchX = x;
                                    vECanvasView.touchY = y;
                                }
                                // The view is invalidated after every event that passed the
                                // distance check, so the drawn path shows up.
                                vECanvasView.invalidate();
                            }
                            longPressTracker.reset();
                        } else {
                            // Type 4 text boxes get the event passed to their own onTouchEvent and
                            // then still go through the press handling below.
                            if (typeCode == 4) {
                                ((VETextBox) widgetNode.view).onTouchEvent(motionEvent);
                            } else if (typeCode == 3) {
                                // A type 3 widget continues only when some listener's eventTag
                                // passes EventQueue.isGesture; the loop stops at the first such
                                // listener.
                                boolean hasGestureListener = false;
                                Iterator it = widgetNode.listeners.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    } else if (EventQueue.isGesture(((EventRequest) it.next()).eventTag)) {
                                        hasGestureListener = true;
                                        break;
                                    }
                                }
                                // A type 3 widget with no listener matching EventQueue.isGesture returns false,
                                // so the view handles the touch itself.
                                if (!hasGestureListener) {
                                    return false;
                                }
                            }
                            // Throttle move events
                            if (action == 2 && eventTime - longPressTracker.pressTime < 50) {
                                // Example: with pressTime 1000, a move at 1030 is dropped but
                                // still consumed, while one at 1060 is handled and becomes the new
                                // reference.
                                return true;
                            }
                            // Each event that gets here records its time and position: downX and
                            // downY hold the latest view-relative point, currentX and currentY the
                            // latest screen point.
                            longPressTracker.pressTime = eventTime;
                            longPressTracker.downX = x;
                            longPressTracker.downY = y;
                            longPressTracker.currentX = rawX;
                            longPressTracker.currentY = rawY;
                            if (action == 0 || action == 5) {
                                // Asking the parent not to intercept keeps the rest of this
                                // gesture on this view.
                                ViewParent parent = widgetNode.view.getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                                EventQueue jobQueue = AppState.jobQueue;
                                // Every pending entry in jobQueue.idleTimers is restarted. Its handler's
                                // callbacks are dropped, and a DispatchTask is posted again with
                                // the request's intervalMs as the delay in milliseconds, so a touch
                                // pushes those dispatches back.
                                if (!jobQueue.idleTimers.isEmpty()) {
                                    for (Map.Entry entry : jobQueue.idleTimers.entrySet()) {
                                        Handler handler = (Handler) entry.getValue();
                                        EventRequest eventRequest = (EventRequest) entry.getKey();
                                        handler.removeCallbacksAndMessages(null);
                                        handler.postDelayed(new DispatchTask(jobQueue, eventRequest, 1), eventRequest.intervalMs);
                                    }
                                }
                                // Count the other pointers that are currently tracking a press or swipe
                                PointerPool pool = AppState.workerPool;
                                int activeCount = 0;
                                for (int index = 0; index < pool.pool.length; index++) {
                                    LongPressTracker other = pool.pool[index];
                                    if (other != longPressTracker && (other.pressed || other.moved)) {
                                        activeCount++;
                                    }
                                }
                                // eventType gets the count of other pointers pressed or swiping at
                                // this down; with one other finger held on a clickable widget it
                                // is 1.
                                longPressTracker.eventType = activeCount;
                                // The hit box is the view's drawing rectangle grown by 50 pixels
                                // on each side, so a 100x40 rectangle becomes 200x140; a release
                                // is a click only when its view-relative point falls inside.
                                longPressTracker.bounds = new Rect();
                                widgetNode.view.getDrawingRect(longPressTracker.bounds);
                                Rect bounds = longPressTracker.bounds;
                                bounds.set(bounds.left - 50, bounds.top - 50, bounds.right + 50, bounds.bottom + 50);
                                // offsetX and offsetY keep the screen point of the down, and moves
                                // measure the press-cancel distance from it.
                                longPressTracker.offsetX = longPressTracker.currentX;
                                longPressTracker.offsetY = longPressTracker.currentY;
                                longPressTracker.reset();
                                // The press target is the node findEnabledWithStates returns for c
                                // or lc; pressed is true only when one is found, which dims it to
                                // 0.3 alpha and posts a LongClickTask after
                                // PointerPool.LONG_PRESS_TIMEOUT.
                                longPressTracker.item = widgetNode.findEnabledWithStates("c", "lc");
                                longPressTracker.pressed = longPressTracker.item != null;
                                if (longPressTracker.pressed) {
                                    if (longPressTracker.item != null) {
                                        longPressTracker.setItemAlpha(longPressTracker.item, 0.3f);
                                    }
                                    longPressTracker.handler = new Handler();
                                    longPressTracker.handler.postDelayed(new LongClickTask(longPressTracker, widgetNode, 0), PointerPool.LONG_PRESS_TIMEOUT);
                                }
                                // moved is true when a node with any of st, sb, sl or sr is found;
                                // startX and startY then anchor swipe distances at the down's
                                // view-relative point.
                                longPressTracker.moved = widgetNode.findEnabledWithStates("st", "sb", "sl", "sr") != null;
                                if (longPressTracker.moved) {
                                    longPressTracker.startX = longPressTracker.downX;
                                    longPressTracker.startY = longPressTracker.downY;
                                }
                            } else if (action == 2) {
                                // Moving too far cancels the pending press
                                if (longPressTracker.pressed) {
                                    // Example: a down at screen (200,300) and now (240,340) are
                                    // about 56.6 apart, over 50, so the press is dropped, the
                                    // long-click post removed, the item's alpha set back to 1.0
                                    // and item cleared.
                                    double distance = Math.pow(Math.pow(longPressTracker.currentY - longPressTracker.offsetY, 2.0d)
                                            + Math.pow(longPressTracker.currentX - longPressTracker.offsetX, 2.0d), 0.5d);
                                    if (distance > 50.0d) {
                                        longPressTracker.pressed = false;
                                        Handler handler = longPressTracker.handler;
                                        if (handler != null) {
                                            handler.removeCallbacksAndMessages(null);
                                        }
                                        WidgetNode item = longPressTracker.item;
                                        if (item != null) {
                                            longPressTracker.setItemAlpha(item, 1.0f);
                                        }
                                        longPressTracker.item = null;
                                    }
                                }
                                // During a move a swipe fires once travel reaches 200 pixels;
                                // checks run in the order st, sb, sl, sr, a direction without a
                                // matching node falls through to the next, and moved turns false
                                // so it fires only once.
                                if (longPressTracker.moved) {
                                    // Positive downY minus startY means the finger moved down the
                                    // view: start y 100 and now 310 is 210, at least 200, so st is
                                    // sent.
                                    if (longPressTracker.downY - longPressTracker.startY >= 200.0f) {
                                        Util.log("fire swipe top immediately");
                                        WidgetNode swipeNode = widgetNode.findEnabledWithStates("st");
                                        if (swipeNode != null) {
                                            longPressTracker.moved = false;
                                            longPressTracker.sendEvent(swipeNode, "st");
                                            return true;
                                        }
                                    }
                                    if (longPressTracker.startY - longPressTracker.downY >= 200.0f) {
                                        Util.log("fire swipe bottom immediately");
                                        WidgetNode swipeNode = widgetNode.findEnabledWithStates("sb");
                                        if (swipeNode != null) {
                                            longPressTracker.moved = false;
                                            longPressTracker.sendEvent(swipeNode, "sb");
                                            return true;
                                        }
                                    }
                                    if (longPressTracker.downX - longPressTracker.startX >= 200.0f) {
                                        Util.log("fire swipe left immediately");
                                        WidgetNode swipeNode = widgetNode.findEnabledWithStates("sl");
                                        if (swipeNode != null) {
                                            longPressTracker.moved = false;
                                            longPressTracker.sendEvent(swipeNode, "sl");
                                            return true;
                                        }
                                    }
                                    if (longPressTracker.startX - longPressTracker.downX >= 200.0f) {
                                        Util.log("fire swipe right immediately");
                                        WidgetNode swipeNode = widgetNode.findEnabledWithStates("sr");
                                        if (swipeNode != null) {
                                            longPressTracker.moved = false;
                                            longPressTracker.sendEvent(swipeNode, "sr");
                                        }
                                    }
                                }
                            } else if (action == 1 || action == 6 || action == 3) {
                                // Releasing a type 4 text box shows AppState.overlayManager.
                                if (typeCode == 4) {
                                    AppState.overlayManager.show();
                                }
                                WidgetNode clickNode;
                                // A click needs the press still active, an enabled node with state
                                // c, and the last view-relative point inside the padded hit box;
                                // it takes priority over any swipe.
                                if (longPressTracker.pressed && (clickNode = widgetNode.findEnabledWithStates("c")) != null
                                        && longPressTracker.bounds.contains((int) longPressTracker.downX, (int) longPressTracker.downY)) {
                                    longPressTracker.reset();
                                    longPressTracker.sendEvent(clickNode, "c");
                                } else if (longPressTracker.moved) {
                                    // On release a swipe uses the dominant axis and a threshold of
                                    // 100: start (100,100) and end (130,230) give 130 vertical
                                    // against 30, and 130 reaches 100, so st is sent.
                                    if (Math.abs(longPressTracker.downY - longPressTracker.startY) > Math.abs(longPressTracker.downX - longPressTracker.startX)) {
                                        if (longPressTracker.downY - longPressTracker.startY >= 100.0f) {
                                            Util.log("fire swipe top immediately");
                                            WidgetNode swipeNode = widgetNode.findEnabledWithStates("st");
                                            if (swipeNode != null) {
                                                longPressTracker.reset();
                                                longPressTracker.sendEvent(swipeNode, "st");
                                                longPressTracker.reset();
                                                return true;
                                            }
                                        }
                                        if (longPressTracker.startY - longPressTracker.downY >= 100.0f) {
                                            Util.log("fire swipe bottom immediately");
                                            WidgetNode swipeNode = widgetNode.findEnabledWithStates("sb");
                                            if (swipeNode != null) {
                                                longPressTracker.reset();
                                                longPressTracker.sendEvent(swipeNode, "sb");
                                            }
                                        }
                                    } else {
                                        if (longPressTracker.downX - longPressTracker.startX >= 100.0f) {
                                            Util.log("fire swipe left immediately");
                                            WidgetNode swipeNode = widgetNode.findEnabledWithStates("sl");
                                            if (swipeNode != null) {
                                                longPressTracker.reset();
                                                longPressTracker.sendEvent(swipeNode, "sl");
                                                longPressTracker.reset();
                                                return true;
                                            }
                                        }
                                        if (longPressTracker.startX - longPressTracker.downX >= 100.0f) {
                                            Util.log("fire swipe right immediately");
                                            WidgetNode swipeNode = widgetNode.findEnabledWithStates("sr");
                                            if (swipeNode != null) {
                                                longPressTracker.reset();
                                                longPressTracker.sendEvent(swipeNode, "sr");
                                            }
                                        }
                                    }
                                }
                                // The tracker is reset after every release or cancel, whether or
                                // not a click or swipe fired.
                                longPressTracker.reset();
                            }
                        }
                    }
                }
                // Every path through the widget chain that does not return earlier consumes the
                // event.
                return true;
        }
    }
}
