/*
 * Turns a text message into bytes for sending: parse encodes the text with the platform default
 * charset and, when the packet-header setting is on, puts a 4-byte big-endian length in front of
 * it.
 */
package com.elmeno.ncomgateway.core.sdk.tcp.entity;

import com.elmeno.ncomgateway.core.data.preference.SettingsPreferenceManager;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class MsgDataBean implements ISendable {
    private String content;

    public MsgDataBean(String content) {
        this.content = content;
    }

    @Override
    public byte[] parse() {
        byte[] value = content.getBytes(Charset.defaultCharset());
        ByteBuffer bb;
        if (SettingsPreferenceManager.INSTANCE.isIpDataFormatUsePacketHeader()) {
            bb =  ByteBuffer.allocate(value.length + 4);
            bb.order(ByteOrder.BIG_ENDIAN);   //设置大端(高字节序),java默认为大端，这里只是说明
            // The prefix counts encoded bytes, not characters. For "hi" the packet is 6 bytes: 0,
            // 0, 0, 2, then the two text bytes.
            bb.putInt(value.length);
        } else {
            bb =  ByteBuffer.allocate(value.length);
            bb.order(ByteOrder.BIG_ENDIAN);   //设置大端(高字节序),java默认为大端，这里只是说明
        }
        bb.put(value);
        return bb.array();
    }
}
