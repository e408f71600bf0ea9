/*
 * Polls the reader for live values on its own Looper thread. run sends message 1, each 1 triggers
 * refresh and queues the next 1 a second later, and message 2 quits the loop, dropping the pending
 * message. Results go into static concurrent maps that any thread can read, and they stay there
 * after the thread ends.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import app.core.CardReader;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.RecordListCodec;
import app.util.UnitConverter;

/**
 * The live readings, keyed by channel: each channel's status (0 = valid), value and unit text,
 * and the meter's mode. The thread refreshes them from the reader once a second until its
 * handler gets message 2.
 */
public class ValueTables extends Thread {
    public static final byte CHANNELS = 18;

    public static ConcurrentHashMap<Byte, Long> errorCodes = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Byte, Double> values = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Byte, String> units = new ConcurrentHashMap<>();
    public static int mode;

    public final CardReader reader;
    /**
     * Null until run creates it, so a caller must wait for a non-null handler before sending
     * message 2.
     */
    public volatile Handler handler;

    public ValueTables(CardReader reader) {
        super("ValueTables");
        this.reader = reader;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    Looper.myLooper().quit();
                    return;
                }
                try {
                    refresh();
                } catch (ProtocolException e) {
                    Log.w("ValueTables", "refresh failed: " + e.getMessage());
                }
                // Any message other than 2 ends here, so each extra message sent from outside
                // starts another one-second chain. A failed refresh is only logged and polling
                // continues.
                sendEmptyMessageDelayed(1, 1000);
            }
        };
        handler.sendEmptyMessage(1);
        Looper.loop();
    }

    public void refresh() throws ProtocolException {
        RecordListCodec.RecordListHeader header = new RecordListCodec.RecordListHeader();
        header.firstChannel = 0;
        header.channelCount = CHANNELS;
        ArrayList<RecordListCodec.RecordItem> records = reader.exchange(new RecordListCodec(), header);
        for (int i = 0; i < records.size(); i++) {
            RecordListCodec.RecordItem record = records.get(i);
            // With firstChannel 0, record i is channel i; a shorter reply leaves the higher
            // channels holding their previous entries.
            Byte key = (byte) (header.firstChannel + i);
            // The value bytes are read as a little-endian double, so each record must carry at
            // least eight of them.
            values.put(key, ByteBuffer.wrap(record.value).order(ByteOrder.LITTLE_ENDIAN).getDouble());
            errorCodes.put(key, record.status);
            units.put(key, UnitConverter.unitText(record.unitCode));
        }
        mode = (Byte) reader.exchange(new CodeTableCodec(6), null);
    }
}
