package net.ixritec.crowdfunding.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;

/**
 * Line chart card of the "my page": one line a row of twelve monthly values, each row in the
 * colour at its index, drawn with a LineChartView that replaces the card's content.
 */
public class LineCardOne {

    private final CardView mCard;
    private final Context mContext;
    private final float[][] mValues;
    private final ArrayList<String> mColors;

    public LineCardOne(CardView card, Context context, float[][] values, ArrayList<String> colors) {
        mCard = card;
        mContext = context;
        mValues = values;
        mColors = colors;
    }

    public void init() {
        LineChartView chart = new LineChartView(mContext);
        // The labels are "1" to "12", so every row of mValues needs twelve values to match.
        String[] labels = new String[12];
        for (int m = 0; m < 12; m++) {
            labels[m] = String.valueOf(m + 1);
        }
        for (int i = 0; i < mValues.length; i++) {
            LineSet set = new LineSet(labels, mValues[i]);
            // Colours repeat: with two colours, row 2 uses the first again. mColors must not be
            // empty while there are rows.
            set.setColor(Color.parseColor(mColors.get(i % mColors.size())));
            set.setThickness(4);
            chart.addData(set);
        }
        // Clears the card first, so calling init again replaces the chart instead of adding a
        // second one.
        mCard.removeAllViews();
        mCard.addView(chart);
        chart.show();
    }
}
