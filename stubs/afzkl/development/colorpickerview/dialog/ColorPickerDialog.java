/*
 * Builds an AlertDialog of a colour preview and four 0–255 SeekBars for alpha, red, green and
 * blue; each change repaints the preview with getColor, which uses alpha 255 while the alpha
 * slider is hidden, as it is by default.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the ColorPickerView library's dialog (no registry serves it): an AlertDialog whose
 * sliders (alpha only after setAlphaSliderVisible(true), red, green, blue) compose the colour,
 * shown in a preview; the caller adds its buttons through setButton.
 */
public class ColorPickerDialog extends AlertDialog {
    private final SeekBar[] mSliders = new SeekBar[4];
    private final View mPreview;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new View(context);
        mPreview.setBackgroundColor(initialColor);
        layout.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        int[] values = { Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor) };
        for (int i = 0; i < mSliders.length; i++) {
            mSliders[i] = new SeekBar(context);
            mSliders[i].setMax(255);
            mSliders[i].setProgress(values[i]);
            mSliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mPreview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(mSliders[i]);
        }
        setAlphaSliderVisible(false);
        setView(layout);
    }

    public void setAlphaSliderVisible(boolean visible) {
        mSliders[0].setVisibility(visible ? View.VISIBLE : View.GONE);
        mPreview.setBackgroundColor(getColor());
    }

    public int getColor() {
        int alpha = mSliders[0].getVisibility() == View.VISIBLE ? mSliders[0].getProgress() : 255;
        return Color.argb(alpha, mSliders[1].getProgress(), mSliders[2].getProgress(), mSliders[3].getProgress());
    }
}
