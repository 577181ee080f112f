package com.android.tools.r8;

import java.text.SimpleDateFormat;
import java.util.Date;

// Holds the outlined "current date in this format" call that fPoss and aTask use.
public class GeneratedOutlineSupport {
    public static String outline14(SimpleDateFormat f) {
        return f.format(new Date());
    }
}
