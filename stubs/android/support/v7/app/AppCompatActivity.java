// Stand-in for appcompat-v7's AppCompatActivity: the framework Activity itself, with nothing added.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
