/*
 * A small working replacement of the slide menu library's SlideMenu (com.lorrorix.slidemenu),
 * written from its callers: a side panel built from a menu resource that slides in over the
 * activity's content. Items whose resource names start with "header_" are drawn as section headers.
 */
package com.lorrorix.slidemenu;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

public class SlideMenu {

    public static class SlideMenuItem {
        public int id;
        public String labelString;
        public Drawable icon;
        public Bitmap iconBitmap;
    }

    /** When set, drawn in place of the menu's first (user) row; a tap still reports that row's id. */
    public SlideMenuItem firstSlideMenuItem;

    private final Activity activity;
    private final SlideMenuInterface.OnSlideMenuItemClickListener listener;
    private final int slideDuration;
    private final List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
    private final ItemAdapter adapter = new ItemAdapter();
    private View root;
    private View panel;
    private boolean shown;

    public SlideMenu(Activity activity, int menuResource,
            SlideMenuInterface.OnSlideMenuItemClickListener listener, int slideDuration) {
        this.activity = activity;
        this.listener = listener;
        this.slideDuration = slideDuration;

        PopupMenu popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        popup.getMenuInflater().inflate(menuResource, popup.getMenu());
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            SlideMenuItem item = new SlideMenuItem();
            item.id = menu.getItem(i).getItemId();
            item.labelString = String.valueOf(menu.getItem(i).getTitle());
            item.icon = menu.getItem(i).getIcon();
            items.add(item);
        }
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root == null) {
            root = activity.getLayoutInflater().inflate(R.layout.slidemenu, content, false);
            ListView list = (ListView) root.findViewById(R.id.menu_listview);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hide();
                    listener.onSlideMenuItemClick(items.get(position).id);
                }
            });
            root.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            panel = list;
        }
        if (root.getParent() == null) {
            content.addView(root);
        }
        adapter.notifyDataSetChanged();
        panel.startAnimation(slide(-1f, 0f));
    }

    private void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        Animation out = slide(0f, -1f);
        out.setFillAfter(true);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed after the frame that ended the animation has been drawn.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!shown && root.getParent() != null) {
                            ((ViewGroup) root.getParent()).removeView(root);
                        }
                    }
                });
            }
        });
        panel.startAnimation(out);
    }

    private Animation slide(float fromWidths, float toWidths) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromWidths,
                Animation.RELATIVE_TO_SELF, toWidths, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slide.setDuration(slideDuration);
        return slide;
    }

    private boolean isHeader(int position) {
        return activity.getResources().getResourceEntryName(items.get(position).id).startsWith("header_");
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isHeader(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(isHeader(position)
                        ? R.layout.slidemenu_headeritem : R.layout.slidemenu_listitem, parent, false);
            }
            SlideMenuItem item = position == 0 && firstSlideMenuItem != null
                    ? firstSlideMenuItem : items.get(position);
            ((TextView) convertView.findViewById(R.id.menu_label)).setText(item.labelString);
            ImageView icon = (ImageView) convertView.findViewById(R.id.menu_icon);
            if (item.iconBitmap != null) {
                icon.setImageBitmap(item.iconBitmap);
            } else {
                icon.setImageDrawable(item.icon);
            }
            return convertView;
        }
    }
}
