/*
 * Runs a firmware update of the scanner's CPU over a BLE connection, taking up to four blocks in a
 * fixed order. For each block, Native.GetParamEx reports the import status and the counts of
 * command and data packets; Native.GetPackCmd and Native.GetPackData then supply the packets one
 * by one. Each packet is sent through a helper task and the device's replies are awaited before
 * the next step. Error status lives in the shared AbstractUpdateStrategy: the main loop writes to
 * it, and it is read once at the end to choose between success and failure. Two nested task
 * classes handle the erase handshake and the final-packet handshake by counting notifications.
 */
package com.elmeno.ble.update;

import com.newland.core.MyInt;
import com.newland.core.Native;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.connect.Connection;
import com.elmeno.ble.entity.BleMessage;
import com.elmeno.ble.request.Request;
import com.elmeno.ble.request.WriteCharacteristicCallback;
import com.elmeno.ble.task.BaseTask;
import com.elmeno.ble.task.TaskGenerator;
import com.elmeno.ble.task.WriteWaitCheckNotifyTask;
import com.elmeno.ble.task.WriteWaitReceiveResultTask;
import com.elmeno.ble.util.NFileUtil;
import com.elmeno.ble.util.NLogUtil;
import com.elmeno.ble.util.NStringUtil;
import com.elmeno.scanner.protocol.GeneralProtocolHelper;
import com.elmeno.scanner.protocol.OtaProtocol;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class StartCpuUpdateTask extends BaseTask {

    private final static String TAG = "[TYPE_UPDATE_CPU] ";

    /**
     * Block type codes passed to the native calls. Position i here matches position i in the name,
     * message and image-index arrays, so all five arrays must stay the same length and order.
     */
    final int[] UPGRADE_TYPE_ARR = {1,
            2,
            4,
            8};
    final String[] UPDATE_IMG_NAME_ARR = {
            "BOOT",
            "KERNEL",
            "FLASH",
            "APPLICATION"
    };

    final String[] UPDATE_IMG_START_MSG_ARR = {
            "=== 开始升级 BOOT ===",
            "=== 开始升级 KERNEL ===",
            "=== 开始升级 FLASH ===",
            "=== 开始升级 APPLICATION ==="
    };
    final String[] UPDATE_IMG_COMPLETE_MSG_ARR = {
            "=== 升级 BOOT 成功 ===",
            "=== 升级 KERNEL 成功 ===",
            "=== 升级 FLASH 成功 ===",
            "=== 升级 APPLICATION 成功 ==="
    };

    /**
     * Indexed by the absolute value of a non-zero import status, so status -3 logs "File length is
     * not enough".
     */
    final String[] strMsgList = {
            "Import File Success",
            "OutOfMemoryError or file path is null",
            "file open false or file length is 0",
            "File length is not enough",
            "File is not bin file",
            "File crc check failed",
            "Can't find upgrade information"};

    /**
     * Per-block index reported alongside UPDATE_STATE_UPDATING so listeners can tell which block
     * is being flashed.
     */
    final int[] UPDATE_IMG_ARR = {
            0,
            1,
            2,
            3,
    };


    private AbstractUpdateStrategy mUpdateStrategy;
    private String mFilePath;

    /**
     * The connection comes from the strategy, so this task and every helper task it creates share
     * one BLE link.
     */
    public StartCpuUpdateTask(AbstractUpdateStrategy updateStrategy, String filePath) {
        super(18000000L, 0, updateStrategy.getConnection());

        this.mUpdateStrategy = updateStrategy;
        this.mFilePath = filePath;
    }

    @Override
    public void doAction() {
        NLogUtil.d(TAG + "start update cpu block");
        // Used only for the progress percentage. It is the size of the whole file, while progress
        // is counted across every block.
        long fileSize = NFileUtil.getFileSize(mFilePath);
        // Not reset between blocks, so progress grows steadily over all blocks rather than
        // restarting at each one.
        long writeTotalSize = 0;
        // Cleared only after a block that has packets finishes, so blocks with no packets never
        // count as the first run.
        boolean firstRun = true;

        int imgLength = UPGRADE_TYPE_ARR.length;
        for (int imgIndex = 0; imgIndex < imgLength; imgIndex++) {
            // Out-parameter holders that Native.GetParamEx fills for the current block. They are
            // recreated on each pass so values from one block cannot leak into the next.
            MyInt status = new MyInt(0);
            MyInt frameSize = new MyInt(0);
            MyInt cmdPackCnt = new MyInt(0);
            MyInt dataPackCnt = new MyInt(0);

            //从文件获取param信息
            int ret = Native.GetParamEx(UPGRADE_TYPE_ARR[imgIndex], status, frameSize, cmdPackCnt, dataPackCnt);
            NLogUtil.i("block: " + UPDATE_IMG_NAME_ARR[imgIndex] + ", status: " + status.getValue() + ", frameSize: " + frameSize.getValue() + ", cmdPackCnt: " + cmdPackCnt.getValue() + ", dataPackCnt: " + dataPackCnt.getValue());
            // A non-zero return skips this block instead of failing the update. A return of -2
            // means the block has no data and is logged at info level rather than as an error.
            if (ret != 0) {
                if (-2 == ret) {
                    NLogUtil.i("GetParam false! imgIndex: " + imgIndex + ", have no Data");
                } else {
                    NLogUtil.e("GetParam error! imgIndex: " + imgIndex + ", ret: " + ret);
                }
                if (imgIndex == imgLength - 1) {
                    NLogUtil.i("所有升级包已检查完成，等待退出升级");
                }
                continue;
            }

            NLogUtil.e("pImportFileStatus: " + status.getValue());
            // A bad import status stops the whole update. Example: status -7 gives abs 7, which is
            // not below the list length of 7, so the raw value is logged instead.
            if (status.getValue() != 0) {
                ret = Math.abs(status.getValue());
                if (ret >= strMsgList.length) {
                    NLogUtil.e("ERROR: " + status.getValue());
                } else {
                    NLogUtil.e(strMsgList[ret]);
                }
                setUpdateErrorStatus(-1);
                resultReady(false);
                break;
            }

            // Only a block with at least one non-zero count is flashed. Otherwise nothing is sent
            // and firstRun keeps its value.
            if(0 != frameSize.getValue() || 0 != cmdPackCnt.getValue() || 0 != dataPackCnt.getValue()) {
                //首次发送无需等待扫码器同意升级
                if(!firstRun) {
                    // From the second flashed block on, the device is first told to move to the
                    // next block. A failure records -5503 and leaves the loop.
                    boolean sendResult = TaskGenerator.generateSendCpuUpdateNextBlockTask(getConnection()).execute();
                    NLogUtil.i(TAG + "send cpu update next block " + (sendResult?"succeed" : "fail") + ", next block: " + UPDATE_IMG_NAME_ARR[imgIndex]);

                    if(!sendResult) {
                        setUpdateErrorStatus(-5503);
                        resultReady(false);
                        break;
                    }
                }

                // Unlike the other failures, this one returns at once and skips the final status
                // check below.
                boolean isReady = TaskGenerator.generateCheckCpuUpdateReadyTask(getConnection()).execute();
                if(!isReady) {
                    NLogUtil.e("checkCpuUpdateReadyTask fail");
                    setUpdateErrorStatus(-1);
                    resultReady(false);
                    return;
                }

                NLogUtil.i(UPDATE_IMG_START_MSG_ARR[imgIndex]);
                getUpdateStrategy().notifyUpdateStateChanged(NlsBleManager.UPDATE_STATE_UPDATING, UPDATE_IMG_ARR[imgIndex]);

                /**
                 *  1 cmdPack
                 */
                {
                    int packCount = cmdPackCnt.getValue();
                    int i = 0;
                    //发送cmdPack
                    for (i = 0; i < packCount; i++) {
                        // Command packets go first. A null packet, a failed send or an unexpected
                        // start reply all break out early, and the i != packCount check after the
                        // loop catches that.
                        NLogUtil.d("cmdPack id: " + i);
                        //获取cmdPack数据
                        byte[] sendData = Native.GetPackCmd(UPGRADE_TYPE_ARR[imgIndex], i);
                        //若获取数据失败，退出升级
                        if (sendData == null) {
                            NLogUtil.d("cmdPack is null");
                            break;
                        }
                        String val = GeneralProtocolHelper.parseRealValue(sendData);
                        NLogUtil.d("cmdPack length: " + sendData.length + ", sendData: " + NStringUtil.toHex(sendData) + ", realValue: " + val);

                        // Only the last command packet that carries ">Start" waits for a result.
                        // Reply "0" continues straight to the data packets, and reply "4" requires
                        // an erase handshake first.
                        if (i == packCount - 1 && val.contains(">Start")) {
                            WriteWaitReceiveResultTask task = TaskGenerator.generateSendCupUpdateCmdWaitResultTask(getConnection(), sendData);
                            boolean startDownloadResult = task.execute();
                            if (!startDownloadResult) {
                                NLogUtil.e("SendCupUpdateCmdWaitResult fail!");
                                break;
                            }
                            String startDownloadCmdResultVal = task.getResultStringValue();
                            if ("0".equals(startDownloadCmdResultVal)) {
                                NLogUtil.i("startDownloadCmdTask ret: 0! normal download");
                            } else if ("4".equals(startDownloadCmdResultVal)) {
                                NLogUtil.i("startDownloadCmdTask ret: 4! need erase download");
                                if (!new SendEraseCmdAndWaitEraseCompleteTask(getConnection()).execute()) {
                                    NLogUtil.e("SendEraseCmdAndWaitEraseCompleteTask erase fail!");
                                    break;
                                }
                            } else {
                                NLogUtil.i("startDownloadCmdTask ret: " + startDownloadCmdResultVal + "! error");
                                break;
                            }
                        } else {
                            // Other command packets wait for a notify check, and the task's own
                            // error status is copied to the strategy on failure.
                            WriteWaitCheckNotifyTask task = TaskGenerator.generateSendCupUpdateCmdTask(getConnection(), sendData);
                            if (!task.execute()) {
                                NLogUtil.e("sendCupUpdateCmdTask fail!");
                                setUpdateErrorStatus(task.getErrorStatus());
                                break;
                            }
                        }
                    }
                    // Keeps an error status already set by a failed command task and otherwise
                    // falls back to -1. This break leaves the outer block loop, not just the
                    // packet loop.
                    if (i != packCount) {
                        if (getUpdateErrorStatus() == 0) setUpdateErrorStatus(-1);
                        resultReady(false);
                        break;
                    }
                }
                /**
                 *  2 dataPack
                 */
                {
                    int packCount = dataPackCnt.getValue();
                    int i = 0;
                    //发送dataPack
                    for (i = 0; i < packCount; i++) {
                        //获取dataPack数据
                        byte[] sendData = Native.GetPackData(UPGRADE_TYPE_ARR[imgIndex], i);
                        //若获取数据失败，退出升级
                        if (sendData == null) {
                            NLogUtil.d("dataPack is null");
                            break;
                        }

                        // Each data packet adds five bytes less than its length. Example: a
                        // 205-byte packet adds 200. The total is clamped to fileSize so the
                        // percentage cannot pass 100.
                        writeTotalSize += (sendData.length - 5);
                        if (writeTotalSize >= fileSize) {
                            NLogUtil.d("test current write real total size: " + writeTotalSize + ", file size: " + fileSize);
                            writeTotalSize = fileSize;
                        }

                        NLogUtil.d("current write total size: " + writeTotalSize);
                        NLogUtil.d("dataPack index: " + (i + 1) + "/" + packCount + ", length: " + sendData.length);

                        // Every packet but the last uses a plain send task. The last one waits for
                        // the device to confirm that the whole block was written.
                        if (i < (packCount - 1)) {
                            boolean sendDataPackResult = TaskGenerator.generateSendCupUpdateDataTask(getConnection(), sendData).execute();
                            if (!sendDataPackResult) {
                                NLogUtil.e("send dataPack fail");
                                break;
                            }
                        } else {
                            NLogUtil.i("dataPack start send last packet ");
                            boolean sendDataPackResult = new SendImgLastDataAndWaitImgUpdateCompleteTask(getConnection(), sendData).execute();
                            if (!sendDataPackResult) {
                                NLogUtil.e("send last dataPack fail");
                                setUpdateErrorStatus(-1);
                                break;
                            }
                            NLogUtil.i(UPDATE_IMG_COMPLETE_MSG_ARR[imgIndex]);
                            // Resets the status after a block finishes, which is what lets the
                            // final check report success.
                            setUpdateErrorStatus(0);
                        }

                        // Progress is reported on packets 0, 10, 20 and so on, and on the last
                        // packet. Example: writeTotalSize 450 and fileSize 1000 give 45.
                        if (i % 10 == 0 || i == packCount - 1) {
                            if (i == packCount - 1) {
                                NLogUtil.d("TAG41 writeTotalSize: " +  writeTotalSize + ", fileSize: " + fileSize);
                            }
                            int progress = (int) (writeTotalSize * 100 / fileSize);
                            getUpdateStrategy().notifyUpdateProgressChanged(progress);
                        }
                    }

                    // An early break from the data loop sets -1 and also ends the outer block
                    // loop.
                    if (i != packCount) {
                        setUpdateErrorStatus(-1);
                        resultReady(false);
                        break;
                    }
                }
                firstRun = false;
            }
        }

        // Success depends only on the status stored in the strategy, which the block loop set or
        // cleared.
        if (getUpdateStrategy().getUpdateStatus() == 0) {
            getUpdateStrategy().notifyUpdateProgressChanged(100);
            resultReady();
        } else {
            resultReady(false);
        }
    }

    private AbstractUpdateStrategy getUpdateStrategy() {
        return mUpdateStrategy;
    }

    /**
     * Status is kept in the strategy rather than in this task, so the strategy can read it after
     * the task ends.
     */
    protected void setUpdateErrorStatus(int status) {
        this.mUpdateStrategy.setUpdateStatus(status);
    }

    protected int getUpdateErrorStatus() {
        return this.mUpdateStrategy.getUpdateStatus();
    }

    /**
     * Sends the erase command and succeeds only after an erase-completed notification follows a
     * first reply of "0". Its timeout is shorter than the one the last-packet task uses.
     */
    static class SendEraseCmdAndWaitEraseCompleteTask extends BaseTask {
        private volatile AtomicInteger notifyCount = new AtomicInteger(0);

        public SendEraseCmdAndWaitEraseCompleteTask(Connection connection) {
            super(12000L, 0, connection);
        }

        @Override
        public void doAction() {
            // A write failure ends the task at once. A successful write does nothing here, because
            // the outcome is decided by the notifications in onMessage.
            getConnection().sendBleData(OtaProtocol.SEND_CPU_UPDATE_ERASE_CMD_BYTES, true, new WriteCharacteristicCallback() {
                @Override
                public void onRequestFailed(Request request, int failType, Object message) {
                    NLogUtil.e("SendImgLastDataAndWaitImgUpdateCompleteTask onRequestFailed. failType: " + failType);
                    resultReady(false);
                }

                @Override
                public void onCharacteristicWrite(Request request, byte[] data) {
                }
            });
        }

        @Override
        public void onMessage(BleMessage msg) {
            super.onMessage(msg);

            // Only characteristic-changed messages count as device replies.
            if (msg.getType() != BleMessage.TYPE_CHARACTERISTIC_CHANGED) return;
            // Each characteristic-changed notification is counted. The first is the reply to the
            // command, and any later one may be the completion signal.
            byte[] receiveData = msg.getPayload();
            notifyCount.getAndIncrement();

            NLogUtil.i("SendEraseCmdAndWaitEraseCompleteTask notifyCount: " + notifyCount.get() + ", result: " + NStringUtil.toHex(receiveData));

            // A first reply other than "0" fails the task. A reply of "0" means waiting for the
            // erase-completed notification.
            if (notifyCount.get() == 1) {
                String val = GeneralProtocolHelper.parseRealValue(receiveData);
                if (!"0".equals(val)) {
                    resultReady(false);
                } else {
                    //等待收到擦除完成通知
                }
            } else if (Arrays.equals(OtaProtocol.RCVD_CPU_UPDATE_ERASE_COMPLETED_BYTES, receiveData)) {
                // Later notifications that do not match the completion bytes are ignored, so the
                // task then ends only by success or by timeout.
                NLogUtil.i("SendEraseCmdAndWaitEraseCompleteTask succeed");
                resultReady();
            }
        }
    }

    /**
     * Sends a block's last data packet, then reads three notifications in order: two data-received
     * acknowledgements, then the device's verdict on the block image.
     */
    static class SendImgLastDataAndWaitImgUpdateCompleteTask extends BaseTask {

        private byte[] sendData;
        private volatile AtomicInteger notifyCount;

        public SendImgLastDataAndWaitImgUpdateCompleteTask(Connection connection, byte[] sendData) {
            super(120000L, 0, connection);
            this.sendData = sendData;
            this.notifyCount = new AtomicInteger(0);
        }

        @Override
        public void doAction() {
            // As with the erase task, only a write failure ends the task here. Success is decided
            // by the notification sequence.
            getConnection().sendBleData(sendData, true, new WriteCharacteristicCallback() {
                @Override
                public void onRequestFailed(Request request, int failType, Object message) {
                    NLogUtil.e("SendImgLastDataAndWaitImgUpdateCompleteTask onRequestFailed. failType: " + failType);
                    resultReady(false);
                }

                @Override
                public void onCharacteristicWrite(Request request, byte[] data) {
                }
            });
        }

        @Override
        public void onMessage(BleMessage msg) {
            super.onMessage(msg);

            if (msg.getType() != BleMessage.TYPE_CHARACTERISTIC_CHANGED) return;
            byte[] receiveData = msg.getPayload();
            notifyCount.getAndIncrement();

            NLogUtil.i("SendImgLastDataAndWaitImgUpdateCompleteTask notifyCount: " + notifyCount.get() + ", result: " + NStringUtil.toHex(receiveData));

            // The first notification must be the data-received acknowledgement, or the task fails.
            if (notifyCount.get() == 1) {
                if (!Arrays.equals(OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_SUCCESS, receiveData)) {
                    resultReady(false);
                } else {
                    //等待收到最后一包数据处理结果
                }
            } else if (notifyCount.get() == 2) {
                // The second notification must also be the acknowledgement. After it the device is
                // applying the image and must keep power.
                if (!Arrays.equals(OtaProtocol.BYTES_RCVD_CPU_UPDATE_DATA_SUCCESS, receiveData)) {
                    resultReady(false);
                } else {
                    NLogUtil.i("In updating, wait for complete, DO NOT POWER OFF before completed!!");
                }
            } else if (notifyCount.get() == 3) {
                // The third notification decides the outcome: success bytes pass, and fail bytes
                // or any other payload fail. Notifications after the third are ignored.
                if (Arrays.equals(OtaProtocol.RCVD_CPU_UPDATE_IMG_SUCCESS_BYTES, receiveData)) {
                    NLogUtil.i("cpu img update succeed");
                    resultReady();
                } else if (Arrays.equals(OtaProtocol.RCVD_CPU_UPDATE_IMG_FAIL_BYTES, receiveData)) {
                    NLogUtil.e("cpu img update failed!");
                    resultReady(false);
                } else {
                    NLogUtil.e("cpu img update failed! other error");
                    resultReady(false);
                }
            }
        }
    }
}
