package jallera.com.greenrec.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import jallera.com.greenrec.Fragments.HistoryFragment;
import jallera.com.greenrec.R;

/**
 * The main screen after sign-in. It hosts HistoryFragment, which sets the Toolbar and fills the
 * options menu; the feedback item is answered here.
 */
public class UIContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uicontainer);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HistoryFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.misc_feedback) {
            startActivity(new Intent(getApplicationContext(), FeedBack.class));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
