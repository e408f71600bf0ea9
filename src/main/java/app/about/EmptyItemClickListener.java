/*
 * Click listener that ignores every item click and keeps nothing from the activity passed to its
 * constructor.
 */
package app.about;

import android.view.View;
import android.widget.AdapterView;

import com.melvoria.StartActivity;

public class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    public EmptyItemClickListener(StartActivity activity) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
