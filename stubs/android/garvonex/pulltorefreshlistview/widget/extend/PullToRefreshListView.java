/*
 * A small working replacement of the pull-to-refresh library's PullToRefreshListView
 * (garvonex.pulltorefreshlistview), written from its callers: a RefreshableListView whose header is
 * the pull_to_refresh layout (text, arrow, progress) telling the user to pull, release or wait.
 */
package garvonex.pulltorefreshlistview.widget.extend;

import garvonex.pulltorefreshlistview.R;
import garvonex.pulltorefreshlistview.widget.RefreshableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PullToRefreshListView extends RefreshableListView {

    private TextView text;
    private View icon;
    private View loading;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
        text = (TextView) header.findViewById(R.id.refresh_text);
        icon = header.findViewById(R.id.refresh_icon);
        loading = header.findViewById(R.id.refresh_loading);
        onStateChanged(STATE_PULL);
        setHeader(header);
    }

    @Override
    protected void onStateChanged(int state) {
        text.setText(state == STATE_PULL ? R.string.refresh_pull_down
                : state == STATE_RELEASE ? R.string.refresh_release : R.string.loading);
        icon.setRotation(state == STATE_RELEASE ? 180 : 0);
        icon.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
        loading.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
    }
}
