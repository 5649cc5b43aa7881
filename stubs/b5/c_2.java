// Stand-in for the crash-reporting kit, which no registry here serves: x(context, kit) would start
// the kit; this one starts nothing and reports nothing.
package b5;

import android.content.Context;

import f1.a_2;

public class c_2 {
    public static void x(Context context, a_2 kit) {
    }
}
