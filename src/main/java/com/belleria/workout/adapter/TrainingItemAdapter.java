/*
 * Renders a training plan as a list that mixes title rows and step rows, choosing the row layout
 * from each item's own type. Title rows show a name plus a loop icon whose size and repeat count
 * come from setLoopTime, which caches auto-fitted font sizes per position. Step rows join the
 * non-empty texts for duration, distance, FTP, HRM, speed, RPM and gear into one summary line, and
 * can highlight one selected position. The public static text helpers read strings through
 * MainApplication.mContext, so they can be called without an adapter instance.
 */
package com.belleria.workout.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;
import com.belleria.workout.data.TrainingItem;
import com.belleria.workout.data.TrainingStep;
import com.belleria.workout.data.TrainingTitle;
import com.belleria.workout.view.AutoSizeTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingItemAdapter extends BaseAdapter {
    /**
     * Must match the two item types returned by getItemType (0 title, 1 step) so the list view
     * only hands back a recycled view of the same type, which keeps the holder casts in getView
     * valid.
     */
    private static final int TYPE_COUNT = 2;


    private List<TrainingItem> mlist;
    private Context mContext;
    private LayoutInflater mInflater;
    private final String TAG = "TrainingItemAdapter";
    /**
     * When false, getView leaves step title colour and size untouched.
     */
    private boolean mShowSelected;
    /**
     * Position of the highlighted step; defaults to the first row.
     */
    private int mSelectedPosition = 0;

    /**
     * Auto-fitted loop text sizes in pixels, keyed by list position and filled once per position
     * after its first layout pass.
     */
    private Map<Integer, Float> mFontSizeMap;

    public TrainingItemAdapter(Context context, List<TrainingItem> list) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mlist = list;
        mFontSizeMap = new HashMap<>();
    }

    public void setShowSelected(boolean b) {
        mShowSelected = b;
    }

    /**
     * Only stores the index; the highlight changes when rows are next rebound, e.g. after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int index) {
        mSelectedPosition = index;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if (mlist == null) {
            return 0;
        }
        return mlist.size();
    }

    @Override
    public TrainingItem getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder_Title holderTitle = null;
        ViewHolder_Step holderStep = null;
        int type = getItemViewType(position);
        // type 0: title row, type 1: step row
        if (type == 0) {
            // Type 0 rows are expected to hold TrainingTitle items, since the type is taken from
            // the item itself.
            TrainingTitle item = (TrainingTitle) getItem(position);
            int loop = item.getLoop();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_training_title, null);
                holderTitle = new ViewHolder_Title();
                holderTitle.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holderTitle.tv_loop = (AutoSizeTextView) convertView.findViewById(R.id.tv_loop);
                holderTitle.layoutIcon = (RelativeLayout) convertView.findViewById(R.id.layoutIcon);
                holderTitle.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holderTitle);
            } else {
                holderTitle = (ViewHolder_Title) convertView.getTag();
            }

            holderTitle.tv_title.setText(item.getTitle());
            setLoopTime(position, holderTitle.layoutIcon, holderTitle.tv_loop, loop);

        } else if (type == 1) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_training_step, null);
                holderStep = new ViewHolder_Step();
                holderStep.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holderStep.tv_context1 = (TextView) convertView.findViewById(R.id.tv_context1);
                holderStep.l_indexMiddle = (LinearLayout) convertView.findViewById(R.id.l_indexMiddle);
                holderStep.link1 = convertView.findViewById(R.id.link1);
                holderStep.link2 = convertView.findViewById(R.id.link2);
                holderStep.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holderStep);
            } else {
                holderStep = (ViewHolder_Step) convertView.getTag();
            }

            // These views are forced visible on each bind so a recycled row always shows them.
            holderStep.l_indexMiddle.setVisibility(View.VISIBLE);
            TrainingStep item = (TrainingStep) getItem(position);
            holderStep.tv_title.setText(item.getStep().getTitle());

            holderStep.link1.setVisibility(View.VISIBLE);
            holderStep.link2.setVisibility(View.VISIBLE);

            String text = "";
            String text1 = getDurationText(item.getStep().getDuration());
            text = text + text1;

            String text2 = getDistanceText(item.getStep().getDistance());
            // Each part is appended with a single space only when both the text so far and the new
            // part are non-empty; e.g. duration "A", empty distance and FTP "B" give "A B", and an
            // empty duration gives "B" with no leading space.
            text = text + (text.isEmpty() || text2.isEmpty() ? "" : " ") + text2;

            String text3 = getFTPText(item.getStep().getFtpMin(), item.getStep().getFtpMax());
            text = text + (text.isEmpty() || text3.isEmpty() ? "" : " ") + text3;

            String text4 = getHRMText(item.getStep().getHrmMin(), item.getStep().getHrmMax());
            text = text + (text.isEmpty() || text4.isEmpty() ? "" : " ") + text4;

            String text5 = getSPDText(item.getStep().getSpdMin(), item.getStep().getSpdMax());
            text = text + (text.isEmpty() || text5.isEmpty() ? "" : " ") + text5;

            String text6 = getRPMText(item.getStep().getRpmMin(), item.getStep().getRpmMax());
            text = text + (text.isEmpty() || text6.isEmpty() ? "" : " ") + text6;

            String text7 = getGearText(item.getStep().getGearRatioMax());
            text = text + (text.isEmpty() || text7.isEmpty() ? "" : " ") + text7;

            holderStep.tv_context1.setText(text);

            // Both branches set colour and size because a recycled view may come from the
            // previously selected row; the selected step is pink at 22sp, the others white at
            // 20sp.
            if (mShowSelected) {
                if (position == mSelectedPosition) {
                    holderStep.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.colorPink));
                    holderStep.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                } else {
                    holderStep.tv_title.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                    holderStep.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }
        }

        return convertView;
    }


    /**
     * Sizes the loop icon container and shows the repeat count: more than one loop uses the loop
     * background at 30dp square with the count text, otherwise a 25dp circle with the count
     * hidden.
     */
    private void setLoopTime(final int position, RelativeLayout layout, final AutoSizeTextView asTextView, int loop) {
        if (loop > 1) {
            layout.setBackgroundResource(R.drawable.img_loop);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // applyDimension converts dp to pixels, e.g. 30dp at a density of 2.0 gives 60px;
            // width copies height to keep the icon square.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());//实际部件大小（相同密度下）
            layoutParams.width = layoutParams.height;
            layout.setLayoutParams(layoutParams);
            asTextView.setText(String.valueOf(loop));
            asTextView.setVisibility(View.VISIBLE);


            // A cached size is reapplied directly on rebind; otherwise the size is measured once
            // the text view has been laid out.
            if (mFontSizeMap.containsKey(position)) {
                asTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSizeMap.get(position));
            } else {
                ViewTreeObserver viewTreeObserver = asTextView.getViewTreeObserver();
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // resizeTextSize runs just before drawing, when the view has its size; the
                        // listener removes itself so this runs once, and returning false cancels
                        // that draw pass so the view is drawn again with the new size.
                        mFontSizeMap.put(position, asTextView.resizeTextSize());
                        asTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            }
        } else {
            layout.setBackgroundResource(R.drawable.drawer_circle2);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources().getDisplayMetrics());//实际部件大小（相同密度下）
            layoutParams.width = layoutParams.height;
            layout.setLayoutParams(layoutParams);
            asTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the distance label followed by Utils.getDistance's text for positive values; zero or
     * negative gives an empty string, which the step summary then skips.
     */
    public static String getDistanceText(int distance) {
        if (distance > 0) {
            return MainApplication.mContext.getString(R.string.step_Distance) + Utils.getDistance((long) distance);
        } else {
            return "";
        }
    }

    /**
     * Same rule as getDistanceText: only a positive duration produces text.
     */
    public static String getDurationText(int duration) {
        if (duration > 0) {
            return MainApplication.mContext.getString(R.string.step_Duration) + Utils.getDuration(duration);
        } else {
            return "";
        }
    }

    /**
     * -1 marks an unset bound: both unset gives no text, -2 on both gives "MAX", one unset bound
     * gives "<max%" or ">min%", and otherwise a range, e.g. 60 and 80 give the FTP label plus
     * "60~80%".
     */
    private String getFTPText(int ftpMin, int ftpMax) {
        if (ftpMin == -1 && ftpMax == -1)
            return "";

        String strValue = "";

        if (ftpMin == -2 && ftpMax == -2)
            strValue += "MAX";
        else if (ftpMin == -1 && ftpMax != -1)
            strValue += "<" + ftpMax + "%";
        else if (ftpMin != -1 && ftpMax == -1)
            strValue += ">" + ftpMin + "%";
        else
            strValue += ftpMin + "~" + ftpMax + "%";

        return MainApplication.mContext.getString(R.string.step_FTP) + strValue;
    }

    /**
     * Same rules as getFTPText but without the percent sign, e.g. 60 and 80 give the label plus
     * "60~80".
     */
    public static String getFTPText2(int ftpMin, int ftpMax) {
        if (ftpMin == -1 && ftpMax == -1)
            return "";

        String strValue = "";

        if (ftpMin == -2 && ftpMax == -2)
            strValue += "MAX";
        else if (ftpMin == -1 && ftpMax != -1)
            strValue += "<" + ftpMax;
        else if (ftpMin != -1 && ftpMax == -1)
            strValue += ">" + ftpMin;
        else
            strValue += ftpMin + "~" + ftpMax;

        return MainApplication.mContext.getString(R.string.step_FTP) + strValue;
    }

    /**
     * Same -1/-2 rules as getFTPText, with the percent sign and the HRM label.
     */
    private String getHRMText(int hrmMin, int hrmMax) {
        if (hrmMin == -1 && hrmMax == -1)
            return "";

        String strValue = "";
        if (hrmMin == -2 && hrmMax == -2)
            strValue += "MAX";
        else if (hrmMin == -1 && hrmMax != -1)
            strValue += "<" + hrmMax + "%";
        else if (hrmMin != -1 && hrmMax == -1)
            strValue += ">" + hrmMin + "%";
        else
            strValue += hrmMin + "~" + hrmMax + "%";

        return MainApplication.mContext.getString(R.string.step_HRM) + strValue;
    }

    /**
     * Percent-free variant of getHRMText.
     */
    public static String getHRMText2(int hrmMin, int hrmMax) {
        if (hrmMin == -1 && hrmMax == -1)
            return "";

        String strValue = "";
        if (hrmMin == -2 && hrmMax == -2)
            strValue += "MAX";
        else if (hrmMin == -1 && hrmMax != -1)
            strValue += "<" + hrmMax;
        else if (hrmMin != -1 && hrmMax == -1)
            strValue += ">" + hrmMin;
        else
            strValue += hrmMin + "~" + hrmMax;

        return MainApplication.mContext.getString(R.string.step_HRM) + strValue;
    }

    /**
     * Same -1/-2 rules, labelled with the record_speed string and still adding a percent sign.
     */
    private String getSPDText(int spdMin, int spdMax) {
        if (spdMin == -1 && spdMax == -1)
            return "";

        String strValue = "";
        if (spdMin == -2 && spdMax == -2)
            strValue += "MAX";
        else if (spdMin == -1 && spdMax != -1)
            strValue += "<" + spdMax + "%";
        else if (spdMin != -1 && spdMax == -1)
            strValue += ">" + spdMin + "%";
        else
            strValue += spdMin + "~" + spdMax + "%";

        return MainApplication.mContext.getString(R.string.record_speed) + strValue;
    }

    /**
     * Percent-free variant of getSPDText.
     */
    public static String getSPDText2(int spdMin, int spdMax) {
        if (spdMin == -1 && spdMax == -1)
            return "";

        String strValue = "";
        if (spdMin == -2 && spdMax == -2)
            strValue += "MAX";
        else if (spdMin == -1 && spdMax != -1)
            strValue += "<" + spdMax;
        else if (spdMin != -1 && spdMax == -1)
            strValue += ">" + spdMin;
        else
            strValue += spdMin + "~" + spdMax;

        return MainApplication.mContext.getString(R.string.record_speed) + strValue;
    }

    /**
     * Same -1/-2 rules with the RPM label and no percent sign, e.g. -1 and 90 give "<90".
     */
    public static String getRPMText(int rpmMin, int rpmMax) {
        if (rpmMin == -1 && rpmMax == -1)
            return "";
        String strValue = "";
        if (rpmMin == -2 && rpmMax == -2)
            strValue += "MAX";
        else if (rpmMin == -1 && rpmMax != -1)
            strValue += "<" + rpmMax;
        else if (rpmMin != -1 && rpmMax == -1)
            strValue += ">" + rpmMin;
        else
            strValue += rpmMin + "~" + rpmMax;
        return MainApplication.mContext.getString(R.string.step_RPM) + strValue;
    }

    /**
     * Ratio 1 gives the step_Gear_L string and 2 the step_Gear_H string; any other value returns
     * an empty string, so the summary has no gear part.
     */
    public static String getGearText(int ratio) {
        if (ratio == 1)
            return MainApplication.mContext.getString(R.string.step_Gear_L);
        else if (ratio == 2)
            return MainApplication.mContext.getString(R.string.step_Gear_H);
        return "";

    }

    /**
     * Holds the title row's views; tv_loop and layoutIcon are the ones setLoopTime resizes and
     * fills.
     */
    private class ViewHolder_Title {
        TextView tv_title;
        AutoSizeTextView tv_loop;
        RelativeLayout layoutIcon;
        LinearLayout layout;
    }

    /**
     * Holds the step row's views, cached in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder_Step {
        TextView tv_title;
        TextView tv_context1;
        LinearLayout l_indexMiddle;
        View link1;
        View link2;
        LinearLayout layout;
    }
}
