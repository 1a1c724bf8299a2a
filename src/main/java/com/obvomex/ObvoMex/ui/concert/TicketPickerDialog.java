/*
 * Shows a dialog listing ticket counts from 1 to totalTicket and reports the tapped count to the
 * listener before dismissing itself. The constructor builds the whole view through init, so the
 * dialog is ready when shown. A totalTicket of 0 or less gives an empty list.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;

import java.util.ArrayList;
import java.util.List;

class TicketPickerDialog extends Dialog {
    private OnTicketItemClickListener listener;
    private int totalTicket;

    interface OnTicketItemClickListener {
        void onTicketItemClick(int ticketCount);
    }

    TicketPickerDialog(Context context, int totalTicket, OnTicketItemClickListener listener) {
        super(context);
        this.totalTicket = totalTicket;
        this.listener = listener;
        // init reads totalTicket, so it must run after the fields are assigned.
        init();
    }


    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dropdown_list);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only width and height change and all
        // other settings are kept.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        TextView headerTextView = (TextView) findViewById(R.id.pop_up_cancel);
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.list_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        searchLayout.setLayoutParams(params);
        headerTextView.setText(getContext().getString(R.string.hint_select_concert));
        // The list layout and the done button are hidden. A tap on a row is the only way to
        // choose.
        searchLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.pop_up_done)).setVisibility(View.GONE);
        final ListView listView = (ListView) findViewById(R.id.list);
        final TicketListAdapter adapter = new TicketListAdapter();
        List<Integer> concertTicketList=new ArrayList<>();
        // Builds the values 1..totalTicket; for totalTicket 3 the rows show 1, 2 and 3.
        for(int i=1;i<=totalTicket;i++){
            concertTicketList.add(i);
        }
        adapter.setStringList(concertTicketList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private class TicketListAdapter extends BaseAdapter {

        private List<Integer> strinList;
        private int selectedItemIndex = -1;

        TicketListAdapter() {
        }

        void setStringList(List<Integer> stringList) {
            this.strinList = stringList;
        }


        public int getCount() {
            return strinList.size();
        }

        public Object getItem(int i) {
            return strinList.get(i);
        }

        /**
         * Uses the row position as the item id.
         */
        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewgroup) {
            View convertView = view;
            final HolderView holderView;
            // Recycled rows reuse the HolderView stored in the view's tag, so the child views are
            // looked up only once per inflated row.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_selected_option, viewgroup, false);
                holderView.retailType = (TextView) convertView.findViewById(R.id.group_name);
                holderView.status = (ImageView) convertView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.item_group_iv_status);
                holderView.status.setVisibility(selectedItemIndex != position ? View.GONE : View.VISIBLE);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            holderView.retailType.setText(String.valueOf(getItem(position)));
            // The listener is set again on every bind, so it always captures the position this
            // view currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemIndex = position;
                    notifyDataSetChanged();
                    // The listener receives the count itself, not the position. For example,
                    // tapping the first row reports 1.
                    listener.onTicketItemClick((Integer) getItem(position));
                    dismiss();
                }
            });

            return convertView;
        }


        private class HolderView {
            public TextView retailType;
            public ImageView status;
        }

    }

}
