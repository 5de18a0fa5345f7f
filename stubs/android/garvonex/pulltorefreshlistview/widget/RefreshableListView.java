/*
 * A small working replacement of the pull-to-refresh library's RefreshableListView
 * (garvonex.pulltorefreshlistview), written from its callers: a ListView whose header is pulled
 * out above the first row; released past its full height it runs the OnUpdateTask, then closes.
 */
package garvonex.pulltorefreshlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class RefreshableListView extends ListView {

    /** onUpdateStart and updateUI run on the main thread, updateBackground on a worker between them. */
    public interface OnUpdateTask {
        void onUpdateStart();

        void updateBackground();

        void updateUI();
    }

    protected static final int STATE_PULL = 0;
    protected static final int STATE_RELEASE = 1;
    protected static final int STATE_REFRESHING = 2;

    private OnUpdateTask onUpdateTask;
    private View header;
    private int headerHeight;
    private int state = STATE_PULL;
    private int pulled;
    private float startY = -1;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUpdateTask(OnUpdateTask task) {
        this.onUpdateTask = task;
    }

    /** Adds the header shown while pulling; it is hidden by a negative top padding. */
    protected void setHeader(View view) {
        header = view;
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = view.getMeasuredHeight();
        addHeaderView(view, null, false);
        setPulled(0);
    }

    /** Called when the header changes between STATE_PULL, STATE_RELEASE and STATE_REFRESHING. */
    protected void onStateChanged(int state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header != null && state != STATE_REFRESHING) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && startY < 0)) {
                startY = isAtTop() ? ev.getY() : -1;
            } else if (action == MotionEvent.ACTION_MOVE) {
                int pull = Math.max(0, (int) (ev.getY() - startY) / 2);
                if (pull > 0 || pulled > 0) {
                    if (pulled == 0) {
                        // The list stops its own scroll or tap while the header is pulled.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setPulled(pull);
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startY = -1;
                if (pulled > 0) {
                    if (action == MotionEvent.ACTION_UP && state == STATE_RELEASE) {
                        refresh();
                    } else {
                        setPulled(0);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setPulled(int pull) {
        pulled = pull;
        header.setPadding(header.getPaddingLeft(), pull - headerHeight, header.getPaddingRight(),
                header.getPaddingBottom());
        if (state != STATE_REFRESHING) {
            setState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL);
        }
    }

    private void setState(int newState) {
        if (newState != state) {
            state = newState;
            onStateChanged(newState);
        }
    }

    private void refresh() {
        final OnUpdateTask task = onUpdateTask;
        setState(STATE_REFRESHING);
        setPulled(headerHeight);
        task.onUpdateStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.updateBackground();
                post(new Runnable() {
                    @Override
                    public void run() {
                        task.updateUI();
                        setState(STATE_PULL);
                        setPulled(0);
                    }
                });
            }
        }).start();
    }
}
