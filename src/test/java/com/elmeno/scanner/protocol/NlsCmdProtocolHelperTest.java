package com.elmeno.scanner.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elmeno.ble.util.NConvertUtil;
import com.elmeno.scanner.entity.NlsFirmwareVersionInfo;
import com.elmeno.scanner.entity.NlsScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The NLS command protocol: request packets, answer packets, scan data, command builders, the
 * connect code and the device config package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NlsCmdProtocolHelperTest {

    /** An answer frame as the scanner sends it, in hex. */
    private static String answer(String items) {
        return NConvertUtil.realString2HexString("\u0002\u00010000" + items + "\u0003");
    }

    @Test
    public void requestPacketWrapsCommandWithAtFlag() {
        byte[] packet = NlsCmdProtocolHelper.generateBytesCmdReqPacket("QRYPSN");

        assertEquals("7E0130303030" + "40515259 50534E".replace(" ", "") + "3B03", NConvertUtil.bytes2HexString(packet));
        assertArrayEquals(packet, NlsCmdProtocolHelper.generateBytesCmdReqPacket("@QRYPSN"));
        assertEquals("7E0130303030" + NConvertUtil.realString2HexString("#VIBRAT50") + "3B03",
                NConvertUtil.bytes2HexString(NlsCmdProtocolHelper.generateBytesCmdReqPacket("#VIBRAT50")));
        assertArrayEquals(new byte[1], NlsCmdProtocolHelper.generateBytesCmdReqPacket(""));
    }

    @Test
    public void answerPacketsGiveTheirValues() {
        assertEquals("SN2026", NlsCmdProtocolHelper.parseProductSerialNumber(answer("@QRYPSNSN2026\u0006;")));
        assertEquals("SN2026", NlsCmdProtocolHelper.parseCmdItemValueFromHexPacket(answer("@QRYPSN:SN2026\u0006;")));
        // not a known query: the whole answer text
        assertEquals("@PACKAG2", NlsCmdProtocolHelper.parseCmdItemValueFromHexPacket(answer("@PACKAG2\u0006;")));

        NlsFirmwareVersionInfo info = NlsCmdProtocolHelper.generateFirmwareVersionInfo(
                answer("@QRYPDN:NLS-BS80\u0006;QRYFWV: V1.0.8\u0006;QRYBFW:BT_V2.1.3\u0006;"));
        assertEquals("NLS-BS80", info.getProductName());
        assertEquals("V1.0.8", info.getCpuFirmwareVersion());
        assertEquals("BT_V2.1.3", info.getBtFirmwareVersion());
    }

    @Test
    public void scanDataStartsWithSymbologyId() {
        NlsScanResult qr = NlsCmdProtocolHelper.parseToNlsScanResult("!HELLO");
        assertEquals("HELLO", qr.getBarcode());
        assertEquals(33, qr.getBarcodeType());
        assertEquals("QR Code", qr.getBarcodeTypeName());

        NlsScanResult single = NlsCmdProtocolHelper.parseToNlsScanResult("7");
        assertEquals("7", single.getBarcode());
        assertEquals("", single.getBarcodeTypeName());
        assertEquals("Undefined", NlsCmdProtocolHelper.parseToNlsScanResult("\u0001X").getBarcodeTypeName());
    }

    @Test
    public void beepAndVibrateCommandsAreClampedToTheirRanges() {
        assertEquals("@BEEPON1F10000T5V", NlsCmdProtocolHelper.generateBeepCmd(0, 20000, 5));
        assertEquals("@BEEPON20000F1T20V", NlsCmdProtocolHelper.generateBeepCmd(30000, 0, 99));
        assertEquals("@VIBRAT50", NlsCmdProtocolHelper.generateVibrateCmd(10));
        assertEquals("@VIBRAT3000", NlsCmdProtocolHelper.generateVibrateCmd(5000));
        assertEquals("@BEEPON2700F200T20V;VIBRAT300", NlsCmdProtocolHelper.generateBeepAndVibrateCmd(2700, 200, 20, 300));
    }

    @Test
    public void connectCodeGivesThePhoneAddress() {
        assertEquals("11:22:33:44:55:66", NlsCmdProtocolHelper.parseBtAddress("@WLSSBI112233445566|ab12"));
        assertEquals("11:22:33:44:55:66", NlsCmdProtocolHelper.parseBtAddress("@WLSSBI11:22:33:44:55:66|ab12"));
        assertEquals("11:22:33:44:55:66", NlsCmdProtocolHelper.parseBtAddress("112233445566"));
        assertEquals("", NlsCmdProtocolHelper.parseBtAddress(""));
    }

    @Test
    public void deviceConfigPackageBecomesConfigXml() {
        String xml = NlsCmdProtocol.generateDeviceConfigInfo("NLS-BS80",
                "\u0002\u00010000@*\u0006;PACKAG2\u0006;INTERF11\u0006;CODE128ENA1X,MIN01Y,MAX48\u0006;SHORT\u0006;\u0003").getConfigXml();

        assertTrue(xml.contains("<EzsySet DeviceType=\"NLS-BS80\">"));
        assertTrue(xml.contains("<Command CommandName=\"PACKAG\" Value=\"2\"/>"));
        assertTrue(xml.contains("<Command CommandName=\"INTERF\" Value=\"11\"/>"));
        // comma segment: first field's name prefixes every sub-item
        assertTrue(xml.contains("<Command CommandName=\"CODE12\" Value=\"8ENA1\"/>"));
        assertTrue(xml.contains("<Command CommandName=\"CODMIN\" Value=\"01\"/>"));
        assertTrue(xml.contains("<Command CommandName=\"CODMAX\" Value=\"48\"/>"));
        assertTrue(!xml.contains("SHORT") && !xml.contains("@*"));
    }
}
