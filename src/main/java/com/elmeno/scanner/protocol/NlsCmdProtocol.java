package com.elmeno.scanner.protocol;

import android.text.TextUtils;

import com.elmeno.ble.util.NLogUtil;
import com.elmeno.scanner.entity.NlsDeviceConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * NLS command
 */
public class NlsCmdProtocol extends GeneralProtocol {
	//send command head
    public static final String HEX_CMD_REQ_PACKET_START ="7E0130303030";//7e0130303030
    //send command end
    public static final String HEX_CMD_REQ_PACKET_END = "3B03";//3b03
    //Receive command head
    public static final String HEX_CMD_RESP_PACKET_START = "020130303030";
    //Receive command End (Success)
    public static final String HEX_CMD_RESP_PACKET_END = "063B03";
    //Receive command End (Failed)
    public static final String HEX_CMD_RESP_PACKET_FAIL_END = "153B03";
    //Receive command End (invalid)
    public static final String HEX_CMD_RESP_PACKET_NONSUPPORT_END = "053B03";
    //Key event response packet head
    public static final String HEX_NRE_KEY_EVENT_RESP_PACKET_START = "029900";
    //Data packet head
    public static final String HEX_DATA_PACKAG_START ="0200";
    //Response packet separator
    public static final String HEX_CMD_RESP_PACKET_SEPARATOR = "063B";
    //CRLF terminator
    public static final String HEX_CMD_RESP_PACKET_SEPARATOR_CRLF = "0D0A";

    //Instruction starts with '@' and takes effect immediately
    public static final String CMD_EFFECT_FLAG = "@";
    //Command effective once starts with '#'
    public static final String CMD_EFFECT_ONCE_FLAG = "#";

    /**
     * 247 bytes; after the 3-byte ATT header this leaves 244 bytes per write.
     */
    public static final int DEFAULT_MTU = 247;

    /**
     * The three ack frames differ only in their last byte: 0x06 received, 0x15 failed, 0x55 output
     * succeeded.
     */
    public static final byte[] BYTES_RECV_DATA_RECEIVED_SUCCESS = {0x02,(byte)0xfd, 0x00, 0x01, 0x30, 0x06};//Ack succeeded
    public static final byte[] BYTES_RECV_DATA_RECEIVED_FAIL = {0x02, (byte) 0xfd, 0x00, 0x01, 0x30, 0x15};//Ack failed
    public static final byte[] BYTES_RECV_DATA_OUTPUT_SUCCESS = {0x02, (byte) 0xfd, 0x00, 0x01, 0x30, 0x55};//Ack of the output data packet succeeded

    public static final byte BYTE_AL_TYPE_PACKAG1 = 0x36;//media data format 1
    public static final byte BYTE_AL_TYPE_PACKAG2 = 0x3B;//media data format 2

    //CPU update head
    public static final String UPDATE_CPU_HEAD = "5DCB00005DCB";
    //Log callback packet head
    public static final String GET_LOG_CALLBACK_PACKET_START = "1130303031";
    //Log callback packet end
    public static final String GET_LOG_CALLBACK_PACKET_END ="063B17";

    /**
     * generate device config
     *
     * @param deviceType Device type
     * @param configPackage Config package
     * @return device config info
     */
    public static NlsDeviceConfigInfo generateDeviceConfigInfo(String deviceType, String configPackage){
        NLogUtil.d("configPackage: " + configPackage);
        // The first and last ';' segments are skipped, because the loop runs from 1 to length - 2.
        // A null configPackage throws.
        String[] configPacks = configPackage.split(";");
        StringBuilder configs = new StringBuilder();
        for (int i = 1; i < configPacks.length-1; i++) {
            // In a comma segment, the first field minus its last character is the command. Its
            // first three characters prefix every sub-item. Example: "ABCDEF1X,GHI23Y" gives
            // ABCDEF=1 and ABCGHI=23. That first field must therefore hold at least four
            // characters.
            if (configPacks[i].contains(",")) {
                String[] code_config =  configPacks[i].split(",");
                String commandName = code_config [0].substring(0, code_config[0].length()-1);
                String commandPre = commandName.substring(0, 3);
                if(commandName.length() > 6){
                    //Configuration items and values can be generated directly.
                    configs.append(generateConfigXmlItem(commandName.substring(0, 6), commandName.substring(6)));
                }
                for (int j = 1;j < code_config.length;j++){
                    // Sub-items of four characters or fewer are skipped. A longer one gives a
                    // 3-character name suffix, and its value drops the final character.
                    if(code_config[j].length() > 4){
                        configs.append(generateConfigXmlItem(commandPre + code_config[j].substring(0, 3),
                                code_config[j].substring(3, code_config[j].length()-1)));
                    }
                }
            }else if (!configPacks[i].isEmpty()) {
                // Every non-empty segment loses its last character. The first six characters form the item
                // name and the rest is the value, so names of six characters or fewer produce no
                // item.
                String commandName = configPacks[i].substring(0, configPacks[i].length()-1);
                if(commandName.length() > 6){
                    //Configuration items and values can be generated directly.
                    configs.append(generateConfigXmlItem(commandName.substring(0, 6), commandName.substring(6)));
                }
            }
        }
        String configFileData = generateConfigXml(deviceType, configs.toString());
        return new NlsDeviceConfigInfo(configFileData);
    }

    /**
     * Formatting xml item content into config files
     *
     */
    private static String generateConfigXmlItem(String commandName, String value){
        NLogUtil.d("commandName: " + commandName + " ,value: " + value);
        // An empty name yields "", so no element is added. The value is inserted as given.
        if(TextUtils.isEmpty(commandName)){
            NLogUtil.e("generateConfigXmlItem name is null!");
            return "";
        }
        return String.format(Locale.US,"<Command CommandName=\"%s\" Value=\"%s\"/>\n",
                commandName, value);
    }

    /**
     * Formatting the final content of the config file.
     *
     */
    private static  String generateConfigXml(String deviceType, String items){
        // Items are wrapped in a single EzsySet root carrying the DeviceType attribute.
        return String.format(Locale.US,"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<EzsySet DeviceType=\"%s\">\n" +
                "%s" +
                "</EzsySet>",
                deviceType, items);
    }

    public static String[] parseCommandsFromConfigXml(String filePath) {
        File commandXml = new File(filePath);
        // A missing file returns one empty string, not an empty array. Callers see length 1 in
        // both this case and the no-command case.
        if(!commandXml.exists()) {
            return new String[]{""};
        }
        String formatCommandPack = "";
        InputStream stream = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Turns off external entity expansion. If the parser rejects a feature, parsing
            // continues with its default.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        try {

            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            stream = new FileInputStream(commandXml);
            Document doc = builder.parse(stream);
            Element rootElement = doc.getDocumentElement();

            //Another way to get child elements
            NodeList items = rootElement.getElementsByTagName("Command");
            List<Map<String, String>> result = new ArrayList<>();
            for (int i = 0; i < items.getLength(); i++) {
                Map<String, String> map = new HashMap<>();
                Element personElement = (Element) items.item(i);
                String commandName = personElement.getAttribute("CommandName").trim();

                String jsonCommand = personElement.getAttribute("Value").trim();
                // A value containing "Data Format" is replaced by the text after the first ':' of
                // the last ';' segment that has one. Example: "Data Format:1;Type:2" becomes "2",
                // and an empty text there leaves "".
                if(jsonCommand.contains("Data Format")){
                    String dateFormat = "";
                    jsonCommand = jsonCommand.replaceAll("\n", "");
                    String[] items_data = jsonCommand.split(";");
                    for(int j = 0; j < items_data.length; j++){
                        String[] item = items_data[j].split("\\:");
                        if(item.length > 1) {
                            dateFormat = item[1];
                            if(!dateFormat.equals("")){
                                dateFormat += ".";
                            }
                        }
                    }
                    if(dateFormat.contains(".")){
                        jsonCommand = dateFormat.substring(0, dateFormat.length()-1);
                    }else{
                        jsonCommand = "";
                    }
                }
                // Commands whose value ends up empty are left out. Name and value are joined
                // directly, and entries are separated by ";;".
                if(!jsonCommand.equals(""))
                    formatCommandPack += commandName + jsonCommand + ";;";
            }
        } catch (Exception e) {
            // Any parse or I/O error is only printed. The commands gathered before it are still
            // returned.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        NLogUtil.d("commands: " + formatCommandPack);
        // split drops trailing empty strings. When nothing was collected, "".split gives a single
        // empty string.
        return formatCommandPack.split(";;");
    }

    public static String removeLogCallbackPackage(String data){
        // Every occurrence of the log head and end markers is removed, wherever it appears in
        // data. Null or empty input gives "".
        return TextUtils.isEmpty(data) ? "" : data.replace(GET_LOG_CALLBACK_PACKET_START, "").
                replace(NlsCmdProtocol.GET_LOG_CALLBACK_PACKET_END, "");
    }
}
