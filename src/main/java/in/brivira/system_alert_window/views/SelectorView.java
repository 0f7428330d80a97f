/*
 * A three-option segmented selector, built by inflating a layout into this RelativeLayout. The
 * constructor stores the context and attribute set. It then inflates the layout, reads up to three
 * labels from XML attributes, binds the three child TextViews and wires their click handlers, in
 * that order. A click or setSelectorNum restyles all three views so that one is highlighted with
 * opaque white text, the background drawable and fill-and-stroke paint, while the other two are
 * dimmed. Only clicks report the chosen view and its 1-based index to the registered listener.
 */
package in.brivira.system_alert_window.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivira.system_alert_window.R;

public class SelectorView extends RelativeLayout {

    /**
     * Labels read from the first, second and third XML attributes. Each is null when its attribute
     * is not set.
     */
    private String firstText, secondText, thirdText;

    /**
     * Receives click selections. It may stay null, in which case clicks only restyle the views.
     */
    private SelectorListener listener;
    /**
     * Kept so that readAttributes can resolve the styleable after the superclass constructor has
     * run.
     */
    private AttributeSet attributes;
    private Context context;
    /**
     * Bound by initViews and null until the layout is inflated, so click wiring must come after
     * it.
     */
    private TextView firstView, secondView, thirdView;

    public SelectorView(Context context, AttributeSet attributes) {
        // Delegates with defStyleAttr 0, so no default style attribute from the theme is applied.
        this(context, attributes, 0);
    }

    private void initViews() {
        firstView = findViewById(R.id.first_text);
        secondView = findViewById(R.id.second_text);
        thirdView = findViewById(R.id.third_text);

        // An empty or missing attribute leaves the text from the inflated layout untouched.
        if (!TextUtils.isEmpty(firstText)) {
            firstView.setText(firstText);
        }
        if (!TextUtils.isEmpty(secondText)) {
            secondView.setText(secondText);
        }
        if (!TextUtils.isEmpty(thirdText)) {
            thirdView.setText(thirdText);
        }
    }

    private void initLayout() {
        // Attaching to this puts the layout's children under this view, which the findViewById
        // calls in initViews depend on.
        inflate(context, R.layout.selector_view, this);

        readAttributes();
        initViews();
        setClickListeners();
    }

    private void readAttributes() {
        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.SelectorView);
        firstText = array.getString(R.styleable.SelectorView_first);
        secondText = array.getString(R.styleable.SelectorView_second);
        thirdText = array.getString(R.styleable.SelectorView_third);
        // Returns the TypedArray to the framework. The strings were already copied out above, so
        // nothing reads the array after this.
        array.recycle();
    }

    private void setClickListeners() {
        // Each handler styles the clicked view as selected and the other two as unselected, then
        // notifies the listener. The three handlers differ only in which view gets the highlight.
        firstView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstView.setTextColor(Color.parseColor("#FFFFFF"));
                firstView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
                // FILL_AND_STROKE also strokes glyph outlines, giving bolder text. Changing the
                // paint directly does not trigger a redraw, hence the invalidate call.
                firstView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                firstView.invalidate();

                // The 0x80 alpha makes unselected labels half-transparent white. Clearing the
                // background removes the highlight drawable from any view that had it.
                secondView.setTextColor(Color.parseColor("#80FFFFFF"));
                secondView.setBackground(null);
                secondView.getPaint().setStyle(Paint.Style.FILL);
                secondView.invalidate();

                thirdView.setTextColor(Color.parseColor("#80FFFFFF"));
                thirdView.setBackground(null);
                thirdView.getPaint().setStyle(Paint.Style.FILL);
                thirdView.invalidate();

                if (listener != null) {
                    // The index is 1-based: first is 1, second is 2 and third is 3.
                    listener.onSelected(firstView, 1);
                }
            }
        });
        secondView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstView.setTextColor(Color.parseColor("#80FFFFFF"));
                firstView.setBackground(null);
                firstView.getPaint().setStyle(Paint.Style.FILL);
                firstView.invalidate();

                secondView.setTextColor(Color.parseColor("#FFFFFF"));
                secondView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
                secondView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                secondView.invalidate();

                thirdView.setTextColor(Color.parseColor("#80FFFFFF"));
                thirdView.setBackground(null);
                thirdView.getPaint().setStyle(Paint.Style.FILL);
                thirdView.invalidate();

                if (listener != null) {
                    listener.onSelected(secondView, 2);
                }
            }
        });
        thirdView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstView.setTextColor(Color.parseColor("#80FFFFFF"));
                firstView.setBackground(null);
                firstView.getPaint().setStyle(Paint.Style.FILL);
                firstView.invalidate();

                secondView.setTextColor(Color.parseColor("#80FFFFFF"));
                secondView.setBackground(null);
                secondView.getPaint().setStyle(Paint.Style.FILL);
                secondView.invalidate();

                thirdView.setTextColor(Color.parseColor("#FFFFFF"));
                thirdView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
                thirdView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                thirdView.invalidate();

                if (listener != null) {
                    listener.onSelected(thirdView, 3);
                }
            }
        });
    }

    /**
     * Applies the same styling as a click but never calls the listener. Values other than 1, 2 or
     * 3 change nothing; for example, setSelectorNum(0) keeps the current look.
     */
    public void setSelectorNum(int selectNum) {
        if (selectNum == 1) {
            firstView.setTextColor(Color.parseColor("#FFFFFF"));
            firstView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
            firstView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            firstView.invalidate();

            secondView.setTextColor(Color.parseColor("#80FFFFFF"));
            secondView.setBackground(null);
            secondView.getPaint().setStyle(Paint.Style.FILL);
            secondView.invalidate();

            thirdView.setTextColor(Color.parseColor("#80FFFFFF"));
            thirdView.setBackground(null);
            thirdView.getPaint().setStyle(Paint.Style.FILL);
            thirdView.invalidate();
        } else if (selectNum == 2) {
            firstView.setTextColor(Color.parseColor("#80FFFFFF"));
            firstView.setBackground(null);
            firstView.getPaint().setStyle(Paint.Style.FILL);
            firstView.invalidate();

            secondView.setTextColor(Color.parseColor("#FFFFFF"));
            secondView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
            secondView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            secondView.invalidate();

            thirdView.setTextColor(Color.parseColor("#80FFFFFF"));
            thirdView.setBackground(null);
            thirdView.getPaint().setStyle(Paint.Style.FILL);
            thirdView.invalidate();
        } else if (selectNum == 3) {
            firstView.setTextColor(Color.parseColor("#80FFFFFF"));
            firstView.setBackground(null);
            firstView.getPaint().setStyle(Paint.Style.FILL);
            firstView.invalidate();

            secondView.setTextColor(Color.parseColor("#80FFFFFF"));
            secondView.setBackground(null);
            secondView.getPaint().setStyle(Paint.Style.FILL);
            secondView.invalidate();

            thirdView.setTextColor(Color.parseColor("#FFFFFF"));
            thirdView.setBackground(context.getDrawable(R.drawable.item_selector_bg));
            thirdView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            thirdView.invalidate();
        }
    }

    public SelectorView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);

        // Both fields must be set before initLayout, which reads them through inflate and
        // readAttributes.
        this.context = context;
        this.attributes = attributes;

        initLayout();
    }

    /**
     * Replaces any previous listener. Passing null stops notifications.
     */
    public void setOnSelectorListener(SelectorListener listener) {
        this.listener = listener;
    }
}
