/*
 * Handles custom UDP messages from the MobileIMSDK event hook: the first len bytes are decoded as
 * UTF-8, logged, parsed into an IP command and forwarded. Null data is ignored.
 */
package com.elmeno.ncomgateway.core.sdk.udp

import com.elmeno.ble.util.NLogUtil
import com.elmeno.ncomgateway.core.newland.helper.NlsIpCommandHelper
import net.x52im.mobileimsdk.android.event.CustomMessageEvent
import java.nio.charset.Charset

class UdpCustomEventImpl : CustomMessageEvent {
    override fun onReceiveMessage(data: ByteArray?, len: Int) {
        data?.let {
            val charset: Charset = Charset.forName("utf-8")
            val msg = String(data, 0, len, charset)
            NLogUtil.i("UdpCustomEventImpl onReceiveMessage msg: $msg")
            val ipCommand = NlsIpCommandHelper.parse(msg);
            NlsIpCommandHelper.sendIpCommand(ipCommand);
        }
    }
}
