/*
 * Shows one day's fortune row: the date, two messages, and a good and a bad comment. Each empty
 * value is replaced with the R.string.def placeholder. Null data hides the whole row. FortuneView
 * calls hideLine on its last row to drop the separator.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.FortuneData;

public class FortuneDayView extends RelativeLayout {

    private TextView text_date, text_msg1, text_msg2, text_good, text_bad;

    public FortuneDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FortuneData data) {

        // Null data sets the row to GONE and leaves its text as it was.
        if (data == null) {
            setVisibility(View.GONE);
            return;
        }

        // The lookup runs on every setData, after inflation, so the child fields are current
        // before any text is set.
        findViews();

        setDate(
                data.getDate(),
                data.getMsg1(),
                data.getMsg2()
        );

        setGoodComment(data.getGood_comment());
        setBadComment(data.getBad_comment());

    }

    private void findViews() {

        text_date = (TextView) findViewById(R.id.text_date);
        text_msg1 = (TextView) findViewById(R.id.text_msg1);
        text_msg2 = (TextView) findViewById(R.id.text_msg2);
        text_good = (TextView) findViewById(R.id.text_good);
        text_bad  = (TextView) findViewById(R.id.text_bad);

    }

    private void setDate(String date, String msg1, String msg2) {

        if (text_date != null) text_date.setText(emptyCheck(date));
        if (text_msg1 != null) text_msg1.setText(emptyCheck(msg1));
        if (text_msg2 != null) text_msg2.setText(emptyCheck(msg2));

    }

    private void setGoodComment(String text) {

        if (text_good != null) text_good.setText(emptyCheck(text));

    }

    private void setBadComment(String text) {

        if (text_bad != null) text_bad.setText(emptyCheck(text));

    }

    /**
     * Returns R.string.def for both null and empty strings, and the text itself otherwise.
     */
    private String emptyCheck(String text) {

        return (TextUtils.isEmpty(text)) ?
                getResources().getString(R.string.def) : text;

    }

    public void hideLine() {

        View line = findViewById(R.id.line);
        if (line != null) line.setVisibility(View.GONE);

    }

}
