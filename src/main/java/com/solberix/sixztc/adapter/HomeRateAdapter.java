/*
 * Builds ranking rows, showing a rank number, a nickname and points for each RankInfo. The stored
 * user is read once, when the adapter is built. getView compares each row's nickname with that
 * user's nickname to colour the current user's row green and every other row black. Rows are
 * recycled through the ViewHolder kept in the view tag, so each colour must be set on every bind.
 */
package com.solberix.sixztc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solberix.sixztc.R;
import com.solberix.sixztc.common.LocalDataHelper;
import com.solberix.sixztc.entity.RankInfo;
import com.solberix.sixztc.entity.UserInfo;

import java.util.List;

public class HomeRateAdapter extends BaseAdapter{

    private List<RankInfo> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    private UserInfo currentUser;

    public HomeRateAdapter(Context context, List<RankInfo> data) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        // If the user changes later, highlighting stays on the old nickname until a new adapter is
        // made.
        currentUser = LocalDataHelper.getUserInfo(this.mContext);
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
        // Any convertView passed in is assumed to come from this adapter, with a ViewHolder
        // already in its tag.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.home_fragment_rate_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        RankInfo item = mData.get(position);

        // A null entry leaves the row's text and colour as the recycled view last had them.
        if (item != null) {
            holder.rate.setText(String.valueOf(item.getRaking()));
            holder.name.setText(item.getNickname());
            holder.point.setText(String.valueOf(item.getPoint()));

            //set color
            if (item.getNickname() != null && currentUser != null && currentUser.getNickname()!= null){
                if (item.getNickname().equals(currentUser.getNickname())){
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
                    // The early return skips the black reset below, so the green set here stays.
                    return convertView;
                }
            }

            // Resetting to black is needed because a recycled view may still be green from an
            // earlier row.
            holder.name.setTextColor(mContext.getResources().getColor(R.color.colorBlack));

        }
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.rate) TextView rate;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.point) TextView point;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
