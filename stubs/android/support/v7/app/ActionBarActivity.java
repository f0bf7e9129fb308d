// Stand-in for the old support library's ActionBarActivity, which no registry here serves:
// it hands on to the served androidx AppCompatActivity.
package android.support.v7.app;

import androidx.appcompat.app.AppCompatActivity;

public class ActionBarActivity extends AppCompatActivity {
}
