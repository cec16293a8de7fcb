// Stand-in for AndroidX AppCompat's AppCompatActivity, which is served only as an AAR that this
// Maven and aapt build can't use: a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike AppCompat's class, this has no setSupportActionBar or getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
