/*
 * Binds chat rows for a list view from the fg_chat fragment's list of per-message HashMaps.
 * getView copies a row's fields out under the list's monitor, inflates a fresh layout chosen by
 * the row's side, styles it from ThemeManager and routes listen and menu taps back to the
 * fragment. It also writes back into the row map: the bound listen button, and an emptied "anim"
 * key once the entry animation has run, so later bindings skip it. Delayed work is posted through
 * Handlers created in getView.
 */
package app.chat.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;

import com.jaldalia.chalang.R;
import com.jaldalia.chalang.frag.fg_chat.fg_chat;

import app.translate.ColorUtils;
import app.translate.DateUtils;
import app.translate.ResourceHelper;
import app.translate.ThemeManager;
import app.translate.ViewHelper;

import app.fonts.FontUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends BaseAdapter
{
    /**
     * Used directly, not copied; it must be an ArrayList, and row maps are read and written here
     * under this list's monitor.
     */
    ArrayList messages;
    fg_chat chatFragment;
    /**
     * flagFrom and flagTo are overwritten on every getView call, so they hold only the most
     * recently bound row's flags.
     */
    String flagFrom;
    String flagTo;
    LayoutInflater inflater;


    public ChatListAdapter(fg_chat fragment, List rows)
    {
        this.chatFragment = fragment;
        this.messages = (ArrayList) rows;
        this.inflater = (LayoutInflater) chatFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    class ListenClickListener implements View.OnClickListener
    {
        final int position;
        final Long time;
        final String action;

        public ListenClickListener(int pos, Long mTime, String mAction)
        {
            this.position = pos;
            this.time = mTime;
            this.action = mAction;
        }

        @Override
        public void onClick(View v)
        {
            chatFragment.onListenTap(action, position, time);
        }
    }

    class ListenLongClickListener implements View.OnLongClickListener
    {
        final int position;
        final Long time;
        final String action;

        public ListenLongClickListener(int pos, Long mTime, String mAction)
        {
            this.position = pos;
            this.time = mTime;
            this.action = mAction;
        }

        @Override
        public boolean onLongClick(View v)
        {
            chatFragment.onListenTap(action, position, time);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    }



    @Override
    public int getCount()
    {
        return messages.size();
    }

    private static void showBubbles(LinearLayout b1, LinearLayout b2, HashMap map)
    {
        if(b1 != null)
        {
            b1.setVisibility(View.VISIBLE);
            b2.setVisibility(View.VISIBLE);
            ViewHelper.animateIn(b1, R.anim.anim_bubble);
            ViewHelper.animateIn(b2, R.anim.anim_bubble);
        }
        // The flag is cleared even when b1 is null, so the animation is never retried for this
        // row.
        map.put("anim", "");
    }


    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        String fromCode, toCode, fromText, toText, time_str;
        int side;
        Long time, time_menu;
        boolean to_listen;
        String anim;
        HashMap map;

        synchronized (messages)
        {
            // side, to_listen and time_menu are unboxed, so each map must hold them or a
            // NullPointerException follows; time_str and anim must be non-null.
            map = (HashMap) messages.get(pos);
            side = (int) map.get("side");
            fromCode = (String) map.get("from_xx");
            toCode = (String) map.get("to_xx");
            fromText = (String) map.get("from_txt");
            toText = (String) map.get("to_txt");
            flagFrom = (String) map.get("flag_from");
            flagTo = (String) map.get("flag_to");
            time = (Long) map.get("time");
            time_menu = (Long) map.get("time_menu");
            time_str = (String) map.get("time_str");
            to_listen = (Boolean) map.get("to_listen");
            anim = (String) map.get("anim");
        }

        // Rows are always freshly inflated, side 1 as list_item_rtl and side 2 as list_item_ltr,
        // so no visibility or listener state carries over from a recycled view; any other side
        // keeps the passed convertView.
        if(side == 1)
            convertView = inflater.inflate(R.layout.list_item_rtl, parent, false);
        if(side == 2)
            convertView = inflater.inflate(R.layout.list_item_ltr, parent, false);

        TextView txt_time = convertView.findViewById(R.id.txt_time);
        TextView txt_from = convertView.findViewById(R.id.txt_from);
        TextView txt_to = convertView.findViewById(R.id.txt_to);
        ImageView flag_from = convertView.findViewById(R.id.img_flag_from);
        ImageView flag_to = convertView.findViewById(R.id.img_flag_to);
        ImageView listen_btn = convertView.findViewById(R.id.img_listen);
        ImageView menu_btn = convertView.findViewById(R.id.btn_item_menu);
        final LinearLayout frame = convertView.findViewById(R.id.frame);
        LinearLayout frame2 = convertView.findViewById(R.id.frame2);

        ThemeManager.applyThemeToChildren(frame);

        if(time_str.isEmpty() || !fg_chat.timeShow)
            txt_time.setVisibility(View.GONE);
        else
        {
            txt_time.setVisibility(View.VISIBLE);
            txt_time.setText(time_str);
        }

        txt_from.setText(fromText);
        txt_from.setTypeface(FontUtil.typefaceFor(fromCode));
        FontUtil.setFontScale(toCode, 1);
        txt_to.setText(toText);
        if(!AppState.Display.compact)
            txt_to.setTypeface(FontUtil.typefaceFor(toCode), Typeface.BOLD);
        if(AppState.Display.compact)
            txt_to.setTypeface(FontUtil.typefaceFor(toCode));

        // INVISIBLE keeps the button's space in the layout.
        if(!to_listen)
            listen_btn.setVisibility(View.INVISIBLE);
        synchronized (messages)
        {
            // The row's listen button is stored in its map under the same lock as the reads, so
            // code holding the list can reach the current view.
            map.put("view__img_listen", listen_btn);
        }

        // Flags are resolved by resource name: a flag code of "de" needs a drawable named flag_de.
        Drawable toFlag = ResourceHelper.getDrawableByName("flag_" + flagTo);
        Drawable fromFlag = ResourceHelper.getDrawableByName("flag_" + flagFrom);
        flag_to.setImageDrawable(toFlag);
        flag_from.setImageDrawable(fromFlag);

        // A tap sends "listen_to" and a long press "listen_from", each with the row's position and
        // time.
        listen_btn.setOnClickListener(new ListenClickListener(pos, time, "listen_to"));
        listen_btn.setOnLongClickListener(new ListenLongClickListener(pos, time, "listen_from"));
        //----
        int iconColor;
        Drawable bubbleDrawable;
        int bgColor;

        // Side 1 uses the bubble1 theme entries and every other side bubble2; frame2 is tinted
        // with element 4 of the gradient array, so that array needs at least five entries.
        if (side == 1)
        {
            bubbleDrawable = ThemeManager.getBubble1Drawable();
            bgColor = ThemeManager.themeMap.getIntArray("bubble1_grad")[4];
        }
        else
        {
            bubbleDrawable = ThemeManager.getBubble2Drawable();
            bgColor = ThemeManager.themeMap.getIntArray("bubble2_grad")[4];
        }
        iconColor = ThemeManager.primaryTextColor;

        frame.setBackground(bubbleDrawable);
        ThemeManager.applyElevation(frame);

        ViewHelper.tintBackground(frame2, bgColor);
        ViewHelper.setIconTint(listen_btn, iconColor);
        listen_btn.setAlpha(0.3f);
        ThemeManager.applyElevation(frame2);

        //----

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ColorStateList colorStateList = ColorUtils.toColorStateList(ThemeManager.primaryTextColor);
            convertView.setForeground(new RippleDrawable(colorStateList, null, null));
        }

        // A "blow" row starts with both frames hidden; showBubbles reveals them 400 ms later.
        if(anim.equals("blow"))
        {
            frame.setVisibility(View.INVISIBLE);
            frame2.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> showBubbles(frame, frame2, map), 400);
        }

        menu_btn.setOnClickListener(pressedView -> onItemTapped(pos, pressedView));

        // interval is how long the menu button stays shown: with time_menu 3000 ms ahead it is
        // visible now and showMenuButton hides it after 3000 ms; once time_menu has passed it
        // starts hidden.
        long interval = time_menu - DateUtils.getCurrentTimeMillis();

        if(interval > 0)
        {
            menu_btn.setVisibility(View.VISIBLE);
            new Handler().postDelayed(() -> showMenuButton(menu_btn, map) , interval);
        }
        else
            menu_btn.setVisibility(View.INVISIBLE);

        return convertView;
    }

    private void onItemTapped(int pos, View view)
    {
        chatFragment.showItemMenu(pos);
    }

    private static void showMenuButton(ImageView btn, HashMap map)
    {
        if(btn == null)
            return;
        // time_menu is read again when the timer fires; the fade plays only if it is non-zero, and
        // the button ends INVISIBLE either way.
        Long menuTime = (Long) map.get("time_menu");
        if(menuTime != 0)
            ViewHelper.animateIn(btn, R.anim.anim_fade_in_slow);
        btn.setVisibility(View.INVISIBLE);
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }


    @Override
    public long getItemId(int position)
    {
        return 0;
    }
}
