// Stand-in for the plate kit's recognition settings: only the take-picture mode flag.
package com.kernal.plateid;

public class CoreSetup {
    public boolean takePicMode;
}
