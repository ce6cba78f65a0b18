/*
 * Turns a JSON array of indicator records into prepared RowValues and shows them as non-selectable
 * rows of name, absolute value and Tongbi value. buildData must run first: it converts each JSON
 * object through extractRowValues, whose three process steps settle text, colours, gravity, sizes
 * and a background code. getView then only copies those values onto recycled views. Empty or null
 * input clears the rows, so getCount returns 0. Missing values display as "--" in grey.
 */
package com.rensaza.csdb.sjzx.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新发布界面 适配器
 * 
 */
public class ZxfbAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Row heights are in dp and go through dip2px; a BLANK row takes rowHeight as its exact view
     * height, while a NORMAL row wraps its content.
     */
    public static final String NO_DATA_FLAG = "--";
    public static final int ROW_TYPE_NORMAL = 1;
    public static final int ROW_TYPE_BLANK = 2;
    public static final int NORMAL_ROW_HEIGHT = 28;
    public static final int BLANK_ROW_HEIGHT = 6;

    private String[] INDICATRIX_ARRAY;

    private int blankNum = 0;

    /**
     * Keeps one decimal and the leading zero, e.g. 12.34 gives "12.3", 3 gives "3.0" and 0.5 gives
     * "0.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    /**
     * Removing pattern1 matches keeps digits, dots and spaces, so "12.5 kg" becomes "12.5" after
     * trim. Removing pattern2 matches leaves the unit, so the same input gives "kg".
     */
    private final Pattern pattern1 = Pattern.compile("[^0-9 .]"); // 过滤非数字但包括点号,空格的字符
    private final Pattern pattern2 = Pattern.compile("[0-9 . -]"); // 过滤数字,点号,减号,空格的字符

    private List<RowValues> rowValuesList;

    /**
     * Screen density is read once here; processIndicatrixName later uses it to choose the name
     * text size.
     */
    public ZxfbAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        INDICATRIX_ARRAY = context.getResources().getStringArray(R.array.indicatrix_array);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        densityDpi = dm.densityDpi;
    }

    private int densityDpi;

    private JSONArray originalDataArray;

    /**
     * Builds every row in advance and does not notify observers, so the list shows the new rows
     * only after a refresh. An element whose read throws JSONException is logged and skipped,
     * which can leave fewer rows than elements.
     */
    public void buildData(JSONArray originalDataArray) {
        this.originalDataArray = originalDataArray;
        if ((originalDataArray == null) || (originalDataArray.length() == 0)) {
            rowValuesList = null;
            return;
        }

        Log.i("ZxfbAdapter-->buildData()-->originalDataArray:", String.valueOf(originalDataArray.length()));
        rowValuesList = new ArrayList<RowValues>();
        int len = originalDataArray.length();

        for (int index = 0; index < len; index++) {
            try {
                JSONObject originalData = (JSONObject) originalDataArray.get(index);
                RowValues rowValues = extractRowValues(originalData);
                rowValuesList.add(rowValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getCount() {
        return rowValuesList == null ? 0 : rowValuesList.size();
    }

    @Override
    public Object getItem(int position) {
        return rowValuesList == null ? null : rowValuesList.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zxfb_list_item, null);
            holder = new ViewHolder();
            holder.indicatrixName = convertView.findViewById(R.id.indicatrixName);
            holder.indicatrixValueAbs = convertView.findViewById(R.id.indicatrixValueAbs);
            holder.indicatrixValueTongbi = convertView.findViewById(R.id.indicatrixValueTongbi);
            convertView.setTag(holder);

            // With the name view's height fixed in getView, this lets a long name scroll inside
            // its cell.
            holder.indicatrixName.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (rowValuesList != null) {
            Log.i("ZxfbAdapter-->getView()-->rowValuesList:", String.valueOf(rowValuesList.size()));
            RowValues rowValues = rowValuesList.get(position);

            // Background, height, texts, colours and the Tongbi background are set on every bind,
            // because a recycled view still carries the previous row's settings.
            convertView.setBackgroundColor(rowValues.rowBgColor);

            if (rowValues.type == ROW_TYPE_BLANK) {
                if (convertView.getLayoutParams() == null) {
                    LayoutParams mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                            rowValues.rowHeight);
                    convertView.setLayoutParams(mParams);
                } else {
                    convertView.getLayoutParams().height = rowValues.rowHeight;
                }
            } else {
                if (convertView.getLayoutParams() == null) {
                    LayoutParams mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    convertView.setLayoutParams(mParams);
                } else {
                    convertView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
            }

            // Normal rows get a name height of 28dp converted to pixels.
            holder.indicatrixName.setHeight(rowValues.rowHeight);
            holder.indicatrixName.setText(rowValues.indicatrixName);
            holder.indicatrixName.setTextSize(rowValues.indicatrixTextSize);

            holder.indicatrixValueAbs.setText(rowValues.indicatrixAbs);
            holder.indicatrixValueAbs.setTextColor(rowValues.indicatrixAbsTextColor);
            holder.indicatrixValueAbs.setGravity(rowValues.indicatrixAbsGravity);

            holder.indicatrixValueTongbi.setText(rowValues.indicatrixTongbi);
            holder.indicatrixValueTongbi.setTextColor(rowValues.indicatrixTongbiTextColor);
            // Code 1 is set for a positive or zero value, code 2 for a negative one, and code 0
            // for no data, which clears any earlier drawable.
            if (rowValues.indicatrixTongbiBg == 1) {
                holder.indicatrixValueTongbi.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.tongbi_red));
            } else if (rowValues.indicatrixTongbiBg == 2) {
				holder.indicatrixValueTongbi.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.tongbi_green));
            } else {
                holder.indicatrixValueTongbi.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        return convertView;
    }

    /**
     * Every row starts as NORMAL with a light grey background and a 28dp height. If reading
     * "indicatrixName" throws, the pairs object is never read, so the name, the absolute value and
     * the Tongbi value all fall back to "--".
     */
    private RowValues extractRowValues(JSONObject originalData) {
        RowValues rowValues = new RowValues();

        rowValues.type = ROW_TYPE_NORMAL;
        rowValues.rowBgColor = Color.parseColor("#F5F5F5");
        rowValues.rowHeight = dip2px(context, NORMAL_ROW_HEIGHT);

        String indicatrixName = "";
        String indicatrixValueAbs = "";
        Object indicatrixValueTongbi = null;
        try {
            indicatrixName = (String) originalData.get("indicatrixName"); // 指标名称
            JSONObject indicatrixNewsValuePairs = originalData.optJSONObject("indicatrixNewsValuePairs");
            if (indicatrixNewsValuePairs != null) {
                indicatrixValueAbs = indicatrixNewsValuePairs.optString("indicatrixValueAbs"); // 指标绝对值
                indicatrixValueTongbi = indicatrixNewsValuePairs.opt("indicatrixValueTongbi"); // 指标同比增幅率
            }

        } catch (JSONException e) {
            Log.e("ZxfbAdapter transformData", "取json数据异常");
        }
        processIndicatrixName(rowValues, indicatrixName, indicatrixValueAbs);
        processIndicatrixValueAbs(rowValues, indicatrixValueAbs);
        processIndicatrixValueTongbi(rowValues, indicatrixValueTongbi);

        return rowValues;
    }

    /**
     * For example, a name "Output" with an absolute value "12.5 kg" becomes "Output(kg)". A value
     * with no unit characters leaves the name unchanged.
     */
    private void processIndicatrixName(RowValues rowValues, String indicatrixName, String indicatrixValueAbs) {
        if (indicatrixName == null || "".equals(indicatrixName)) {
            indicatrixName = NO_DATA_FLAG;
        } else {
            String unit = "";
            if (!"".equals(indicatrixValueAbs)) {
                unit = pattern2.matcher(indicatrixValueAbs).replaceAll("").trim();
            }
            if (!"".equals(unit)) {
                indicatrixName = indicatrixName + "(" + unit + ")";
            }
        }

        rowValues.indicatrixName = indicatrixName;

        // The size is passed to setTextSize(int), so it is in sp: 14 below DENSITY_XHIGH,
        // otherwise 15.
        int textSize = 15;

        if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            textSize = 14;
        }

        rowValues.indicatrixTextSize = textSize;
    }

    /**
     * "12.5 kg" shows "12.5" in red and right-aligned, while "n/a" filters to "" and shows "--" in
     * grey and centered. The minus sign is removed as well, so "-3.2" shows "3.2".
     */
    private void processIndicatrixValueAbs(RowValues rowValues, String indicatrixValueAbs) {
        String filtered = filterUnNumber(indicatrixValueAbs);
        if (!"".equals(filtered)) {
            rowValues.indicatrixAbs = filtered;
            rowValues.indicatrixAbsGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            rowValues.indicatrixAbsTextColor = context.getResources().getColor(R.color.red);
        } else {
            rowValues.indicatrixAbs = NO_DATA_FLAG;
            rowValues.indicatrixAbsGravity = Gravity.CENTER;
            rowValues.indicatrixAbsTextColor = Color.parseColor("#8C8C8C");
        }
    }

    /**
     * Only Integer and Double count as values; any other type, such as a String or Long, is
     * treated as no data. For example, 12.34 shows "+12.3" with code 1, -0.56 shows "-0.6" with
     * code 2, and 0 shows "0.0" with code 1 and no plus sign.
     */
    private void processIndicatrixValueTongbi(RowValues rowValues, Object indicatrixValueTongbi) {
        String valueStr = "";

        boolean isEmpty = false;
        boolean isNegative = false;

        if (indicatrixValueTongbi != null) {
            if (indicatrixValueTongbi instanceof Integer) {
                int value = (Integer) indicatrixValueTongbi;
                // An int still gets one decimal, so 5 becomes "+5.0".
                valueStr = decimalFormat.format(value);
                if (value > 0) {
                    valueStr = "+" + valueStr;
                } else {
                    if (value < 0) {
                        isNegative = true;
                    }
                }
            } else if (indicatrixValueTongbi instanceof Double) {
                // The Double is narrowed to float before formatting, so the rounding works on the
                // float value.
                double value = ((Double) indicatrixValueTongbi).floatValue();
                valueStr = decimalFormat.format(value);
                if (value > 0) {
                    valueStr = "+" + valueStr;
                } else {
                    if (value < 0) {
                        isNegative = true;
                    }
                }
            } else {
                isEmpty = true;
            }
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            if (isNegative) {
                rowValues.indicatrixTongbiBg = 2;
            } else {
                rowValues.indicatrixTongbiBg = 1;
            }
            rowValues.indicatrixTongbiTextColor = Color.parseColor("#FFFFFF");
        } else {
            valueStr = NO_DATA_FLAG;
            rowValues.indicatrixTongbiBg = 0;
            rowValues.indicatrixTongbiTextColor = Color.parseColor("#8C8C8C");
        }

        rowValues.indicatrixTongbi = valueStr;
    }

    /**
     * Removes every character other than a digit, dot or space and trims the result; an empty
     * input gives "".
     */
    public String filterUnNumber(String str) {
        Matcher m = pattern1.matcher(str);
        return m.replaceAll("").trim();
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }

    class ViewHolder {
        TextView indicatrixName;
        TextView indicatrixValueAbs;
        TextView indicatrixValueTongbi;
    }

    /**
     * Holds each row's display values, prepared once in extractRowValues. indicatrixTongbiBg is 0
     * for none, 1 for the red drawable and 2 for the green drawable.
     */
    class RowValues {
        int type;
        int rowBgColor;
        int rowHeight;
        String indicatrixName;
        int indicatrixTextSize;
        int indicatrixAbsGravity;
        String indicatrixAbs;
        int indicatrixAbsTextColor;
        String indicatrixTongbi;
        int indicatrixTongbiTextColor;
        int indicatrixTongbiBg;
    }

}
