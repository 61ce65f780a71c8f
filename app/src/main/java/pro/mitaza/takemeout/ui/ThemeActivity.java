package pro.mitaza.takemeout.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's full screen activities (main screen, settings, location chooser).
 */
public class ThemeActivity extends AppCompatActivity {
}
