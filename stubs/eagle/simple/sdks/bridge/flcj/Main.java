// Stand-in for eagle.simple.sdks.bridge.flcj.Main, an outside loader that the game does not ship.
// It loads nothing.
package eagle.simple.sdks.bridge.flcj;

import android.content.Context;

public class Main {

    private Main() {
    }

    public static void doLoad(Context context) {
    }
}
