/*
 * Binds a list of Text2RowItem objects to rows built from one layout, each row with two text
 * lines, two icons and a background. getView reuses or inflates a row, fills the texts and icons
 * from the item, then decides what to show: an icon appears only when its item has a bitmap or a
 * positive resource id, and an item with an empty first text is drawn with the disabled background
 * and a single line. isEnabled and remove both check the position against getCount before touching
 * the item, and getItemList copies the current contents into a new list.
 */
package com.norvazo.app.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.norvazo.app.pnumticket.R;

import java.util.ArrayList;
import java.util.List;


/**
 * List adapter for rows with two lines of text and up to two icons.
 */
public class Text2RowAdapter extends ArrayAdapter<Text2RowItem> {

    /**
     * Layout resource id inflated for each new row; the same id is handed to ArrayAdapter.
     */
    public final int layoutResource;
    public final LayoutInflater inflater;

    /**
     * Same list reference given to ArrayAdapter; getView reads rows from it directly by position
     * rather than through getItem.
     */
    public final List<Text2RowItem> items;

    public Text2RowAdapter(Context context, int layoutResource, List<Text2RowItem> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.items = items;

        // Inflater obtained from the constructor's context and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Overload for ArrayList arguments that delegates to ArrayAdapter's collection version, which
     * appends the items in iteration order.
     */
    public void addAll(ArrayList<Text2RowItem> items) {
        super.addAll(items);
    }

    /**
     * Builds a new list of the adapter's current items in position order, so three items give a
     * three-element list; adding to or removing from the returned list does not change the
     * adapter's rows.
     */
    public ArrayList<Text2RowItem> getItemList() {
        int itemCount = this.getCount();
        ArrayList<Text2RowItem> items = new ArrayList<Text2RowItem>(itemCount);
        for (int i = 0; i < itemCount; i++) {
            items.add(this.getItem(i));
        }
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a previously used row offered for reuse; a new row is inflated only when
        // it is null, and it is not attached to parent here.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layoutResource, null);
        }

        // Each visibility starts VISIBLE and is written back on every call, because a reused row
        // may still carry GONE values from the item it showed before.
        int visibilityText2Row  = View.VISIBLE;
        int visibilityIcon1     = View.VISIBLE;
        int visibilityIcon2     = View.VISIBLE;

        Text2RowItem item = items.get(position);
        TextView w01 = view.findViewById(R.id.text2row_Text01);
        w01.setText(item.getText1());
        TextView w02 = view.findViewById(R.id.text2row_Text02);
        w02.setText(item.getText2());
        ImageView i01 = view.findViewById(R.id.text2row_Icon01);
        // A bitmap takes priority over a resource id; an id of 0 or less counts as no icon and
        // hides the view.
        if (item.getBitmap1() != null) {
            i01.setImageBitmap(item.getBitmap1());
        } else if (item.getIconResource1() > 0) {
            i01.setImageResource(item.getIconResource1());
        } else {
            visibilityIcon1 = View.GONE;
        }
        ImageView i02 = view.findViewById(R.id.text2row_Icon02);
        // The second icon follows the same order: bitmap, then positive resource id, otherwise
        // GONE.
        if (item.getBitmap2() != null) {
            i02.setImageBitmap(item.getBitmap2());
        } else if (item.getIconResource2() > 0) {
            i02.setImageResource(item.getIconResource2());
        } else {
            visibilityIcon2 = View.GONE;
        }

        // An item without a first text is shown as a disabled row with the second text
        if (w01.getText().toString().equalsIgnoreCase("")) {
            // Copying the second text into the first line keeps one visible line, and the icon and
            // second-line flags chosen above are overridden so only that line remains.
            w01.setText(w02.getText());
            int backgroundColor = R.color.textColorBackgroundDisabled;
            LinearLayoutCompat v = view.findViewById(R.id.text2row_LinearLayout00);
            v.setBackgroundColor(ContextCompat.getColor(this.getContext(), backgroundColor));
            visibilityText2Row = View.GONE;
            visibilityIcon1 = View.GONE;
            visibilityIcon2 = View.GONE;
        } else {
            LinearLayoutCompat v = view.findViewById(R.id.text2row_LinearLayout00);
            // An item color of 0 or less falls back to the default background; the value is a
            // color resource id resolved by ContextCompat.getColor, so an item color of 0 yields
            // textColorBackground.
            int backgroundColor = item.getBackgroundColor();
            if (backgroundColor <= 0) {
                backgroundColor = R.color.textColorBackground;
            }
            v.setBackgroundColor(ContextCompat.getColor(this.getContext(), backgroundColor));
        }
        // An item that is not drawn as disabled but has an empty second text also hides the second
        // line, leaving only the first line.
        if (w02.getText().toString().isEmpty()) {
            visibilityText2Row = View.GONE;
        }
        ((TextView) w01).setVisibility(View.VISIBLE);
        w02.setVisibility(visibilityText2Row);
        i01.setVisibility(visibilityIcon1);
        i02.setVisibility(visibilityIcon2);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions outside 0 to getCount()-1 report disabled instead of throwing; in range, the
        // item's own flag decides, independent of the empty-text disabled look drawn in getView.
        if ((position < 0) || (position >= this.getCount())) {
            return false;
        }

        Text2RowItem item = (Text2RowItem) this.getItem(position);
        if (item == null) {
            return false;
        }

        return item.isEnabled();
    }

    /**
     * Removes the row at position and silently ignores out-of-range positions; removal goes
     * through ArrayAdapter.remove(Object), so the item is matched by equality rather than by
     * index.
     */
    public void remove(int position) {
        if ((position < 0) || (position >= this.getCount())) {
            return;
        }

        Text2RowItem item = (Text2RowItem) this.getItem(position);
        super.remove(item);
    }

}
