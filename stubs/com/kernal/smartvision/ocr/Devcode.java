// Stand-in for the VIN kit's developer code holder: a placeholder, no key made.
package com.kernal.smartvision.ocr;

public class Devcode {
    public static final String devcode = "YOUR_DEVCODE";
}
