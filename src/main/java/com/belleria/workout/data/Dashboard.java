/*
 * Models one dashboard tile: a metric type code, a single string reading for text display, and a
 * list of numeric samples for a chart. getTitle, getSettingTitle and getUnit map the type to
 * localized strings. getFormatValue parses the reading according to the type's number kind and
 * formats it with the user's unit setting. getEntryValues turns the sample list into chart
 * entries. The list is filled through the constructors, setItems and appendItems, and
 * resetItemsZero zeroes it in place.
 */
package com.belleria.workout.data;

import com.github.mikephil.charting.data.Entry;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Dashboard {

   /**
    * Type codes are compared with == throughout, so each code must stay distinct for the if-chains
    * below to pick the right branch.
    */
   public static int TYPE_timerTimeMS    = 0;
   public static int TYPE_speedMS        = 1;
   public static int TYPE_speedKMH       = 2;
   public static int TYPE_cadence        = 3;
   public static int TYPE_power          = 4;
   public static int TYPE_heartRate      = 5;
    public static int TYPE_totalDistM     = 6;
    public static int TYPE_kilocalorie    = 7;
    public static int TYPE_3sPower        = 8;
    public static int TYPE_30sPower       = 9;
    public static int TYPE_3MinsPower     = 10;
    public static int TYPE_20MinsPower    = 11;



    public int type = TYPE_timerTimeMS;
   public String value;
    /**
     * A raw list expected to hold Integer or Float samples; getEntryValues and resetItemsZero
     * ignore elements of any other type.
     */
    public List datalist = new ArrayList();
    /**
     * These axis and target bounds start at -1 and are only held here; no method of this class
     * reads them.
     */
    public float xAxisMaximum = -1, yAxisMaximum = -1,targetMaximum=-1,targetMinimum=-1;
   public boolean bRefresh;

   public Dashboard(int type, String value){
       this.type = type;
       this.value = value;
   }

    /**
     * Copies the given list's elements into datalist via setItems; a null list throws
     * NullPointerException from addAll.
     */
    public Dashboard(int type, List list){
        this.type = type;
        this.setItems(list);
    }

    public void appendItems(List list){
        datalist.addAll(list);
    }

    public void setItems(List list){
        datalist.clear();
        datalist.addAll(list);
    }

    public void clearItems(){
        datalist.clear();
    }

    /**
     * Replaces each Integer with 0 and each Float with 0f in place, keeping the list size and
     * positions, so getEntryValues still yields the same x positions with zero y values.
     */
    public void resetItemsZero(){

        ListIterator it = datalist.listIterator();
        while(it.hasNext()){
            Object obj = it.next();
            if(obj instanceof Integer){
                it.set(0);
            }else if(obj instanceof Float){
                it.set(0.f);
            }
        }
    }

   public String getTitle(){
       if(type == TYPE_timerTimeMS){
           return MainApplication.mContext.getString(R.string.timerTimeMS_Title);
       }else if(type == TYPE_speedMS){
           return MainApplication.mContext.getString(R.string.speedMS_Title);
       }else if(type == TYPE_speedKMH){
           return MainApplication.mContext.getString(R.string.speedKMH_Title);
       }else if(type == TYPE_cadence){
           return MainApplication.mContext.getString(R.string.cadence_Title);
       }else if(type == TYPE_power){
           return MainApplication.mContext.getString(R.string.power_Title);
       }else if(type == TYPE_heartRate){
           return MainApplication.mContext.getString(R.string.heartRate_Title);
       }
       else if(type == TYPE_totalDistM){
           return MainApplication.mContext.getString(R.string.totalDistM_Title);
       }else if(type == TYPE_kilocalorie){
           return MainApplication.mContext.getString(R.string.kilocalorie_Title);
       }else if(type == TYPE_3sPower){
           return MainApplication.mContext.getString(R.string.power_3s);
       }else if(type == TYPE_30sPower){
           return MainApplication.mContext.getString(R.string.power_30s);
       }else if(type == TYPE_3MinsPower){
           return MainApplication.mContext.getString(R.string.power_3m);
       }else if(type == TYPE_20MinsPower){
           return MainApplication.mContext.getString(R.string.power_20m);
       }
       return "";
   }

    /**
     * Uses the same mapping as getTitle except for the four interval-power types, which use the
     * recent...Power_Title strings instead of the power_3s-style ones.
     */
    public String getSettingTitle(){
        if(type == TYPE_timerTimeMS){
            return MainApplication.mContext.getString(R.string.timerTimeMS_Title);
        }else if(type == TYPE_speedMS){
            return MainApplication.mContext.getString(R.string.speedMS_Title);
        }else if(type == TYPE_speedKMH){
            return MainApplication.mContext.getString(R.string.speedKMH_Title);
        }else if(type == TYPE_cadence){
            return MainApplication.mContext.getString(R.string.cadence_Title);
        }else if(type == TYPE_power){
            return MainApplication.mContext.getString(R.string.power_Title);
        }else if(type == TYPE_heartRate){
            return MainApplication.mContext.getString(R.string.heartRate_Title);
        }
        else if(type == TYPE_totalDistM){
            return MainApplication.mContext.getString(R.string.totalDistM_Title);
        }else if(type == TYPE_kilocalorie){
            return MainApplication.mContext.getString(R.string.kilocalorie_Title);
        }else if(type == TYPE_3sPower){
            return MainApplication.mContext.getString(R.string.recent3sPower_Title);
        }else if(type == TYPE_30sPower){
            return MainApplication.mContext.getString(R.string.recent30sPower_Title);
        }else if(type == TYPE_3MinsPower){
            return MainApplication.mContext.getString(R.string.recent3MinsPower_Title);
        }else if(type == TYPE_20MinsPower){
            return MainApplication.mContext.getString(R.string.recent20MinsPower_Title);
        }
        return "";
    }

    /**
     * Each branch parses value into a default of -1. A parse failure, a null value or an actual -1
     * all leave -1 and produce the placeholder text, and an unknown type returns an empty string.
     */
    public String getFormatValue(){
        if(type == TYPE_timerTimeMS){
            long lvalue = -1;
            try{
                lvalue = Long.valueOf(value);}
            catch (NumberFormatException e){e.printStackTrace();}

           if(lvalue == -1)return "--:--:--";

            // Converts milliseconds to whole seconds by integer division before formatting; for
            // example, "65500" becomes 65 seconds.
            return Utils.getDuration(lvalue / 1000);
        }else if(type == TYPE_speedMS || type == TYPE_speedKMH){

            float fvalue = -1;
            try{
                fvalue = Float.valueOf(value);}
            catch (Exception e){e.printStackTrace();}

            if(fvalue == -1)return "-";

            double dvalue = fvalue;

            String strUnitSwitch = Utils.getUnitSwitchType(MainApplication.mContext);
            // Only the exact setting "Miles" converts; any other setting formats the value as
            // given, so "3.456" becomes "3.46". String.format uses the default locale, so the
            // decimal separator may differ.
            if (strUnitSwitch.contentEquals("Miles")) {
                if(type == TYPE_speedMS){
                    dvalue *= Utils.CONVERT_VALUE_M_FT;
                }else if(type == TYPE_speedKMH){
                    dvalue *= Utils.CONVERT_VALUE_KM_MI;
                }
            }

            return String.format("%.2f",dvalue);
        }else if(type == TYPE_cadence || type == TYPE_power || type == TYPE_heartRate ||
                 type == TYPE_3sPower || type == TYPE_30sPower || type == TYPE_3MinsPower || type == TYPE_20MinsPower){

            int ivalue = -1;
            try{
                ivalue = Integer.valueOf(value);}
            catch (NumberFormatException e){e.printStackTrace();}

            if(ivalue == -1)return "-";

            // Returns the original string unchanged once it parses, so "007" is shown as "007";
            // Integer.valueOf rejects decimals such as "120.5", which then shows "-".
            return value;
        }else if(type == TYPE_totalDistM){

            float fvalue = -1;
            try{
                fvalue = Float.valueOf(value);}
            catch (Exception e){e.printStackTrace();}

            if(fvalue == -1)return "-";

            return Utils.getFormatDistance_Value(fvalue);
        }else if(type == TYPE_kilocalorie){

            double dvalue = -1;
            try{
                dvalue = Double.valueOf(value);}
            catch (Exception e){e.printStackTrace();}

            if(dvalue == -1)return "-";

            // Rounds to one decimal place; for example, "12.34" becomes "12.3".
            return String.format("%.1f", dvalue);
        }

        return "";
    }

    public String getUnit(){

        if(type == TYPE_timerTimeMS){
            return MainApplication.mContext.getString(R.string.timerTimeMS_Unit);
        }else if(type == TYPE_speedMS){

            // Metric labels appear only when the setting is exactly "Kilometers"; every other
            // setting shows the imperial labels.
            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
                return "m/s";
            }else{
                return "ft/s";
            }

        }else if(type == TYPE_speedKMH){
            if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
                return "km/h";
            }else{
                return "mi/h";
            }

        }else if(type == TYPE_cadence){
            return MainApplication.mContext.getString(R.string.cadence_Unit);
        }else if(type == TYPE_power || type == TYPE_3sPower || type == TYPE_30sPower || type == TYPE_3MinsPower || type == TYPE_20MinsPower){
            return MainApplication.mContext.getString(R.string.power_Unit);
        }else if(type == TYPE_heartRate){
            return MainApplication.mContext.getString(R.string.heartRate_Unit);
        }else if(type == TYPE_totalDistM){

            // Utils.getFormatDistance_Unit chooses the unit from the parsed value, keeping it
            // paired with getFormatValue's number; a parse failure passes -1.
            float fvalue = -1;
            try{
                fvalue = Float.valueOf(value);}
            catch (Exception e){e.printStackTrace();}
            return Utils.getFormatDistance_Unit(fvalue);
        }else if(type == TYPE_kilocalorie){
            return MainApplication.mContext.getString(R.string.kilocalorie_Unit);
        }

        return "";
    }

    /**
     * Builds chart points that start with a fixed (0, 0) origin, then keeps only even indices of
     * datalist and plots each at x = index + 1. For example, samples [10, 20, 30] give (0,0),
     * (1,10), (3,30). Elements that are neither Integer nor Float are skipped, and later points
     * keep their index-based x.
     */
    public  List<Entry> getEntryValues(){

        List<Entry> list = new ArrayList<Entry>();

        //add Zero point;
        list.add(new Entry(0, 0));

        final int iDivide = 2;

        int size = datalist.size();
        for (int i = 0; i  < size; i++) {

            //Item drop if i is odd number;
            if(i % iDivide == 1)continue;

            Object obj = datalist.get(i);
            if(obj instanceof Integer){
                int ivalue = (Integer) obj;
                list.add(new Entry(i + 1, ivalue));
            }else if(obj instanceof Float) {
                float fvalue = (Float) obj;
                list.add(new Entry(i + 1, fvalue));
            }

        }
        return list;
    }
}
