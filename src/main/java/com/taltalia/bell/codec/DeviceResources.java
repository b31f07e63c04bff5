package com.taltalia.bell.codec;

import com.tantos.vhOme.R;

public class DeviceResources {

    // heading device model
    public static final String[] deviceModels = new String[]{
            "7410" ,
            "9440"
    };

    // heading setup guide image resource id
    public static final int[] setupImages = new int[]{
            R.drawable.device9440_setup1,
            R.drawable.device9440_setup2,
            R.drawable.device9440_setup3,
            R.drawable.device9440_setup4
    };

    /**
     * Holds only the first entry of setupImages, for screens that show a single setup image.
     */
    public static final int[] firstSetupImage = new int[] {
            R.drawable.device9440_setup1
    };

    // alarm types: ring, motion, both, none
    public static final String[] alarmTypes = new String[]{
            "14,26" ,
            "2"     ,
            "14,2,26",
            "26,2,14",
    };
}
