/*
 * Shows the settings list. The layout is inflated, and its recycler view gets a single-column
 * vertical layout, a divider decoration and an ItemTables adapter. The view is then returned to
 * the fragment manager, and only the recycler view is kept as a field.
 */
package app.about;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fix.FixService.R;

import app.dialog.DividerItemDecoration;
import app.view.adapter.ItemTables;

//继承Fragment才能使用fragment的功能
public class SettingFragment extends Fragment {
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        recyclerView = view.findViewById(R.id.setting_recyclerview);

        //设置列表布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // A staggered grid with one span lays rows out like a plain vertical list.
        recyclerView.setLayoutManager(layoutManager);

        //设置列表分割线
        int orientation = LinearLayoutManager.HORIZONTAL;
        int dividerHeight = 3;
        int color = Color.parseColor("#b3d2eb"); //颜色
        int leftInset = 0;
        // The same decoration class as the online list, but with orientation and left inset 0 instead
        // of 3 and 60. The middle value stays at 3.
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), orientation, dividerHeight, color, leftInset)); //添加分割线
        //设置适配器
        ItemTables adapter = new ItemTables(requireContext());
        // The adapter is built from requireContext, which throws when the fragment is detached.
        // Here it runs during view creation, while the fragment is attached.
        recyclerView.setAdapter(adapter);

        return view;
    }
}
