// Stand-in for the BlurView library's RenderScript blur algorithm (not served by any registry we reach): nothing is blurred
// here (see BlurView), so it only carries the constructor the app calls.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
