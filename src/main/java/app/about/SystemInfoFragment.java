/*
 * Fragment that inflates the fragment_system layout and exposes its serial, hardware and software
 * TextViews as public fields for other code to fill; onCreate and onResume only call through to
 * Fragment.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fix.FixService.R;

public class SystemInfoFragment extends Fragment {

    public static final String TAG = SystemInfoFragment.class.getSimpleName();

    // references to widgets
    public TextView serialText;
    /**
     * All three widget fields stay null until onCreateView runs, and they are set nowhere else in
     * this class.
     */
    public TextView hwText;
    public TextView swText;

    // -----------------------------------------
    // Fragment methods
    // -----------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // layout the fragment
        View view = inflater.inflate(R.layout.fragment_system, container, false);

        // get references to widgets
        serialText = view.findViewById(R.id.text_serial);
        hwText = view.findViewById(R.id.text_hw);
        swText = view.findViewById(R.id.text_sw);

        // The inflate call passes false for attachToRoot, so the view comes back unattached and
        // the fragment manager adds it to the container itself.
        return view;
    }

}
