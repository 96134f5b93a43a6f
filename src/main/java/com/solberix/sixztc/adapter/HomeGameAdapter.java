package com.solberix.sixztc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solberix.sixztc.R;
import com.solberix.sixztc.entity.GameList;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.solberix.sixztc.ui.home.HomeFragment;

import java.util.List;

/**
 * Rows of the home game list. Each row shows the GameList title and one image-and-name view per
 * entry. A row with one entry is opened by the list's own item click (HomeFragment); in a row with
 * several entries each entry opens itself through HomeFragment.onItemClick.
 */
public class HomeGameAdapter extends BaseAdapter {
    private List<GameList> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private int resourceId;

    public HomeGameAdapter(Context context, List<GameList> data, int resourceId) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.resourceId = resourceId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(resourceId, parent, false);
        }
        GameList gameList = mData.get(position);
        ((TextView) convertView.findViewById(R.id.gameitem_title)).setText(gameList.getMenutitle());
        LinearLayout entries = (LinearLayout) convertView.findViewById(R.id.gameitem_entries);
        entries.removeAllViews();
        final boolean ownClicks = gameList.getData().size() > 1;
        for (final HomeMenuModel mm : gameList.getData()) {
            View entry = mInflater.inflate(R.layout.activity_newhome_gameitem_entry, entries, false);
            new GlideImageLoader().displayImage(mContext, mm, (ImageView) entry.findViewById(R.id.gameitem_img));
            ((TextView) entry.findViewById(R.id.gameitem_name)).setText(mm.getMenutitle());
            if (ownClicks) {
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Like every other home item: a pending update shows its prompt first.
                        HomeFragment.newInstance().onItemClick(mm);
                    }
                });
            }
            entries.addView(entry);
        }
        return convertView;
    }
}
