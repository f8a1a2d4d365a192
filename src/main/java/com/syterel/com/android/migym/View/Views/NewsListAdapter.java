/*
 * Backs a list of news entries, each either a category or an item at some nesting level, and turns
 * each NewsData into a row with a name, an invisible indentation spacer and a caret glyph. The
 * constructor reads theme colours once from the GymConfig singleton. updateDataset swaps in a copy
 * of a new list and asks the list to redraw. getView reuses rows through a ViewHolder kept in the
 * row's tag, and it restyles every field on each bind. A tap on the name or the caret goes to the
 * NewsListListener with the entry, its position and its opened flag.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.android.migym.Data.datamodels.NewsData;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    Context context;
    /**
     * Holds a private copy of the caller's list, so changes the caller makes later don't show
     * until updateDataset is called.
     */
    List<NewsData> objects;
    private int iconTintColor = Color.WHITE;
    int appTextColor;
    View view = null;
    LayoutInflater layoutInflator;
    private NewsListListener newsListListener;

    public NewsListAdapter(Context context, List<NewsData> objects, NewsListListener newsListListener) {

        this.objects = new ArrayList<NewsData>(objects);
        this.context = context;
        layoutInflator = LayoutInflater.from(context);
        appTextColor = GymConfig.getInstance().getTheme_text_color();
        view = layoutInflator.inflate(R.layout.news_row_cell_multilevel, null);
        iconTintColor = GymConfig.getInstance().getIconTintColor();
        this.newsListListener = newsListListener;
    }

    /**
     * Replaces the rows with a copy of the given list; notifyDataSetChanged makes the attached
     * list call getView again for the visible rows.
     */
    public void updateDataset(List<NewsData> objects) {
        this.objects = new ArrayList<NewsData>(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public NewsData getItem(int position) {
        return objects == null ? null : objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final NewsData newsData = getItem(position);

            // Only a freshly inflated row gets its view lookups and fixed styling here; a recycled
            // row already carries its ViewHolder in its tag.
            if (convertView ==null) {
                convertView = View.inflate(context, R.layout.news_row_cell_multilevel, null);

                ViewHolder holder = new ViewHolder();
                holder.linearLayoutRow = (LinearLayout) convertView.findViewById(R.id.row);

                holder.txtName = (TextView) convertView.findViewById(R.id.row_cell_text_multilevel);
                holder.txtName.setTextColor(appTextColor);

                holder.tvDummy = (TextView) convertView.findViewById(R.id.row_cell_text_dummy_multilevel);
                holder.caretTextView = (TextView) convertView.findViewById(R.id.row_cell_btn_multilevel);
                holder.caretTextView.setTextColor(iconTintColor);
                holder.caretTextView.setTypeface(Utilities.getCustomFontAwsome(context), Typeface.BOLD);
                holder.caretTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                holder.linearLayoutRow.setBackgroundColor(Utilities.getBackgroundColor());
                convertView.setTag(holder);

            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            // Both branches set the caret, typeface, size and background, because a recycled row
            // keeps whatever the previous entry set. A category gets a bold 18sp name on the
            // secondary colour, with one glyph when closed and another when opened. A plain item
            // gets a normal 16sp name with a single glyph.
            if (newsData.isCategory()) {
                if (!newsData.isOpened()) {
                    holder.caretTextView.setText(Html.fromHtml("&#xf0d9;"));

                }
                else {
                    holder.caretTextView.setText(Html.fromHtml("&#xf0d7;"));
                }

                holder.txtName.setTypeface(ResourcesCompat.getFont(context, R.font.migym_font), Typeface.BOLD);
                holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                holder.linearLayoutRow.setBackgroundColor(Utilities.getSecondaryColor());
            }
            else {
                holder.caretTextView.setText(Html.fromHtml("&#xf105;"));
                holder.txtName.setTypeface(ResourcesCompat.getFont(context, R.font.migym_font), Typeface.NORMAL);
                holder.linearLayoutRow.setBackgroundColor(Utilities.getBackgroundColor());
                holder.txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            holder.caretTextView.setTag(position);
            holder.txtName.setTag(position);
            holder.txtName.setText(newsData.getName());

            String dummy = "";
            int level = newsData.getLevel();

            // Indentation comes from the invisible spacer: the loop runs level * 2 times and adds
            // two dashes each time, so level 1 gives four dashes and level 2 gives eight.
            // INVISIBLE hides the text but keeps its width in the layout. For any level above zero
            // the loop also sets the name to the normal style, which overrides the bold set for a
            // category.
            for (int i = 0; i < level * 2; i++) {
                dummy += "--";
                holder.txtName.setTypeface(ResourcesCompat.getFont(context, R.font.migym_font), Typeface.NORMAL);
            }
            holder.tvDummy.setText("" + dummy);
            holder.tvDummy.setVisibility(View.INVISIBLE);


            // isOpened is read when the tap happens, so the listener gets the entry's state at
            // that moment, not its state at bind time.
            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newsListListener.onNewsListClicked(newsData.isOpened(), newsData, position);
                }
            });

            holder.caretTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    newsListListener.onNewsListClicked(newsData.isOpened(), newsData, position);
                }
            });

            return convertView;
        }
        catch (Exception e) {
            // Any failure is only logged, and whatever convertView holds is returned: a row that
            // may be only partly bound, or the null that was passed in.
            Log.d("Exception", e.getMessage() + "");

        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {
        TextView txtName;
        TextView caretTextView;
        TextView tvDummy;
        LinearLayout linearLayoutRow;

    }

    /**
     * Receives taps from either the name or the caret of any row.
     */
    public interface NewsListListener {
        void onNewsListClicked(boolean isSelected, NewsData newsData, int position);

    }
}
