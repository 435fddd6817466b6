/*
 * Binds a mixed list of Plan and MyRoute objects into rows that all use one layout, item_workout.
 * getView inflates a row only when no row is offered for reuse. It keeps the row's child views in
 * a ViewHolder stored as the row's tag, then fills the row according to the element's runtime
 * type. Rows are recycled between both kinds, so each branch sets the visibility of the optional
 * views it touches instead of relying on layout defaults. The go button in each row passes the row
 * position to the WorkoutListener given at construction.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.MyRoute;
import com.belleria.workout.data.Plan;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutListAdapter extends BaseAdapter {
    private static final int TYPE_COUNT = 2; // 2種項目類型
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * This is the caller's list itself, not a copy. getView binds only Plan and MyRoute elements,
     * so an element of any other type leaves its row's views as they were inflated or last
     * recycled.
     */
    private List<Object> mlist;

    private WorkoutListAdapter.WorkoutListener mlistener;
    public interface WorkoutListener {
        void onGo(int position);
    }

    /**
     * The listener may be null, in which case taps on the go button are ignored.
     */
    public WorkoutListAdapter(Context context, List<Object> lstObject, WorkoutListener listener ) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mlist = lstObject;
        mlistener = listener;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than failing.
        if (mlist == null)
            return 0;
        else
            return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever elements are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it; the list widget adds the row itself.
            convertView = mInflater.inflate(R.layout.item_workout, parent, false);
            holder = new ViewHolder();
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvContext1 = (TextView) convertView.findViewById(R.id.tv_context1);
            holder.tvContext2 = (TextView) convertView.findViewById(R.id.tv_context2);
            holder.tvContext3 = (TextView) convertView.findViewById(R.id.tv_context3);
            holder.imgbtnGo = (ImageButton) convertView.findViewById(R.id.imgbtnGo);

            holder.iv_source = (ImageView) convertView.findViewById(R.id.iv_source);
            holder.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Set Listener
        holder.imgbtnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind and captures this call's position, so a
                // recycled row reports the element it now shows, not the one it was created for.
                if(mlistener!=null)
                    mlistener.onGo(position);
            }
        });

        final Object item = getItem(position);
        if(item instanceof Plan){
            Plan plan =(Plan)item;

            if(plan != null){
                holder.tvTitle.setText(plan.getTitle());
                // Plan rows hide the third text line and both icons, which a recycled MyRoute row
                // may have left visible.
                holder.tvContext3.setVisibility(View.GONE);
                holder.iv_source.setVisibility(View.GONE);
                holder.iv_level.setVisibility(View.GONE);

                String strDuration = "";
                double km = plan.getDistance();
                // The duration is a JSON string: for example {"sec":90} yields 90 seconds, which
                // is passed to Utils.getDuration. A null or empty string, a missing or non-integer
                // "sec" (JSONException, printed), or a value of zero or less leaves strDuration
                // empty, which hides the line below.
                String jsonDuration =plan.getDuration();
                if(jsonDuration != null){
                    try {
                        if(!jsonDuration.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(jsonDuration);

                            int sec = jsonObject.getInt("sec");

                            if(sec>0)
                                strDuration = Utils.getDuration(sec);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(!TextUtils.isEmpty(strDuration)){
                    // The localized duration label and a space are prefixed to the formatted
                    // value.
                    strDuration = mContext.getString(R.string.step_Duration)+" " + strDuration;
                    holder.tvContext1.setText(strDuration);
                    holder.tvContext1.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvContext1.setVisibility(View.GONE);
                }

                // The distance line appears only for a positive distance; zero or negative hides
                // it.
                if(km>0)
                {
                    String strDis = mContext.getString(R.string.step_Distance)+" " +Utils.getDistance(km);
                    holder.tvContext2.setText(strDis);
                    holder.tvContext2.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvContext2.setVisibility(View.GONE);
                }

                String type= plan.getType();
                // Types "X" and "TP" pick their own pictures; every other type falls back to the
                // no-image placeholder.
                if(type.contentEquals("X"))
                    holder.ivImg.setImageResource(R.drawable.img_conect);
                else if(type.contentEquals("TP"))
                    holder.ivImg.setImageResource(R.drawable.img_tp_whitebg);
                else
                    holder.ivImg.setImageResource(R.drawable.img_noimg);
            }

        }
        else if(item instanceof MyRoute){
            MyRoute myRoute = (MyRoute)item;

            if(myRoute != null) {

                holder.tvTitle.setText(myRoute.getName());
                // Route rows use the three text lines for distance, total ascent and creation
                // datetime, and force them visible because a Plan row may have hidden them.
                holder.tvContext1.setText(Utils.getDistance(myRoute.getDistance()));
                holder.tvContext1.setVisibility(View.VISIBLE);
                holder.tvContext2.setVisibility(View.VISIBLE);

                double ascent = myRoute.getAscent();
                // A zero or negative ascent shows the literal "N/A" instead of a formatted height.
                if(ascent> 0)
                    holder.tvContext2.setText(Utils.getDistance_m(ascent));
                else
                    holder.tvContext2.setText("N/A");

                holder.tvContext3.setText(myRoute.getDatetimeCreate());
                holder.tvContext3.setVisibility(View.VISIBLE);

                Bitmap bitmap = Utils.decodeBase64(myRoute.getThumbnail());

                // Whenever Utils.decodeBase64 yields null for the stored thumbnail, the
                // placeholder image is shown instead.
                if (bitmap != null) {
                    holder.ivImg.setImageBitmap(bitmap);
                } else {
                    holder.ivImg.setImageResource(R.drawable.img_noimg);
                }
                // The difficulty icon shows only when ascent is positive. Difficulty 1 to 5 picks
                // the matching level picture; any other value keeps the icon visible but clears
                // its image, so the slot stays empty.
                if(ascent>0) {
                    holder.iv_level.setVisibility(View.VISIBLE);
                    switch (myRoute.getDifficulty()) {
                        case 1:
                            holder.iv_level.setImageResource(R.drawable.path_icn_training_level01);
                            break;
                        case 2:
                            holder.iv_level.setImageResource(R.drawable.path_icn_training_level02);
                            break;
                        case 3:
                            holder.iv_level.setImageResource(R.drawable.path_icn_training_level03);
                            break;
                        case 4:
                            holder.iv_level.setImageResource(R.drawable.path_icn_training_level04);
                            break;
                        case 5:
                            holder.iv_level.setImageResource(R.drawable.path_icn_training_level05);
                            break;
                        default:
                            holder.iv_level.setImageBitmap(null);
                            break;
                    }
                }
                else{
                    holder.iv_level.setVisibility(View.GONE);
                }
                // The source logo is hidden first and turned back on only for known types. "X" and
                // "XCN" share one logo, while "S" and "EXT" have their own; any other type leaves
                // it hidden.
                holder.iv_source.setVisibility(View.GONE);
                if(myRoute.getType().equals("X")) {
                    holder.iv_source.setVisibility(View.VISIBLE);
                    holder.iv_source.setImageResource(R.drawable.img_path_xplogo);
                }else if(myRoute.getType().equals("XCN")) {
                    holder.iv_source.setVisibility(View.VISIBLE);
                    holder.iv_source.setImageResource(R.drawable.img_path_xplogo);
                }else if(myRoute.getType().equals("S")){
                    holder.iv_source.setVisibility(View.VISIBLE);
                    holder.iv_source.setImageResource(R.drawable.img_path_stvlogo);
                }else if(myRoute.getType().equals("EXT")) {
                    holder.iv_source.setVisibility(View.VISIBLE);
                    holder.iv_source.setImageResource(R.drawable.img_path_phone);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
        TextView tvContext1;
        TextView tvContext2;
        TextView tvContext3;
        ImageButton imgbtnGo;

        ImageView iv_source;
        ImageView iv_level;
    }




}
