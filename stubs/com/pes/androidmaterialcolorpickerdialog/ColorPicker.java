// Stand-in for ColorPicker of the colour picker dialog library
// com.pes.androidmaterialcolorpickerdialog, which is not served: a small dialog with red, green
// and blue seek bars, a preview of the colour and a SELECT button that hands the colour to callback.
// Its views are built in code, since stubs have no resources.
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPicker extends Dialog {

    public ColorPickerCallback callback;

    public int red;
    public int green;
    public int blue;

    public View colorView;
    public SeekBar redSeekBar;
    public SeekBar greenSeekBar;
    public SeekBar blueSeekBar;
    public Button okColorButton;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        colorView = new View(getContext());
        colorView.setBackgroundColor(Color.rgb(red, green, blue));
        layout.addView(colorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 150));

        redSeekBar = addSeekBar(layout, red);
        greenSeekBar = addSeekBar(layout, green);
        blueSeekBar = addSeekBar(layout, blue);

        okColorButton = new Button(getContext());
        okColorButton.setText("SELECT");
        okColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onColorChosen(Color.rgb(red, green, blue));
                }
            }
        });
        layout.addView(okColorButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    private SeekBar addSeekBar(LinearLayout layout, int value) {
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(255);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                red = redSeekBar.getProgress();
                green = greenSeekBar.getProgress();
                blue = blueSeekBar.getProgress();
                colorView.setBackgroundColor(Color.rgb(red, green, blue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return seekBar;
    }
}
