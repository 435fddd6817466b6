/*
 * Shows a list whose elements are Strings or Maps, using one row layout with a title line and a
 * message line. A String fills the title alone. A Map supplies the title under title_text and an
 * optional message under msg_text, which is shown only when present and non-empty.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleria.workout.R;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends BaseAdapter {
    /**
     * Map keys read by getView; callers build Map items with these constants.
     */
    public static final String PROPERTY_TITLE_TEXT = "title_text";
    public static final String PROPERTY_MSG_TEXT = "msg_text";

    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private List mlist;

    /**
     * Values returned by getItemViewType for String items and for all other items.
     */
    private static int TYPE_STRING = 1;
    private static int TYPE_MAP = 2;

    public MySimpleAdapter(Context context,List list) {
        mInflater = LayoutInflater.from(context);
        mlist = list;
    }

    @Override
    public int getCount() {
        if (mlist == null) {
            return 0;
        }
        return mlist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a String, whether a Map or anything else, reports TYPE_MAP.
        if (getItem(position) instanceof String) {
            return TYPE_STRING;
        }
        return TYPE_MAP;
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mysimple, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object obj = getItem(position);

        // Every branch sets the message visibility, because rows are recycled and may still show
        // the previous item's message.
        if(obj instanceof String) {
            String data = (String) obj;
            holder.tv_title.setText(data);
            holder.tv_msg.setVisibility(View.GONE);
        }else if(obj instanceof Map) {
            Map<String,String> data = (Map)obj;
            String title_text = data.get(PROPERTY_TITLE_TEXT).toString();
            holder.tv_title.setText(title_text);

            if(data.containsKey(PROPERTY_MSG_TEXT)){//这个可以根据Map中是否包含这个键值是判断这个适配器显示哪一个布局
                String msg_text = data.get(PROPERTY_MSG_TEXT).toString();
                // An empty message hides the line, just as a missing key does.
                if(TextUtils.isEmpty(msg_text)){
                    holder.tv_msg.setVisibility(View.GONE);
                }else{
                    holder.tv_msg.setVisibility(View.VISIBLE);
                    holder.tv_msg.setText(msg_text);
                }
            }else{
                holder.tv_msg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_msg;
    }
}
