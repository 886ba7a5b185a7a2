/*
 * Shows one list row per recorded ride, filling the date, time range and elapsed-time text, and
 * opens MapsActivity for that ride's round when the row is tapped. Unless the caller passes "no",
 * each row also shows a delete control. After confirmation, that control removes every database
 * row of the round and drops the item from the list shared with the caller. The adapter opens its
 * own database handle in the constructor, and the owning screen calls close() when it is
 * destroyed.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {
    private LayoutInflater myInflater;
    /**
     * This is the caller's own list object, so a removal here also shrinks the list the activity
     * holds.
     */
    private ArrayList<Record> records;
    private DBHelper DH = null;
    private Context context;
    SQLiteDatabase db;
    private Integer round;
    private String isPurchased;
    public MyListAdapter(Context context,ArrayList<Record> records,String isPurchased) {
        DH = new DBHelper(context);
        // Opened once here and shared by every row's delete dialog until close() is called.
        db = DH.getReadableDatabase();
        this.context = context;
        myInflater = LayoutInflater.from(context);
        this.records = records;
        this.isPurchased = isPurchased;

    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int arg0) {
        return records.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first matching element, so the id equals the position unless an
        // earlier element matches the same item.
        return records.indexOf(getItem(position));
    }
    @Override
    public View getView( final int position,  View convertView,  ViewGroup parent) {
        // 記錄每列的資訊，建立暫存資訊的類別 ViewHolder

        ViewHolder holder = null;
        Log.d("record_size", "here");
        // A row view is inflated only when the list has no recycled view to offer. A recycled view
        // carries its ViewHolder in the tag, so the findViewById lookups happen once per row view.
        if (convertView == null) {
            Log.d("position", String.valueOf(records.get(position).getRound()));
            convertView = myInflater.inflate(R.layout.record_list_item, null);
            holder = new ViewHolder((TextView) convertView.findViewById(R.id.theDate),
                    (TextView) convertView.findViewById(R.id.timeUntil),
                    (TextView) convertView.findViewById(R.id.timeTotal),
                    records.get(position).getRound(),
                    (TextView)convertView.findViewById(R.id.textView30));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 取得真實物件並塞值
        Record record = (Record)getItem(position);
        holder.theDate.setText(record.getDate());
        holder.timeUntil.setText(record.getRecordTime());
        String diff  = record.getdiff();
        holder.timeTotal.setText(context.getString(R.string.time_elapsed,diff));

        // The round is captured on every call, and both listeners below are replaced each time, so
        // they act on the item now at this position.
        final int theRound = records.get(position).getRound();
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("herr","delete");
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.deleteTitle))
                        .setMessage(context.getString(R.string.deleteMessage))
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("herr","yes delete!");
                                // Deletes all GPS points of the round; with theRound 4 the
                                // argument is bound as "4". The toast appears only if at least one
                                // row was removed.
                                int countDelete = db.delete(DBHelper._TableName,"round=?",new String[]{String.valueOf(theRound)});
                                if(countDelete>0){
                                    Toast.makeText(context,context.getString(R.string.deleted),Toast.LENGTH_LONG).show();

                                }
                                // The item leaves the list even when no database row matched, and
                                // notifyDataSetChanged makes the list fetch rows again with the
                                // later positions shifted down by one.
                                records.remove(position);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("herr","no delete!");

                                // Do nothing
                            }
                        })
                        .show();

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("herr","here");
                // MapsActivity receives the round through the item_id extra.
                Intent myRowClickIntent = new Intent(context, MapsActivity.class);
                myRowClickIntent.putExtra("item_id",theRound);
                context.startActivity(myRowClickIntent);
            }
        });
        // Only the exact string "no" hides the delete control. Nothing here makes it visible
        // again, which matches isPurchased staying fixed for the adapter's life.
        if(isPurchased.equals("no")){
            holder.deleteBtn.setVisibility(View.GONE);
        }

        return convertView;


    }

    // Called by the list screen when it is destroyed.
    public void close() {
        // Releases the helper's database; the delete dialogs use db and rely on it staying open
        // until then.
        DH.close();
    }

    public void onClick(View v) {
        // Reads the clicked view's tag as an Integer position and only logs it.
        int position = (Integer) v.getTag();
        Log.d("position", String.valueOf(position));
    }

    // VIEW HOLDER CLASS

    private class ViewHolder {
        TextView theDate;
        TextView timeUntil;
        TextView timeTotal;
        TextView deleteBtn;
        /**
         * Round recorded when this view was first inflated; getView reads fresh values from
         * records instead of this field.
         */
        public int round;

        public ViewHolder(TextView theDate, TextView timeUntil, TextView timeTotal,int round,TextView deleteBtn) {
            this.theDate = theDate;
            this.timeUntil = timeUntil;
            this.timeTotal = timeTotal;
            this.deleteBtn = deleteBtn;
            this.round = round;
        }

    }
}
