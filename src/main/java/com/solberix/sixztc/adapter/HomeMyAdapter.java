/*
 * Supplies icon-and-title grid or list cells from a list of HomeMenuModel, inflating the layout id
 * given to the constructor. getView reuses a row's ViewHolder through the view tag, then loads the
 * icon either over the network with Picasso or from a file under the local game folder. The
 * adapter keeps the caller's list rather than a copy, so changes to that list show on the next
 * getCount and getView.
 */
package com.solberix.sixztc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solberix.sixztc.R;
import com.solberix.sixztc.common.AppConfig;
import com.solberix.sixztc.entity.HomeMenuModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeMyAdapter extends BaseAdapter {
    private List<HomeMenuModel> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private int resourceId;

    public HomeMyAdapter(Context context, List<HomeMenuModel> data, int resourceId) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        HomeMenuModel mm = mData.get(position);

        // A reused view without a tag holder is inflated afresh, so a convertView built elsewhere
        // is never cast blindly.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        String imgUrl = mm.getIconurl();

        if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
            Picasso.get().load(imgUrl).into(holder.icon);
        } else {
            // decodeFile returns null when the file is missing or unreadable, and
            // setImageBitmap(null) then shows an empty icon. This decode runs on the UI thread.
            Bitmap bm = BitmapFactory.decodeFile(AppConfig.getFullLocalPath("/game/") + imgUrl);
            holder.icon.setImageBitmap(bm);
        }
        holder.name.setText(mm.getMenutitle());
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.img)
        ImageView icon;
        @BindView(R.id.title)
        TextView name;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
