// Stand-in for ColorPickerCallback of the colour picker dialog library
// com.pes.androidmaterialcolorpickerdialog, which is not served: only what the app calls.
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {

    /**
     * Called with the chosen colour (opaque, Color.rgb) when the dialog's SELECT button is pressed.
     */
    void onColorChosen(int color);
}
