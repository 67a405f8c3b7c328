/*
 * Lists withdrawal records, showing each Cash entry's amount and date in a recycled row that
 * caches its two text views in a holder.
 */
package com.ZensaRen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.bean.Cash;

import java.util.ArrayList;

public class WithdrawCashLogAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Cash> list;

    public WithdrawCashLogAdapter(Context context, ArrayList<Cash> list){
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Cash record at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates the row and finds its views only once. Reused rows read the holder back from
        // the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.cashjiluitem, null);
            holder.cash_money=(TextView)convertView.findViewById(R.id.tv_rmb_withdraw_cash);
            holder.cash_date=(TextView)convertView.findViewById(R.id.cash_date);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }

        // Both texts are set on every bind, so a recycled row never keeps an earlier record's
        // values.
        holder.cash_money.setText(list.get(position).getMoney());
        holder.cash_date.setText(list.get(position).getDate());

        return convertView;
    }

    class Holder {
        TextView cash_money;
        TextView cash_date;

    }
}
