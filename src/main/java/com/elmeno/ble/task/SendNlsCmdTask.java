/*
 * Sends one NLS command over the connection and waits for the device's reply to it. doAction sends
 * the command, and a failed send ends the wait carrying its failure code. onMessage reads
 * notification payloads both as text and as hex. A reply with the expected hex header that
 * contains the command text ends the wait when its suffix marks an outcome. Otherwise that header
 * packet starts a buffer, and later packets without the header extend it until the success suffix
 * arrives, at which point the parsed value becomes the NlsResult.
 */
package com.elmeno.ble.task;

import com.elmeno.ble.NlsResult;
import com.elmeno.ble.connect.ConnectionImpl;
import com.elmeno.ble.entity.BleMessage;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.protocol.NlsCmdProtocolHelper;

import java.util.List;

public class SendNlsCmdTask extends BaseTask {

    private String cmd;
    private String correctCmd;
    private final StringBuilder hexStrBuilder;
    private final Object object;
    private volatile boolean waitPacketEnd;
    private NlsResult<String> nlsResult;
    private List<String> cmdList;

    public SendNlsCmdTask(SendNlsCmdBuilder builder) {
        super(builder.timeoutMillis, builder.retryTotalCount, builder.connection);
        this.cmd = builder.cmd;
        // A trailing "*" is dropped only for matching replies: "ABC*" is still sent whole, but
        // replies are matched against "ABC".
        if (cmd.endsWith("*")) {
            correctCmd = cmd.substring(0, cmd.length() - "*".length());
        } else {
            correctCmd = cmd;
        }

        this.hexStrBuilder = new StringBuilder();
        this.object = new Object();
    }

    @Override
    public void doAction() {
        // The flag is cleared before each attempt so a partial multi-packet reply from an earlier
        // attempt is not continued.
        waitPacketEnd = false;

        ((ConnectionImpl) getConnection()).sendNlsCmdInner(cmd, new WriteCharacteristicCallback() {
            @Override
            public void onRequestFailed(Request request, int failType, Object extra) {
                NLogUtil.e("SendNlsCmdTask onRequestFailed. cmd: " + getCmd() + ", failType: " + failType);
                // The failure code is stored so getNlsResult reports it whether or not the wait
                // counts as ready.
                nlsResult = new NlsResult<>(failType);
                boolean ready = failType == -4006;// 仅失败码 -4006 时标记为就绪
                resultReady(ready);
            }

            @Override
            public void onCharacteristicWrite(Request request, byte[] result) {
                //nothing to do
            }
        });
    }

    @Override
    public void onMessage(BleMessage msg) {
        super.onMessage(msg);
        // Only characteristic-changed messages with a non-empty payload are examined.
        if (msg.getType() != BleMessage.TYPE_CHARACTERISTIC_CHANGED) {
            return;
        }

        byte[] rcvdBytes = msg.getPayload();
        if (rcvdBytes == null || rcvdBytes.length <= 0) {
            return;
        }

        String rcvdPacketStr = new String(rcvdBytes);
        String rcvdPacketHexStr = NConvertUtil.bytes2HexString(rcvdBytes);
        // A reply counts as addressed to this command only if it starts with this header and its
        // text contains the command without the trailing "*".
        if (rcvdPacketHexStr.startsWith("020130303030") && rcvdPacketStr.contains(getCorrectCmd())) {
            // All three suffixes call resultReady() as success, so the wait ends without a retry
            // even for codes -1 and -5010. Callers have to read getNlsResult to tell the outcomes
            // apart.
            if (rcvdPacketHexStr.endsWith("063B03")) {
                String p = NlsCmdProtocolHelper.parseCmdItemValueFromHexPacket(rcvdPacketHexStr);
                nlsResult = new NlsResult<>(p);
                resultReady();
            } else if (rcvdPacketHexStr.endsWith("153B03")) {
                nlsResult = new NlsResult<>(-1);
                resultReady();
            } else if (rcvdPacketHexStr.endsWith("053B03")) {
                nlsResult = new NlsResult<>(-5010);
                resultReady();
            } else {//多包的情况下
                // This is the first packet of a multi-packet reply, so the buffer is reset to hold
                // only this packet.
                synchronized (object) {
                    waitPacketEnd = true;
                    hexStrBuilder.delete(0, hexStrBuilder.length());
                    hexStrBuilder.append(rcvdPacketHexStr);
                }
            }
        } else if (waitPacketEnd && !rcvdPacketHexStr.startsWith("020130303030")) {
            if (rcvdPacketHexStr.endsWith("063B03")) {
                // Clearing the flag first makes any packets after the final one be ignored.
                waitPacketEnd = false;
                hexStrBuilder.append(rcvdPacketHexStr);
                String p = NlsCmdProtocolHelper.parseCmdItemValueFromHexPacket(hexStrBuilder.toString());
                nlsResult = new NlsResult<>(p);
                resultReady();
            } else {
                hexStrBuilder.append(rcvdPacketHexStr);
            }
        }
    }

    public String getCmd() {
        return cmd;
    }

    public String getCorrectCmd() {
        return correctCmd;
    }

    public NlsResult<String> getNlsResult() {
        // If no reply or failure was recorded, code -1 is returned, the same value as a 153B03
        // reply.
        return nlsResult == null ? new NlsResult<>(-1) : nlsResult;
    }
}
