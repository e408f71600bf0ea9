/*
 * Robolectric tests that call the helpers in CompatUtils, ViewHelper and ColorStateListInflater,
 * and check CustListView and StartActivity, each test building its own views and activities.
 * Host.freshProcess is called both before and after every test, so each one starts from the same
 * process state. Expected values in the assertions are traced from their inputs in the comments
 * below.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.WithHint;
import androidx.lifecycle.Lifecycle;

import com.fix.FixService.R;
import com.melvoria.StartActivity;
import com.melvoria.View.WidgetView.CustListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import config.ShadowConfig;
import host.Host;
import res.color.ColorStateListInflater;
import shadow.ShadowDrawable;
import shadow.ShadowImplBase;
import shadow.ShadowImplVariant;

/**
 * The helper calls the app offers to other code.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferedCallsTest {
    /**
     * AppCompat's colorPrimary: the app theme sets it, while the platform Material theme used for
     * the negative cases does not.
     */
    private static final int COLOR_PRIMARY = androidx.appcompat.R.attr.colorPrimary;

    @Before
    public void setUp() {
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        Host.freshProcess();
    }

    /** An activity with the app's AppCompat theme. */
    private static Activity themed() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A WithHint ancestor for attachHintText to find; it sits two levels above the EditText, with
     * a hint-less row between, so the search has to climb past a parent.
     */
    public static class HintFrame extends FrameLayout implements WithHint {
        public HintFrame(Context context) {
            super(context);
        }

        @Override
        public CharSequence getHint() {
            return "Pipe diameter";
        }
    }

    @Test
    public void colorSelectorGivesEachStateItsColorAndAlpha() throws Exception {
        Resources res = Host.app().getResources();
        ColorStateList list = ColorStateListInflater.createFromXml(res, res.getXml(R.color.button_text), null);

        int enabled = android.R.attr.state_enabled;
        int pressed = android.R.attr.state_pressed;
        // The three state sets, none, enabled with pressed, and enabled alone, each resolve to a
        // different item of R.color.button_text; the top byte of each expected ARGB value is its
        // alpha, so 0x80 and 0xCC show that alpha is kept per item.
        assertEquals(0x80757575, list.getColorForState(new int[0], 0));
        assertEquals(0xCC1565C0, list.getColorForState(new int[]{enabled, pressed}, 0));
        assertEquals(0xFF212121, list.getColorForState(new int[]{enabled}, 0));

        // A layout resource is well-formed XML but not a selector, so the inflater throws
        // XmlPullParserException instead of returning an empty list.
        assertThrows(XmlPullParserException.class,
                () -> ColorStateListInflater.createFromXml(res, res.getLayout(R.layout.head_item), null));
    }

    @Test
    public void compatUtilsCheckPermissionsAndResolveTheme() {
        android.app.Application app = Host.app();
        // Unchanged, fine location checks as PERMISSION_GRANTED (0), and once CAMERA is denied it
        // checks as PERMISSION_DENIED (-1).
        assertEquals(PackageManager.PERMISSION_GRANTED,
                CompatUtils.checkAppPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_DENIED, CompatUtils.checkAppPermission(app, Manifest.permission.CAMERA));
        // granted, but its app op is not allowed
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_FINE_LOCATION,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // -2 lies apart from both standard results, so a caller can tell an app-op refusal from a
        // denied permission.
        assertEquals(-2, CompatUtils.checkAppPermission(app, Manifest.permission.ACCESS_FINE_LOCATION));

        Activity activity = themed();
        // The view-based and the context-based lookup both read the app theme's colorPrimary and
        // so agree on one value.
        assertEquals(0xFF2DA5DA, CompatUtils.getViewThemeColor(new View(activity), COLOR_PRIMARY));
        assertEquals(0xFF2DA5DA, CompatUtils.getThemeAttrData(activity, COLOR_PRIMARY, 0));
        Context plain = new ContextThemeWrapper(app, android.R.style.Theme_Material_Light);
        // The platform theme lacks AppCompat's colorPrimary, so getThemeAttrData falls back to the
        // given default 7, while getViewThemeColor throws with a message that starts with the
        // view's class name.
        assertEquals(7, CompatUtils.getThemeAttrData(plain, COLOR_PRIMARY, 7));
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> CompatUtils.getViewThemeColor(new TextView(plain), COLOR_PRIMARY));
        assertTrue(missing.getMessage(), missing.getMessage().startsWith("android.widget.TextView requires"));

        // alpha 200 halved to 100, black over white
        assertEquals(0xFF9B9B9B, CompatUtils.blendColorAlpha(Color.WHITE, 0xC8000000, 0.5f));

        // requireNonNull returns the same object and on null throws NullPointerException whose
        // message is only the given name; requireNonNegative returns its argument, with 0 accepted
        // as the lower bound.
        assertSame(activity, CompatUtils.requireNonNull(activity, "activity"));
        assertEquals("activity", assertThrows(NullPointerException.class,
                () -> CompatUtils.requireNonNull(null, "activity")).getMessage());
        assertEquals(0, CompatUtils.requireNonNegative(0));
        assertThrows(IllegalArgumentException.class, () -> CompatUtils.requireNonNegative(-1));

        // setTitle creates the toolbar's title TextView; findTitleTextView returns the direct
        // child whose text equals the given title, and null when none does.
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle("Readings");
        TextView title = CompatUtils.findTitleTextView(toolbar, "Readings");
        assertEquals("Readings", title.getText().toString());
        assertSame(toolbar, title.getParent());
        assertNull(CompatUtils.findTitleTextView(toolbar, "Settings"));
    }

    @Test
    public void viewHelperShadowsAndMath() {
        // Only type 1 gives ShadowImplVariant; 0 and 2 both fall to ShadowImplBase.
        assertTrue(ViewHelper.createShadowImpl(1) instanceof ShadowImplVariant);
        assertTrue(ViewHelper.createShadowImpl(0) instanceof ShadowImplBase);
        assertTrue(ViewHelper.createShadowImpl(2) instanceof ShadowImplBase);
        // distance is Euclidean: from (1,1) to (4,5) the legs are 3 and 4, giving 5.
        assertEquals(5f, ViewHelper.distance(1, 1, 4, 5), 1e-6f);
        // lerpFloat gives 10 + (20 − 10) × 0.25 = 12.5 and does not clamp the fraction, so 2 gives
        // 10 + 10 × 2 = 30.
        assertEquals(12.5f, ViewHelper.lerpFloat(10, 20, 0.25f), 1e-6f);
        assertEquals(30f, ViewHelper.lerpFloat(10, 20, 2f), 1e-6f);
        // clampInt pins 15 to the upper bound 10 and −5 to the lower bound 0, and passes 5
        // through.
        assertEquals(10, ViewHelper.clampInt(15, 0, 10));
        assertEquals(0, ViewHelper.clampInt(-5, 0, 10));
        assertEquals(5, ViewHelper.clampInt(5, 0, 10));

        Activity activity = themed();
        // Two nested parents with their own elevations and a host with a much larger one, so the
        // expected offset shows which elevations are counted.
        FrameLayout outer = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        View host = new View(activity);
        outer.addView(inner);
        inner.addView(host);
        outer.setElevation(4f);
        inner.setElevation(6f);
        host.setElevation(100f);
        ShadowDrawable shadow = new ShadowDrawable();
        shadow.state.config = new ShadowConfig();
        // The drawable is the host's background, which is how ViewHelper reaches its state from
        // the view alone.
        host.setBackground(shadow);

        ViewHelper.setRoundedCornerRadius(host, 8f);
        assertEquals(8f, shadow.state.radius, 0f);
        ViewHelper.updateShadowOffset(host, shadow);
        // With config.enable still false, the offset stays 0.
        assertEquals(0f, shadow.state.elevation, 0f);
        shadow.state.config.enable = true;
        ViewHelper.updateShadowOffset(host, shadow);
        // Once enabled, the offset is 10, equal to the parents' 4 + 6; the host's own 100 is not
        // part of it.
        assertEquals(10f, shadow.state.elevation, 0f);
    }

    @Test
    public void viewHelperIdentityHintsAndAnimators() {
        StringBuilder text = new StringBuilder();
        // appendObjectIdentity writes the word null for null; otherwise it writes the simple class
        // name, an opening brace and the hex identity hash, with no closing brace.
        ViewHelper.appendObjectIdentity(null, text);
        assertEquals("null", text.toString());
        Object named = new ArrayList<String>();
        text.setLength(0);
        ViewHelper.appendObjectIdentity(named, text);
        assertEquals("ArrayList{" + Integer.toHexString(System.identityHashCode(named)), text.toString());
        Runnable anonymous = new Runnable() {
            @Override
            public void run() {
            }
        };
        text.setLength(0);
        // For an anonymous class, the name written is the class name after the package,
        // OfferedCallsTest$1.
        ViewHelper.appendObjectIdentity(anonymous, text);
        assertEquals("OfferedCallsTest$1{" + Integer.toHexString(System.identityHashCode(anonymous)), text.toString());

        Activity activity = themed();
        HintFrame frame = new HintFrame(activity);
        LinearLayout row = new LinearLayout(activity);
        EditText edit = new EditText(activity);
        frame.addView(row);
        row.addView(edit);
        InputConnection connection = new BaseInputConnection(edit, false);
        EditorInfo info = new EditorInfo();
        // attachHintText returns the connection it was given and, when the EditorInfo has no hint,
        // copies the hint of the nearest WithHint ancestor.
        assertSame(connection, ViewHelper.attachHintText(connection, info, edit));
        assertEquals("Pipe diameter", info.hintText);
        EditorInfo own = new EditorInfo();
        own.hintText = "own";
        // A hint already on the EditorInfo is kept.
        ViewHelper.attachHintText(connection, own, edit);
        assertEquals("own", own.hintText);
        EditorInfo none = new EditorInfo();
        // With a null connection, it returns null and leaves the hint unset.
        assertNull(ViewHelper.attachHintText(null, none, edit));
        assertNull(none.hintText);

        // The longest total time is the delayed animator's 100 + 300 = 400 ms, beyond the plain
        // one's 350.
        ValueAnimator plain = ValueAnimator.ofFloat(0, 1).setDuration(350);
        ValueAnimator delayed = ValueAnimator.ofFloat(0, 1).setDuration(300);
        delayed.setStartDelay(100);
        List<Animator> animators = new ArrayList<>(Arrays.asList(plain, delayed));
        AnimatorSet set = new AnimatorSet();
        // playTogetherWithDuration puts a new animator lasting that 400 ms at the front of the
        // list, shifting the others back, and plays all three together in the set.
        ViewHelper.playTogetherWithDuration(set, animators);
        assertEquals(3, animators.size());
        assertEquals(400, animators.get(0).getDuration());
        assertSame(plain, animators.get(1));
        assertEquals(3, set.getChildAnimations().size());
        assertTrue(set.getChildAnimations().contains(animators.get(0)));
    }

    @Test
    public void custListViewMeasuresAllItsRows() {
        Activity activity = themed();
        View item = LayoutInflater.from(activity).inflate(R.layout.setting_list_item, null);
        // The list comes from the inflated setting row, so it carries that layout's padding and
        // divider.
        CustListView list = item.findViewById(R.id.list_item);
        int rows = 12;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(rows, "row"));
        list.setAdapter(adapter);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);

        // One row measured alone at the list's width with no height limit gives the height every
        // identical row should take.
        View row = adapter.getView(0, null, list);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rowHeight = row.getMeasuredHeight();
        assertTrue(rowHeight > 0);

        // Though offered at most 100 px, the list measures to all 12 rows, 11 dividers and its
        // padding, ignoring the AT_MOST limit.
        list.measure(width, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        int content = rows * rowHeight + (rows - 1) * list.getDividerHeight()
                + list.getListPaddingTop() + list.getListPaddingBottom();
        assertTrue(content > 100);
        assertEquals(content, list.getMeasuredHeight());
    }

    @Test
    public void baseActivityMovesLifecycleOnSaveAndDispatchesKeys() {
        // privacy_agreed is stored before StartActivity is built, because setup creates and
        // resumes the activity at once.
        Host.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        assertEquals(Lifecycle.State.RESUMED, start.getLifecycle().getCurrentState());
        // Saving instance state moves the lifecycle from RESUMED down to CREATED.
        controller.saveInstanceState(new Bundle());
        assertEquals(Lifecycle.State.CREATED, start.getLifecycle().getCurrentState());

        EditText field = new EditText(start);
        field.setFocusableInTouchMode(true);
        ((ViewGroup) start.findViewById(android.R.id.content)).addView(field);
        List<Integer> keys = new ArrayList<>();
        // The listener returns the result of List.add, which is true, so ENTER counts as handled
        // and dispatchKeyEvent returns true.
        field.setOnKeyListener((view, code, event) -> keys.add(code));
        assertTrue(field.requestFocus());
        Host.idle();
        assertTrue(start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_ENTER), keys);
    }
}
