/*
 * Drives each settings row of MainActivity under Robolectric against two MeterStandIn meters. Each
 * test opens a meter, expands a row, and waits for that row's loader thread to finish. It then
 * checks the shown text, clicks list items to open AlertDialogs, and types or picks a value and
 * presses a button. Finally it reads back the meter's register bytes as little-endian values. Host
 * runs the main looper and polls until background threads end, so every check comes after a settle
 * or idle step. Host.freshProcess runs before and after each test so that no state carries over
 * between tests.
 */
package app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fix.FixService.R;
import com.melvoria.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import app.data.GasData;
import app.dialog.PasswordDialog;
import app.dialog.LoopExitHandler;
import app.util.UnitConverter;
import host.Host;
import meter.MeterStandIn;

/**
 * The settings list against the stand-in meter: each row shows what it read and its dialog's
 * change reaches the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {
    /**
     * The two meters differ only in their constructor arguments. Later tests show that the one
     * built with 231 has different rows and a disabled pipe diameter row.
     */
    private final MeterStandIn f201 = new MeterStandIn("00:11:22:33:44:01", "FixMeter-0001", 201);
    private final MeterStandIn f231 = new MeterStandIn("00:11:22:33:44:31", "FixMeter-0031", 231);

    @Before
    public void setUp() {
        // Resets the process state so that each test starts from a fresh app.
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        // Resets again after the test, so its threads and state do not reach the next one.
        Host.freshProcess();
    }

    // ---- helpers ----

    private static AlertDialog latest() {
        // Every dialog these tests open is an AlertDialog, so the latest shown dialog is cast to
        // one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        // After the click, the main looper is idled so that handlers and posted results run before
        // the next check.
        dialog.getButton(which).performClick();
        Host.idle();
    }

    /** Types into the open value dialog and presses Set. */
    private static void enter(String text) {
        // The value dialogs share the et_value field.
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.et_value)).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Types the reference into the open offset dialog and presses Set. */
    private static void reference(String text) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.ref_value)).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an entry of the open choice dialog and presses Set. */
    private static void choose(int index) {
        AlertDialog dialog = latest();
        // A position on the choice list is selected first, so Set sends that entry.
        dialog.getListView().performItemClick(null, index, index);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The value text the expandable list shows for a row (0-based, below the header). */
    private static String shown(ListView list, int row) {
        // The list carries a header view, so its adapter is a HeaderViewListAdapter. The row view
        // is built from the wrapped adapter with a 0-based row, whereas performItemClick positions
        // count the header, so position 1 is row 0.
        View view = ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .getView(row, null, list);
        return ((TextView) view.findViewById(R.id.value_textview)).getText().toString();
    }

    /** Waits until no thread of this kind (a row's loader) is running, and runs what it posted. */
    private static void settle(Class<?> loader) {
        // Polls all live threads until none is an instance of the loader class, then idles so that
        // the values the loader posted reach the views.
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(loader::isInstance));
        Host.idle();
    }

    /** Expands a row by its header, which starts a fresh load, and waits for that load. */
    private static void expand(View headerView, Class<?> loader) {
        // Only the header's linear_layout carries the click handler that expands the row and
        // starts the loader.
        headerView.findViewById(R.id.linear_layout).performClick();
        settle(loader);
    }

    private static ByteBuffer reg(MeterStandIn meter, int group, int command) {
        // Register bytes are read as little-endian, matching the frames the codecs write.
        return ByteBuffer.wrap(meter.register(group, command)).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static float floatAt(MeterStandIn meter, int group, int command) {
        // Reads the first four bytes of the register as a float.
        return reg(meter, group, command).getFloat();
    }

    private static String text(int id) {
        return Host.app().getString(id);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock so that delayed messages and toasts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the settings row, expanded as onClick expands it after the right password. */
    private static SettingsHolder meterSettings(MainActivity main) {
        // Row 1 is the password-protected row. The steps its onClick takes after a correct
        // password are repeated here in the same order: start the loader, size the adapter, share
        // the values list, then wait for the load.
        SettingsHolder holder = Host.settingsRow(main, 1);
        new LoadValuesThread(holder).start();
        holder.adapter.setCount(holder.items.size());
        holder.adapter.values = holder.values;
        settle(LoadValuesThread.class);
        return holder;
    }

    // ---- a) 4-20 mA output ----

    @Test
    public void outputRowShowsAndWritesModeRangeLimitAndConsumptionUnit() {
        MainActivity main = Host.openMeter(f201, false);
        ParamViewHolder holder = Host.settingsRow(main, 0);
        expand(holder.headerView, InitThread.class);
        // Row 0 shows the channel name for the output mode that was read.
        assertEquals(holder.channelNames.get(0), shown(holder.listView, 0));
        assertEquals("0.0-100.0", shown(holder.listView, 1));
        assertEquals("100.0", shown(holder.listView, 2));
        assertEquals(text(R.string.ActConsumption), shown(holder.listView, 3));

        // Position 1 opens row 0. Choosing entry 2 sends flag 3, because list index 2 corresponds
        // to flag 3.
        holder.listView.performItemClick(null, 1, 1);
        choose(2);
        assertArrayEquals(new byte[]{3}, f201.register(7, 12));
        assertEquals(holder.channelNames.get(2), shown(holder.listView, 0));

        holder.listView.performItemClick(null, 2, 2);
        AlertDialog range = latest();
        ((EditText) range.findViewById(R.id.et_value1)).setText("4");
        ((EditText) range.findViewById(R.id.et_value2)).setText("20");
        // The range is written as two floats to separate registers, 14 for the minimum and 15 for
        // the maximum.
        press(range, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4f, floatAt(f201, 7, 14), 0);
        assertEquals(20f, floatAt(f201, 7, 15), 0);
        assertEquals("4.0-20.0", shown(holder.listView, 1));

        holder.listView.performItemClick(null, 3, 3);
        enter("250");
        // The limit goes to register 3, 72 as a float and is shown with one decimal.
        assertEquals(250f, floatAt(f201, 3, 72), 0);
        assertEquals("250.0", shown(holder.listView, 2));

        holder.listView.performItemClick(null, 4, 4);
        // Entry 1 sends 1 to register 7, 20, and the row then shows the second consumption text.
        choose(1);
        assertArrayEquals(new byte[]{1}, f201.register(7, 20));
        assertEquals(text(R.string.NorConsumption), shown(holder.listView, 3));
    }

    @Test
    public void outputRangeWithMinNotBelowMaxIsRefused() {
        MainActivity main = Host.openMeter(f201, false);
        ParamViewHolder holder = Host.settingsRow(main, 0);
        expand(holder.headerView, InitThread.class);
        holder.listView.performItemClick(null, 2, 2);
        AlertDialog range = latest();
        ((EditText) range.findViewById(R.id.et_value1)).setText("30");
        ((EditText) range.findViewById(R.id.et_value2)).setText("30");
        // A minimum equal to the maximum is refused. Idling 500 ms lets the toast appear, and both
        // registers keep their read values of 0 and 100.
        press(range, DialogInterface.BUTTON_POSITIVE);
        idleFor(500);
        assertEquals(text(R.string.errorparam), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, floatAt(f201, 7, 14), 0);
        assertEquals(100f, floatAt(f201, 7, 15), 0);
        assertEquals("0.0-100.0", shown(holder.listView, 1));

        holder.listView.performItemClick(null, 2, 2);
        range = latest();
        ((EditText) range.findViewById(R.id.et_value1)).setText("");
        // An empty minimum fails the number parse before any range check, so nothing is written.
        press(range, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.errornumber), ShadowToast.getTextOfLatestToast());
        assertEquals(100f, floatAt(f201, 7, 15), 0);
    }

    @Test
    public void outputFlagMapsToListIndex() {
        // Flags 0, 1, 3, 4, 5, 6 and 11 map to list indexes 0 to 6. Flags outside that set, such
        // as 2 and 7, fall back to index 0.
        int[] flags = {0, 1, 3, 4, 5, 6, 11, 2, 7};
        int[] indexes = {0, 1, 2, 3, 4, 5, 6, 0, 0};
        for (int i = 0; i < flags.length; i++) {
            assertEquals("flag " + flags[i], indexes[i], ParamViewHolder.toListIndex(null, flags[i]));
        }
    }

    // ---- b) meter settings ----

    @Test
    public void passwordDialogOpensOnlyForTheCode() {
        // A plain activity is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Message> got = new ArrayList<>();
        PasswordDialog dialog = new PasswordDialog(activity);
        // The handler records every message the dialog sends.
        dialog.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg);
            }
        };
        dialog.show();
        // A wrong code keeps the dialog open, clears the field, shows the error as a hint, and
        // sends no message.
        dialog.promptEdit.setText("4321");
        dialog.findViewById(R.id.okBtn).performClick();
        Host.idle();
        assertTrue(dialog.isShowing());
        assertEquals("", dialog.promptEdit.getText().toString());
        assertEquals(text(R.string.passworderror), dialog.promptEdit.getHint().toString());
        assertTrue(got.isEmpty());

        // The accepted code closes the dialog, sets result to 1 and sends exactly one message.
        dialog.promptEdit.setText("1234");
        dialog.findViewById(R.id.okBtn).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, dialog.result);
        assertEquals(1, got.size());

        // Cancel also sends a message, with result 0, so the receiver reads the outcome from
        // result rather than from whether a message arrived.
        dialog.show();
        dialog.findViewById(R.id.cancelBtn).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, dialog.result);
        assertEquals(2, got.size());

        // the app leaves its nested loop by this handler's exception
        assertThrows(RuntimeException.class, () -> new LoopExitHandler(dialog).handleMessage(Message.obtain()));
    }

    @Test
    public void meterSettingsOnF201ShowAndWriteEachRow() {
        MainActivity main = Host.openMeter(f201, false);
        SettingsHolder holder = meterSettings(main);
        // Rows 2 and 4 are only checked after they are written.
        assertEquals("1.0", shown(holder.listView, 0));
        assertEquals("5", shown(holder.listView, 1));
        assertEquals("0.1", shown(holder.listView, 3));
        assertEquals(text(R.string.Off), shown(holder.listView, 5));

        holder.listView.performItemClick(null, 1, 1);
        // 1.5 goes to register 9, 10 as a float.
        enter("1.5");
        assertEquals(1.5f, floatAt(f201, 9, 10), 0);
        assertEquals("1.5", shown(holder.listView, 0));
        holder.listView.performItemClick(null, 1, 1);
        // Zero is refused, so the register keeps 1.5.
        enter("0");
        assertEquals(1.5f, floatAt(f201, 9, 10), 0);

        holder.listView.performItemClick(null, 2, 2);
        enter("200");
        // 200 is masked with 0xFF, because the same byte read as signed would be -56.
        assertEquals(200, f201.register(3, 86)[0] & 0xFF);
        assertEquals("200", shown(holder.listView, 1));

        holder.listView.performItemClick(null, 3, 3);
        enter("1234.5");
        // This value is kept in the meter's values array at index 2, not in a register.
        assertEquals(1234.5, f201.values[2], 0);
        assertEquals("1234.5", shown(holder.listView, 2));

        holder.listView.performItemClick(null, 4, 4);
        enter("0.25");
        assertEquals(0.25f, floatAt(f201, 3, 76), 0);
        assertEquals("0.25", shown(holder.listView, 3));

        holder.listView.performItemClick(null, 5, 5);
        enter("777");
        // 777 lands in values index 7 and is shown with one decimal.
        assertEquals(777, f201.values[7], 0);
        assertEquals("777.0", shown(holder.listView, 4));

        // constant temperature needs the condenser on
        holder.listView.performItemClick(null, 7, 7);
        // Until the condenser is on, position 7 only shows a toast and opens no dialog.
        assertEquals(text(R.string.TurnOnConden), ShadowToast.getTextOfLatestToast());
        holder.listView.performItemClick(null, 6, 6);
        // Entry 1 turns the condenser on, writing 1 to register 3, 88.
        choose(1);
        assertArrayEquals(new byte[]{1}, f201.register(3, 88));
        assertEquals(text(R.string.On), shown(holder.listView, 5));

        holder.listView.performItemClick(null, 7, 7);
        // With the box checked, 45 writes the on flag to 3, 93 and the temperature to 3, 95.
        AlertDialog constTemp = latest();
        ((CheckBox) constTemp.findViewById(R.id.checkbox)).setChecked(true);
        enter("45");
        assertArrayEquals(new byte[]{1}, f201.register(3, 93));
        assertEquals(45f, floatAt(f201, 3, 95), 0);

        holder.listView.performItemClick(null, 8, 8);
        // Confirming the dialog at position 8 sets values index 7's neighbour, values index 4, to
        // 0.
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, f201.values[4], 0);
    }

    @Test
    public void constTemperatureTextThatIsNoNumberSendsNothingOnButStillSwitchesOff() {
        MainActivity main = Host.openMeter(f201, false);
        SettingsHolder holder = meterSettings(main);
        holder.listView.performItemClick(null, 6, 6);
        choose(1);
        holder.listView.performItemClick(null, 7, 7);
        ((CheckBox) latest().findViewById(R.id.checkbox)).setChecked(true);
        // Checked but empty text fails the parse, so the on flag is never sent and stays 0.
        enter("");
        assertEquals(text(R.string.errornumber), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{0}, f201.register(3, 93));

        holder.listView.performItemClick(null, 7, 7);
        ((CheckBox) latest().findViewById(R.id.checkbox)).setChecked(true);
        enter("45");
        // A valid value turns the mode on first, so the next step can show it being turned off.
        assertArrayEquals(new byte[]{1}, f201.register(3, 93));
        holder.listView.performItemClick(null, 7, 7);
        ((CheckBox) latest().findViewById(R.id.checkbox)).setChecked(false);
        // Unchecked with empty text still writes 0, because turning the mode off does not parse
        // the number.
        enter("");
        assertArrayEquals(new byte[]{0}, f201.register(3, 93));
    }

    @Test
    public void meterSettingsOnF231ShowAndWriteItsOwnRows() {
        MainActivity main = Host.openMeter(f231, false);
        SettingsHolder holder = meterSettings(main);
        // Rows 5 and 6 show the same pressure to three decimals, row 7 shows a temperature to two
        // decimals, and row 8 shows 2.
        assertEquals("101.300 kPa", shown(holder.listView, 5));
        assertEquals("101.300 kPa", shown(holder.listView, 6));
        assertEquals("21.50 °C", shown(holder.listView, 7));
        assertEquals("2", shown(holder.listView, 8));

        // pressure offset: setting 101.3 moves by actual 101.3 - reference 100.0
        holder.listView.performItemClick(null, 7, 7);
        // The reference 100.0 is 1.3 below the current 101.3, so register 9, 12 becomes 101.3 +
        // 1.3 = 102.6.
        reference("100.0");
        assertEquals(102.6f, floatAt(f231, 9, 12), 1e-3);

        holder.listView.performItemClick(null, 6, 6);
        // A direct entry replaces register 9, 12. The shown reading updates only after 3000 ms of
        // looper time.
        enter("105");
        assertEquals(105f, floatAt(f231, 9, 12), 0);
        idleFor(3000);
        assertEquals("105.000 kPa", shown(holder.listView, 5));

        holder.listView.performItemClick(null, 8, 8);
        // The reference 23.0 against the current 21.5 stores an offset of 1.5.
        reference("23.0");
        assertEquals(1.5f, f231.temperatureOffset, 1e-4);
        holder.listView.performItemClick(null, 8, 8);
        // The neutral button resets the offset to 0.
        press(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0f, f231.temperatureOffset, 0);

        holder.listView.performItemClick(null, 9, 9);
        // 4 is sent as a single byte to register 3, 114.
        enter("4");
        assertArrayEquals(new byte[]{4}, f231.register(3, 114));
        assertEquals("4", shown(holder.listView, 8));
    }

    @Test
    public void offsetDialogReadsItsOwnTextBackInACommaLocaleAndRefusesNoNumber() {
        MainActivity main = Host.openMeter(f231, false);
        SettingsHolder holder = meterSettings(main);
        // The default locale is saved first and restored in finally, so later tests keep their own
        // number format.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            holder.listView.performItemClick(null, 8, 8);
            // With a comma locale the result is still 1.5, so the dialog parses back the text it
            // formatted itself.
            reference("23.0");
            assertEquals(1.5f, f231.temperatureOffset, 1e-4);

            holder.listView.performItemClick(null, 8, 8);
            // A lone minus sign is refused, and the previous offset stays in place.
            reference("-");
            assertEquals(text(R.string.errornumber), ShadowToast.getTextOfLatestToast());
            assertEquals(1.5f, f231.temperatureOffset, 1e-4);
        } finally {
            Locale.setDefault(locale);
        }
    }

    // ---- c) gas ----

    @Test
    public void gasRowShowsTheMetersGasAndWritesTheChoice() {
        // The register is set before the meter is opened, so the first load reads gas index 3
        // followed by its float.
        f201.set(3, 14, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 3).putFloat(0.002016f).array());
        MainActivity main = Host.openMeter(f201, false);
        GasViewHolder holder = Host.settingsRow(main, 2);
        // The gas row loads on its own, so the test waits until it shows the name for index 3.
        Host.waitFor(() -> text(R.string.Hydrogen).equals(holder.valueView.getText().toString()));

        holder.layout.performClick();
        // Entry 5 sends index 5 and then GasData.masses[5] divided by 1000, as a float.
        choose(5);
        ByteBuffer gas = reg(f201, 3, 14);
        assertEquals(5, gas.get());
        assertEquals((float) (GasData.masses[5] / 1000), gas.getFloat(), 0);
        assertEquals(text(R.string.CarbonDioxide), holder.valueView.getText().toString());
    }

    @Test
    public void gasRowSendsSteamAsCode16OnF231() {
        MainActivity main = Host.openMeter(f231, false);
        GasViewHolder holder = Host.settingsRow(main, 2);
        settle(GasViewHolder.GasTask.class);
        holder.layout.performClick();
        // On this meter, list entry 14 is sent as code 16, and its mass is taken from index 16.
        choose(14);
        ByteBuffer gas = reg(f231, 3, 14);
        assertEquals(16, gas.get());
        assertEquals((float) (GasData.masses[16] / 1000), gas.getFloat(), 0);
        assertEquals(text(R.string.Steam), holder.valueView.getText().toString());
    }

    // ---- d) pipe diameter ----

    @Test
    public void pipeDiameterRowShowsAndWritesTheDiameter() {
        MainActivity main = Host.openMeter(f201, false);
        PipeDiameterViewHolder holder = Host.settingsRow(main, 3);
        // Waits for the loaded diameter to appear.
        Host.waitFor(() -> "50.0".equals(holder.valueView.getText().toString()));
        holder.itemView.findViewById(R.id.linear_layout).performClick();
        // Empty text is refused and the shown value stays as it was.
        enter("");
        assertEquals(text(R.string.errornumber), ShadowToast.getTextOfLatestToast());
        assertEquals("50.0", holder.valueView.getText().toString());
        holder.itemView.findViewById(R.id.linear_layout).performClick();
        // The text updates at once, but the register is written on a background thread, so the
        // check polls.
        enter("80.5");
        assertEquals("80.5", holder.valueView.getText().toString());
        Host.waitFor(() -> floatAt(f201, 3, 47) == 80.5f);
    }

    @Test
    public void pipeDiameterFailuresAreToldAndTheirThreadsEnd() {
        // Setting the register to null makes the meter fail requests for it.
        f201.set(3, 47, null);
        MainActivity main = Host.openMeter(f201, false);
        PipeDiameterViewHolder holder = Host.settingsRow(main, 3);
        // Matches threads whose class name starts with the holder's class name, that is, classes
        // nested inside the holder.
        Predicate<Thread> rowThread = t -> t.getClass().getName().startsWith(PipeDiameterViewHolder.class.getName());
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(rowThread));
        Host.idle();
        // The failure toast starts with the CommunicationFailed text and may have more text after
        // it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.CommunicationFailed)));

        ShadowToast.reset();
        holder.itemView.findViewById(R.id.linear_layout).performClick();
        enter("80.5");
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(rowThread));
        Host.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.CommunicationFailed)));
        // After the failed write the row shows 0.0.
        assertEquals("0.0", holder.valueView.getText().toString());
    }

    @Test
    public void pipeDiameterRowIsDisabledOnF231() {
        MainActivity main = Host.openMeter(f231, false);
        PipeDiameterViewHolder holder = Host.settingsRow(main, 3);
        // On this meter the row is disabled and has no click listener at all.
        assertFalse(holder.valueView.isEnabled());
        assertFalse(holder.itemView.findViewById(R.id.linear_layout).hasOnClickListeners());
    }

    // ---- e) data logger ----

    private static app.dialog.LoggerDialog openLogger(LoggerViewHolder holder) {
        // Clicking starts the load. Once the loading dialog closes, the settings dialog holds the
        // values read from the meter.
        holder.itemView.findViewById(R.id.linear_layout).performClick();
        Host.waitFor(() -> !holder.loadingDialog.isShowing());
        return holder.settingsDialog;
    }

    @Test
    public void loggerRowLoadsStartsAndStopsTheLogger() throws Exception {
        MainActivity main = Host.openMeter(f201, false);
        LoggerViewHolder holder = Host.settingsRow(main, 4);
        app.dialog.LoggerDialog dialog = openLogger(holder);
        // These are the values read from the meter: description, sample rate, and which channel
        // boxes are checked.
        assertEquals("Logger", dialog.descText.getText().toString());
        assertEquals("10", dialog.sampleRateText.getText().toString());
        assertTrue(((CheckBox) dialog.channelContainer.getChildAt(3)).isChecked());
        assertFalse(((CheckBox) dialog.channelContainer.getChildAt(4)).isChecked());

        dialog.descText.setText("Plant A");
        dialog.sampleRateText.setText("20");
        ((CheckBox) dialog.channelContainer.getChildAt(4)).setChecked(true);
        dialog.startSwitch.setChecked(true);
        dialog.startTimeEdit.setText("2024-05-01 08:00:00");
        dialog.stopTimeEdit.setText("2024-05-02 08:00:00");
        // Set writes every field; polling register 11, 2 for 1 waits until logging has started.
        press(dialog.dialog, DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> f201.register(11, 2)[0] == 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The expected times are parsed in the default time zone as epoch seconds, then 8 * 3600
        // is added.
        int start = (int) (format.parse("2024-05-01 08:00:00").getTime() / 1000 + 8 * 3600);
        int stop = (int) (format.parse("2024-05-02 08:00:00").getTime() / 1000 + 8 * 3600);
        // The description register is trimmed of padding before it is compared.
        assertEquals("Plant A", new String(f201.register(11, 4)).trim());
        assertEquals(20, f201.register(11, 6)[0]);
        // The channel mask is read as a little-endian short.
        assertEquals(0x1F, reg(f201, 11, 8).getShort());
        // Register 11, 10 holds byte 1 followed by the start time, and register 11, 12 holds byte
        // 2 followed by the stop time.
        ByteBuffer startFlag = reg(f201, 11, 10);
        assertEquals(1, startFlag.get());
        assertEquals(start, startFlag.getInt());
        ByteBuffer stopFlag = reg(f201, 11, 12);
        assertEquals(2, stopFlag.get());
        assertEquals(stop, stopFlag.getInt());
        // dialog is reassigned later, so the lambda captures this effectively final copy.
        app.dialog.LoggerDialog started = dialog;
        Host.waitFor(() -> text(R.string.StartRecording).equals(ShadowToast.getTextOfLatestToast())
                && !started.dialog.isShowing());

        // while recording, Start only says so
        dialog = openLogger(holder);
        // While recording, the dialog opens in mode 1 with Start disabled. Pressing it only shows
        // a toast, and the flag stays 1.
        assertEquals(1, dialog.mode);
        assertFalse(dialog.positiveButton.isEnabled());
        press(dialog.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.IntheDataRecord), ShadowToast.getTextOfLatestToast());
        assertEquals(1, f201.register(11, 2)[0]);

        dialog = openLogger(holder);
        // The negative button stops logging, and the flag returns to 0.
        press(dialog.dialog, DialogInterface.BUTTON_NEGATIVE);
        Host.waitFor(() -> f201.register(11, 2)[0] == 0);
    }

    @Test
    public void loggerStartWithTextThatDoesNotParseSendsNothing() {
        MainActivity main = Host.openMeter(f201, false);
        LoggerViewHolder holder = Host.settingsRow(main, 4);
        app.dialog.LoggerDialog dialog = openLogger(holder);
        // A start time that does not parse is refused with the time error.
        dialog.startTimeEdit.setText("tomorrow");
        press(dialog.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.errortime), ShadowToast.getTextOfLatestToast());
        dialog = openLogger(holder);
        dialog.sampleRateText.setText("");
        press(dialog.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(text(R.string.errornumber), ShadowToast.getTextOfLatestToast());
        // The processing dialog was never created and register 11, 10 still holds five zero bytes,
        // so nothing was sent.
        assertNull(holder.processingDialog);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, f201.register(11, 10));
    }

    // ---- f) standard conditions ----

    @Test
    public void environmentRowShowsAndWritesStandardConditions() {
        MainActivity main = Host.openMeter(f201, false);
        EnvironmentViewHolder holder = Host.settingsRow(main, 5);
        expand(holder.headerView, EnvironmentLoadThread.class);
        // Temperature is shown with one decimal and pressure with three, neither with a space
        // before the unit.
        assertEquals("20.0°C", shown(holder.listView, 0));
        assertEquals("101.325kPa", shown(holder.listView, 1));

        holder.listView.performItemClick(null, 1, 1);
        enter("15");
        // 15 goes to register 3, 80 and 100 to register 3, 82, both as floats.
        assertEquals(15f, floatAt(f201, 3, 80), 0);
        assertEquals("15.0°C", shown(holder.listView, 0));
        holder.listView.performItemClick(null, 2, 2);
        enter("100");
        assertEquals(100f, floatAt(f201, 3, 82), 0);
        assertEquals("100.0kPa", shown(holder.listView, 1));
    }

    // ---- g) RS-485 ----

    @Test
    public void serialRowShowsAndWritesEachSetting() {
        MainActivity main = Host.openMeter(f201, false);
        SerialSettingsHolder holder = Host.settingsRow(main, 6);
        expand(holder.headerView, SerialLoadThread.class);
        // These are the settings the meter reports before any write.
        assertEquals("9600", shown(holder.listView, 0));
        assertEquals(text(R.string.None), shown(holder.listView, 1));
        assertEquals("1", shown(holder.listView, 2));
        assertEquals("10", shown(holder.listView, 3));
        assertEquals("1", shown(holder.listView, 4));

        holder.listView.performItemClick(null, 1, 1);
        // Entry 9 selects 115200 baud, parity entry 2 shows Even and is stored as 2, and stop bits
        // entry 1 stores 2.
        choose(9);
        holder.listView.performItemClick(null, 2, 2);
        choose(2);
        holder.listView.performItemClick(null, 3, 3);
        choose(1);
        holder.listView.performItemClick(null, 4, 4);
        enter("20");
        holder.listView.performItemClick(null, 5, 5);
        enter("7");
        // All five settings share one register: an int baud rate followed by parity, stop bits,
        // response and address bytes.
        ByteBuffer serial = reg(f201, 2, 4);
        assertEquals(115200, serial.getInt());
        assertArrayEquals(new byte[]{2, 2, 20, 7}, new byte[]{serial.get(), serial.get(), serial.get(), serial.get()});
        assertEquals("115200", shown(holder.listView, 0));
        assertEquals(text(R.string.Even), shown(holder.listView, 1));
        assertEquals("2", shown(holder.listView, 2));
        assertEquals("20", shown(holder.listView, 3));
        assertEquals("7", shown(holder.listView, 4));
    }

    // ---- h) units ----

    @Test
    public void unitRowShowsAndWritesTheFiveUnits() {
        MainActivity main = Host.openMeter(f201, false);
        UnitSettingsHolder holder = Host.settingsRow(main, 7);
        expand(holder.headerView, UnitLoadThread.class);
        // Each row shows its unit text, decoded from the unit code the meter reported.
        assertEquals("Nm³/h", shown(holder.listView, 0));
        assertEquals("Nm/s", shown(holder.listView, 1));
        assertEquals("Nm³", shown(holder.listView, 2));
        assertEquals("°C", shown(holder.listView, 3));
        assertEquals("kPa", shown(holder.listView, 4));

        // Each entry is list position, choice, group, command and expected code. The code's high
        // byte is the unit group and its low byte is the choice plus 1, so choice 1 on row 1 gives
        // 0x0602.
        int[][] writes = {{1, 1, 3, 66, 0x0602}, {2, 2, 3, 68, 0x0703}, {3, 2, 3, 70, 0x0803},
                {4, 1, 3, 2, 0x0102}, {5, 5, 3, 4, 0x0206}};
        for (int[] w : writes) {
            holder.listView.performItemClick(null, w[0], w[0]);
            choose(w[1]);
            // The code is read as a little-endian short, and the row then shows UnitConverter's
            // text for it.
            assertEquals("row " + w[0], w[4], reg(f201, w[2], w[3]).getShort());
            assertEquals(UnitConverter.unitText(w[4]), shown(holder.listView, w[0] - 1));
        }

        // the meter now reports its flow channel in the new unit
        Host.waitFor(() -> {
            // Each poll advances the looper by 1000 ms, so the periodic reading runs until the
            // flow unit changes.
            idleFor(1000);
            return "Nm³/min".equals(Host.online(main).unitView.getText().toString());
        });
    }

    @Test
    public void unitCodesFormatParseAndConvert() {
        // The array index is the unit group, with null where no group is checked.
        String[][] groups = {null, UnitConverter.temperatures, UnitConverter.pressures, null, null, null,
                UnitConverter.flows, UnitConverter.velocities, UnitConverter.consumptions};
        for (int group = 1; group < groups.length; group++) {
            if (groups[group] == null) continue;
            // Index 0 in any group has no text.
            assertEquals("", UnitConverter.unitText(group << 8));
            for (int i = 1; i < groups[group].length; i++) {
                int code = group << 8 | i;
                // For every index from 1 up, turning the code into text and back gives the same
                // code.
                assertEquals(code, UnitConverter.unitCode(UnitConverter.unitText(code)));
            }
        }
        assertEquals(0, UnitConverter.unitCode(""));
        // kPa converts by a factor of ten, so 101.325 becomes 1013.25, while Nm³/h is returned
        // unchanged.
        assertEquals(1013.25, UnitConverter.convert(101.325, UnitConverter.parseUnit("kPa")), 1e-9);
        assertEquals(2.5, UnitConverter.convert(2.5, UnitConverter.parseUnit("Nm³/h")), 0);
    }
}
