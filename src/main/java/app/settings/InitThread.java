/*
 * Reads a ParamViewHolder's output settings from the active reader on its own thread. It stores
 * both the raw values and the strings the holder's list shows.
 */
package app.settings;

import app.core.AbstractComm;
import app.core.BluetoothReader;
import app.core.ReaderF201;
import app.core.ReaderF231;
import app.error.ProtocolException;
import app.protocol.CodeTableCodec;
import app.protocol.ResponseTypeCodec;

public class InitThread extends Thread{
    public final ParamViewHolder holder;

    public InitThread(ParamViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            // The exchanges run in this order. A ProtocolException from any of them skips the
            // rest, so fields set earlier keep their new values while displayValues stays as it
            // was.
            holder.outputFlag=(Byte)BluetoothReader.activeReader.exchange(new CodeTableCodec(0),null);
            holder.lowValue=(Float)BluetoothReader.activeReader.exchange(new CodeTableCodec(1),null);
            holder.highValue=(Float)BluetoothReader.activeReader.exchange(new ResponseTypeCodec(0),null);
            holder.limitValue=(Float)BluetoothReader.activeReader.exchange(new ResponseTypeCodec(6),null);

            // Converts the stored device flag to its channelNames index, so an unmapped flag shows
            // entry 0.
            int listIndex = ParamViewHolder.toListIndex(holder,holder.outputFlag);
            holder.displayValues.put((byte)0,holder.channelNames.get(listIndex));
            // Keys 0 to 3 follow the list rows. A low of 4.0 and a high of 20.0 give "4.0-20.0"
            // for key 1.
            holder.displayValues.put((byte)1,String.valueOf(holder.lowValue)+"-"+String.valueOf(holder.highValue));
            holder.displayValues.put((byte)2,String.valueOf(holder.limitValue));

            // Only F201 and F231-family readers have a consumption unit row, so only they read
            // unitIndex and fill key 3 from consumptionNames.
            if (AbstractComm.modelName.contains("F201")){
                holder.unitIndex=(Byte) ((ReaderF201) BluetoothReader.activeReader).exchange(new ResponseTypeCodec(1),null);
                holder.displayValues.put((byte)3,holder.consumptionNames.get(holder.unitIndex));

            }else if(AbstractComm.isF231Family(holder.deviceType)){
                holder.unitIndex=(Byte) ((ReaderF231) BluetoothReader.activeReader).exchange(new ResponseTypeCodec(1),null);
                holder.displayValues.put((byte)3,holder.consumptionNames.get(holder.unitIndex));

            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }
}
