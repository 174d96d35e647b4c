/*
 * Stand-in for the old support-library name ActionBarActivity (gone from appcompat 28, not served
 * here): the same thing as AppCompatActivity.
 */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
