/*
 * Draws a bar of three icon-and-text buttons, left, center and right, whose icons, text color and
 * underlines follow the ticket type and, when toggle lines are on, which button is selected. Every
 * constructor inflates the bar layout into this view and makes this class the click listener of
 * the three text views. The type, toggle and selection setters store their value and call
 * refreshUI, which runs updateIconTextView on each button; that picks the icon through the
 * matching get*IconImage method and the color through getTicketColor, both switched on ticketType.
 * Clicks change the selection only while toggle lines are enabled, tell the listener, then redraw.
 */
package com.fennenia.yoddle.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenia.yoddle.R;

public class TicketButtonBar extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Kept by every constructor that is given no type or a null type.
     */
    private TicketType ticketType = TicketType.YOFILE;
    /**
     * NONE matches no button, so with toggle lines on all three buttons are gray with no underline
     * until a click or setSelectionState picks one.
     */
    private SelectionState selectionState = SelectionState.NONE;

    private TextView leftIconTextView;
    private TextView centerIconTextView;
    private TextView rightIconTextView;

    private RelativeLayout underlineParentLayout;
    private ImageView leftUnderlineImageView;
    private ImageView centerUnderlineImageView;
    private ImageView rightUnderlineImageView;

    /**
     * When false every button shows its on icon in the ticket color, all underlines are hidden and
     * clicks are ignored.
     */
    private boolean toggleLinesEnabled;

    private TicketButtonBarClickListener ticketButtonBarClickListener;


    public TicketButtonBar(Context context) {
        super(context);
        baseInit(context);
    }

    public TicketButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public TicketButtonBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseInit(context);
    }

    public TicketButtonBar(Context context, TicketType type) {
        super(context);
        // No constructor calls refreshUI, so icons and colors stay as the layout defines them
        // until one of the setters or refreshUI runs.
        baseInit(context, type);
    }

    public void setTicketButtonBarClickListener(TicketButtonBarClickListener ticketButtonBarClickListener) {
        this.ticketButtonBarClickListener = ticketButtonBarClickListener;
    }

    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
        refreshUI();
    }

    public void setToggleLinesEnabled(boolean toggleLinesEnabled) {
        this.toggleLinesEnabled = toggleLinesEnabled;

        // The parent layout holds all three underline images, so hiding it hides them together,
        // whatever visibility refreshUI gives each one.
        if (toggleLinesEnabled) {
            underlineParentLayout.setVisibility(VISIBLE);
        } else {
            underlineParentLayout.setVisibility(GONE);
        }

        refreshUI();
    }

    /**
     * Only the text changes; icons and colors are left to refreshUI. A null position throws
     * NullPointerException from the enum switch.
     */
    public void setText(String text, TextPosition textPosition) {
        switch (textPosition) {

            case LEFT:
                leftIconTextView.setText(text);
                break;
            case CENTER:
                centerIconTextView.setText(text);
                break;
            case RIGHT:
                rightIconTextView.setText(text);
                break;

        }
    }

    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
        refreshUI();
    }

    /************************************************************/
    // PRIVATE METHODS
    /************************************************************/

    private void baseInit(Context context) {
        baseInit(context, null);
    }

    private void baseInit(Context context, TicketType ticketType) {
        this.context = context;
        // Keep the default ticket type when none is given
        if (ticketType != null) {
            this.ticketType = ticketType;
        }

        // With attachToRoot true the inflated views become children of this layout and the
        // returned view is this layout, so the lookups below search those new children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ticket_button_bar, this, true);

        leftIconTextView = view.findViewById(R.id.leftIconTextView);
        centerIconTextView = view.findViewById(R.id.centerIconTextView);
        rightIconTextView = view.findViewById(R.id.rightIconTextView);

        underlineParentLayout = view.findViewById(R.id.underlineParentLayout);
        leftUnderlineImageView = view.findViewById(R.id.leftUnderlineImageView);
        centerUnderlineImageView = view.findViewById(R.id.centerUnderlineImageView);
        rightUnderlineImageView = view.findViewById(R.id.rightUnderlineImageView);

        leftIconTextView.setOnClickListener(this);
        centerIconTextView.setOnClickListener(this);
        rightIconTextView.setOnClickListener(this);
    }

    public boolean getToggleLinesEnabled() {
        return toggleLinesEnabled;
    }

    public void refreshUI() {
        updateIconTextView(leftIconTextView);
        updateIconTextView(centerIconTextView);
        updateIconTextView(rightIconTextView);
    }

    private void updateIconTextView(TextView iconTextView) {
        int buttonImage = 0;
        ImageView underlineImageView = null;
        SelectionState selectedState = null;

        // Buttons are matched by identity to pair each one with its underline and with the
        // selection state that marks it as selected.
        if (iconTextView == leftIconTextView) {
            buttonImage = getLeftIconImage();
            underlineImageView = leftUnderlineImageView;
            selectedState = SelectionState.LEFT;

        } else if (iconTextView == centerIconTextView) {
            buttonImage = getCenterIconImage();
            underlineImageView = centerUnderlineImageView;
            selectedState = SelectionState.CENTER;

        } else if (iconTextView == rightIconTextView) {
            buttonImage = getRightIconImage();
            underlineImageView = rightUnderlineImageView;
            selectedState = SelectionState.RIGHT;
        }

        // The icon goes to the left of the text; the other three sides get no drawable.
        iconTextView.setCompoundDrawablesWithIntrinsicBounds(buttonImage, 0, 0, 0);

        // With toggle lines on, type SCENE and selection CENTER, the center button gets the orange
        // underline, orange text and on icon, while left and right get gray text, no underline and
        // their off icons.
        if (toggleLinesEnabled) {
            if (selectionState == selectedState) {
                underlineImageView.setVisibility(VISIBLE);
                underlineImageView.setImageResource(getUnderlineImage());
                iconTextView.setTextColor(getTicketColor());
            } else {
                iconTextView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                underlineImageView.setVisibility(GONE);
            }

        } else {
            iconTextView.setTextColor(getTicketColor());
            underlineImageView.setVisibility(GONE);
        }
    }

    /**
     * Each ticket type maps to one color family shared by underline, text color and on icons:
     * SCENE orange, SPONSORED_SCENE green, YOFILE blue.
     */
    private int getUnderlineImage() {
        int underlineImageResource = 0;

        switch (ticketType) {
            case SCENE:
                underlineImageResource = R.drawable.graphic_toggle_orange;
                break;

            case SPONSORED_SCENE:
                underlineImageResource = R.drawable.graphic_toggle_green;
                break;

            case YOFILE:
                underlineImageResource = R.drawable.graphic_toggle_blue;
                break;
        }

        return underlineImageResource;
    }

    private int getTicketColorResource() {
        int colorResource = 0;

        switch (ticketType) {
            case SCENE:
                colorResource = R.color.yoddle_orange;
                break;

            case SPONSORED_SCENE:
                colorResource = R.color.yoddle_green;
                break;

            case YOFILE:
                colorResource = R.color.yoddle_blue;
                break;
        }

        return colorResource;
    }

    private int getTicketColor() {
        // Turns the color resource chosen for ticketType into the packed color value that
        // setTextColor expects.
        return context.getResources().getColor(getTicketColorResource());
    }

    private int getLeftIconImage() {
        int leftIconImage = 0;

        // The on image shows whenever toggle lines are off, so without toggling all three buttons
        // look active; with them on, only the selected side gets its on image.
        switch (ticketType) {
            case SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.LEFT)
                    leftIconImage = R.drawable.button_chat_on_small_orange_new;
                else
                    leftIconImage = R.drawable.button_chat_off_small_new;
                break;

            case SPONSORED_SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.LEFT)
                    leftIconImage = R.drawable.button_chat_on_small_green_new;
                else
                    leftIconImage = R.drawable.button_chat_off_small_new;
                break;

            // For YOFILE the left button uses the scenes icons, while both scene types use chat
            // icons there.
            case YOFILE:
                if (!toggleLinesEnabled || selectionState == SelectionState.LEFT)
                    leftIconImage = R.drawable.button_scenes_on_small_new;
                else
                    leftIconImage = R.drawable.button_scenes_off_small_new;
                break;
        }

        return leftIconImage;
    }

    /**
     * Same on/off rule as the left icon but tested against CENTER; every type uses photo icons and
     * all share one off image.
     */
    public int getCenterIconImage() {
        int centerIconImage = 0;

        switch (ticketType) {
            case SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.CENTER)
                    centerIconImage = R.drawable.button_photos_on_small_orange_new;
                else
                    centerIconImage = R.drawable.button_photos_off_small_new;
                break;

            case SPONSORED_SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.CENTER)
                    centerIconImage = R.drawable.button_photos_on_small_green_new;
                else
                    centerIconImage = R.drawable.button_photos_off_small_new;
                break;

            case YOFILE:
                if (!toggleLinesEnabled || selectionState == SelectionState.CENTER)
                    centerIconImage = R.drawable.button_photos_on_small_blue_new;
                else
                    centerIconImage = R.drawable.button_photos_off_small_new;
                break;
        }

        return centerIconImage;
    }

    /**
     * Same on/off rule tested against RIGHT; every type uses user icons and all share one off
     * image.
     */
    public int getRightIconImage() {
        int rightIconImage = 0;

        switch (ticketType) {
            case SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.RIGHT)
                    rightIconImage = R.drawable.button_users_on_small_orange_new;
                else
                    rightIconImage = R.drawable.button_users_off_small_new;
                break;

            case SPONSORED_SCENE:
                if (!toggleLinesEnabled || selectionState == SelectionState.RIGHT)
                    rightIconImage = R.drawable.button_users_on_small_green_new;
                else
                    rightIconImage = R.drawable.button_users_off_small_new;
                break;

            case YOFILE:
                if (!toggleLinesEnabled || selectionState == SelectionState.RIGHT)
                    rightIconImage = R.drawable.button_users_on_small_blue_new;
                else
                    rightIconImage = R.drawable.button_users_off_small_new;
                break;
        }

        return rightIconImage;
    }

    @Override
    public void onClick(View v) {
        // With toggle lines off a click changes nothing and the listener is not called.
        if (toggleLinesEnabled) {
            if (v == leftIconTextView) {
                selectionState = SelectionState.LEFT;
            } else if (v == centerIconTextView) {
                selectionState = SelectionState.CENTER;
            } else if (v == rightIconTextView) {
                selectionState = SelectionState.RIGHT;
            }

            // The listener gets the new state before refreshUI redraws, and it is called again
            // even when the already selected button is clicked.
            if (ticketButtonBarClickListener != null) {
                ticketButtonBarClickListener.onTicketBarButtonClicked(selectionState);
            }

            refreshUI();
        }
    }

    /************************************************************/
    // PUBLIC ENUMS
    /************************************************************/

    public enum TicketType {
        YOFILE,
        SCENE,
        SPONSORED_SCENE
    }

    public enum TextPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Clicks only set LEFT, CENTER or RIGHT; NONE comes back only through setSelectionState.
     */
    public enum SelectionState {
        NONE,
        LEFT,
        CENTER,
        RIGHT
    }

    /************************************************************/
    // INTERFACE
    /************************************************************/

    public interface TicketButtonBarClickListener {
        public void onTicketBarButtonClicked(SelectionState selectionState);
    }
}
