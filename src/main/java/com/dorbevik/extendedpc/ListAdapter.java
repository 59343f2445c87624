/*
 * Array adapter that renders each ListData entry as a row showing its title, its icon resource and
 * its isFile text. Each row is inflated from the given layout once and then recycled. A ViewHolder
 * holding the row's three views is stored as the row's tag, so later calls skip the findViewById
 * lookups.
 */
package com.dorbevik.extendedpc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListAdapter extends ArrayAdapter<ListData> {
    Context context; 
    int resourceId;
    ListData data[] = null;
    public ListAdapter(Context context, int resourceId, ListData[ ] data) {
        super(context, resourceId, data);
        this.resourceId = resourceId;
        this.context = context;
        this.data = data;
    }
    private class ViewHolder{
        TextView txtTitle;
        TextView isFile;
        ImageView imageView;
    }
    /**
     * Reuses convertView when the list passes one, reading its holder from the tag. A new row is
     * inflated with attachToRoot set to false because the list view attaches it itself. The
     * context must be an Activity, since its layout inflater is reached through a cast.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	 View row = convertView;
         ViewHolder holder = null;
         
         if(row == null) {
               LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
               row = mInflater.inflate(resourceId, parent, false);
              
               holder = new ViewHolder();
               holder.txtTitle = (TextView) row.findViewById(R.id.textViewListRow);
               holder.imageView = (ImageView) row.findViewById(R.id.imageViewListRow);
               holder.isFile = (TextView) row.findViewById(R.id.textViewIsFile);
               row.setTag(holder);
         }
         else {
               holder = (ViewHolder) row.getTag();
         }
        
         ListData rowItem = data[position];
         
         
         holder.txtTitle.setText(rowItem.title);
         holder.imageView.setImageResource(rowItem.icon);
         holder.isFile.setText(rowItem.isFile);
        
         return row;
    }
}
