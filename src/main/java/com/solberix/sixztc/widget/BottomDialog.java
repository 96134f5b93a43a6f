/*
 * Lets the user pick one entry from a list in a dialog pinned to the bottom edge at full screen
 * width. The caller sets the title, entries and listener, and onCreateDialog builds the view from
 * them. The inner adapter reads the data field on every call, so a setData made while the dialog
 * exists refreshes the rows. Taps are passed on unchanged and never close the dialog, so the
 * listener has to dismiss it.
 */
package com.solberix.sixztc.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.sixztc.R;
import com.solberix.sixztc.entity.DataEntity;

import java.util.List;

/**
 * Picker shown at the bottom of the screen: a title over a list of the entries' names. Entries
 * with status -1 are drawn grey; a tap on them still reaches the listener, which decides.
 * It is a platform DialogFragment, shown with Activity.getFragmentManager().
 */
public class BottomDialog extends DialogFragment {
    private String title;
    private List<DataEntity> data;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Set only between onCreateDialog and onDestroyView and null at other times, so setData skips
     * the refresh when no list is on screen.
     */
    private ItemAdapter adapter;

    public static BottomDialog newInstance() {
        return new BottomDialog();
    }

    public void setTitle(String value) {
        title = value;
    }

    /**
     * Sets the entries; a list already on screen shows them at once.
     */
    public void setData(List<DataEntity> list) {
        data = list;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position is the index in the list given to setData.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        // The title is read only while the dialog is built here, so a setTitle after that changes
        // nothing on screen.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom, null);
        ((TextView) layout.findViewById(R.id.dialog_bottom_title)).setText(title);
        ListView listView = (ListView) layout.findViewById(R.id.dialog_bottom_list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // The field is read at tap time, so a listener set after showing is used, and a null one
        // makes taps do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter so that a later setData does not notify a list whose views are gone.
        adapter = null;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows no rows; getItem and getView are only asked for positions below
            // this count, so they can read the list directly.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so the listener gets the same number twice.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_bottom_item, parent, false);
            }
            DataEntity entity = data.get(position);
            // This cast needs the root of the item layout to be a TextView.
            TextView txtName = (TextView) convertView;
            txtName.setText(entity.getName());
            // Set on every bind because a recycled row may still carry the grey of an earlier
            // entry.
            txtName.setTextColor(getResources().getColor(entity.getStatus() == -1 ? R.color.colorGray : R.color.colorBlack));
            return convertView;
        }
    }
}
