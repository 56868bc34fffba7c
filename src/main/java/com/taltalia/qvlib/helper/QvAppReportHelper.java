/*
 * Collects the app's encrypted logs into a report zip. initLogUtil must run first: it fills in
 * default log and output folders under the app files dir and sets XLog to write each line
 * AES-encrypted into date-named files, pruning old ones. generateReportFile then chains three
 * IO-thread observables: it copies the log folder into the output folder, writes an encrypted
 * device-info file, and zips everything there into one Report archive while deleting the rest. Tag
 * and paths are read by initLogUtil, so their setters should be called before it.
 */
package com.taltalia.qvlib.helper;

import android.os.Build;
import android.text.TextUtils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.clean.CleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.EmitterUtils;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvDataUtil;
import com.taltalia.qvlib.util.QvEncryptKeyStoreUtil;
import com.taltalia.qvlib.util.QvFileUtils;
import com.taltalia.qvlib.util.QvZipUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QvAppReportHelper {

    /**
     * Supplies app-specific text; onWriteInfo is called on an IO thread for each report, and its
     * result is written as one encrypted line of the info file.
     */
    public interface CallBack {
        String onWriteInfo();
    }

    /**
     * Guards initLogUtil so XLog is set up at most once; later calls, even with another callback
     * or print flag, are ignored.
     */
    private boolean isInit = false;
    private String tag = "X-LOG";
    private String logPath;
    private String outPath;
    /**
     * Read on every clean check, so a change takes effect without re-init; it is compared against
     * whole elapsed hours.
     */
    private int timeoutFile = 96; // 日志过期时间(小时)
    private CallBack callBack;

    private QvAppReportHelper() {
    }

    public static QvAppReportHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final QvAppReportHelper instance = new QvAppReportHelper();
    }

    public void setTag(String mTag) {
        tag = mTag;
    }

    public String getTag() {
        return tag;
    }

    public void setLogPath(String path) {
        logPath = path;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setOutPath(String path) {
        outPath = path;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setTimeoutFile(int timeout) {
        timeoutFile = timeout;
    }

    /**
     * Only the first call takes effect. isPrint adds Logcat output through AndroidPrinter next to
     * the encrypted file printer; without it, logs go to files only.
     */
    public void initLogUtil(boolean isPrint, CallBack callBack) {
        if (isInit) {
            return;
        }

        this.callBack = callBack;

        // logPath ends with a separator and outPath does not; every later join adds a separator
        // itself.
        if (TextUtils.isEmpty(logPath)) {
            logPath = QvBaseApp.getInstance().getFilesDir() + File.separator + "logs" + File.separator;
        }

        if (TextUtils.isEmpty(outPath)) {
            outPath = QvBaseApp.getInstance().getFilesDir() + File.separator + "logs_out";
        }

        // Integer.MIN_VALUE as the level threshold lets every log level through to the printers.
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(Integer.MIN_VALUE)
                .tag(tag)
                .nst()
                .build();

        Printer androidPrinter = new AndroidPrinter();

        if (isPrint) {
            XLog.init(config, androidPrinter, getFilePrinter());
        } else {
            XLog.init(config, getFilePrinter());
        }

        isInit = true;
        // LogUtil is told XLog is ready only after XLog.init has returned.
        LogUtil.setIsXLogInit(true);
    }

    /**
     * Files are named by date and never backed up, each line is formatted classically and then
     * AES-encrypted, and files older than timeoutFile hours are removed by the clean strategy.
     */
    private Printer getFilePrinter() {
        return new FilePrinter.Builder(logPath)
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new NeverBackupStrategy())
                .flattener(new ClassicFlattener() {
                           @Override
                           public CharSequence flatten(long timeMillis, int level, String tag, String message) {
                               // The whole formatted line, including time, level and tag, is
                               // encrypted, so the log files hold only ciphertext lines.
                               String encryptStr = QvEncryptKeyStoreUtil.encodeWithAesLog(super.flatten(timeMillis,
                                       level, tag, message).toString());
                               return encryptStr;
                           }
                       }
                )
                .cleanStrategy(new CleanStrategy() {
                    @Override
                    public boolean shouldClean(File logFile) {
                        boolean isNeedClean = false;
                        String fileTime = "yyyy-MM-dd";
                        SimpleDateFormat format = new SimpleDateFormat(fileTime, Locale.US);
                        try {
                            // The file name must parse as yyyy-MM-dd; when it does not, the
                            // exception is logged and the file is kept. The parsed value is
                            // midnight local time of that day, so age counts from the start of the
                            // day.
                            Date formatDate = format.parse(logFile.getName());
                            // Elapsed ms divided by 3600 and then by 1000 gives whole hours,
                            // truncated: with the default 96, a file 96.9 hours old gives 96 and
                            // stays, while one 97 hours old gives 97 > 96 and is cleaned.
                            if ((System.currentTimeMillis() - formatDate.getTime()) / 3600 / 1000 > timeoutFile) {
                                isNeedClean = true;
                            }
                        } catch (ParseException e) {
                            LogUtil.printStackTrace(e);
                        }

                        return isNeedClean;
                    }
                })
                .build();
    }

    /**
     * Each flatMap ignores the previous value and only sequences the steps: copy, info, zip. An
     * error in any step ends the chain with that error. Only the zip's file name is emitted; the
     * file itself lies in outPath.
     */
    public Observable<String> generateReportFile() {
        return copyFiles(outPath, logPath)
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean s) throws Exception {
                        return generatePhoneInfo(outPath);
                    }
                }).flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        return generateZipFile(outPath);
                    }
                });
    }

    /**
     * Writes outPath/info. Its first two lines are the RSA-encrypted hex AES key and the
     * RSA-encrypted cipher algorithm name; every later line goes through writePrinter and is
     * AES-encrypted.
     */
    private Observable<String> generatePhoneInfo(final String path) {
        return Observable
                .create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        File file = new File(path + File.separator + "info");
                        if (file.exists()) {
                            LogUtil.i("delete exist file: " + file.delete());
                        }

                        LogUtil.i("create file ret: " + file.createNewFile());

                        try(
                                FileWriter fileWriter = new FileWriter(file);
                                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)
                        ) {
                            // Key and algorithm are fetched from QvEncryptKeyStoreUtil on each
                            // report, and the key bytes are hex-encoded before RSA encryption.
                            String aesKey = QvEncryptKeyStoreUtil.RsaEncrypt(QvDataUtil.bytesToHex(QvEncryptKeyStoreUtil.get()));
                            String cipherAlgorithm = QvEncryptKeyStoreUtil.RsaEncrypt(QvEncryptKeyStoreUtil.getCipherAlgorithm());
                            bufferedWriter.write(aesKey);
                            bufferedWriter.newLine();
                            bufferedWriter.write(cipherAlgorithm);
                            //系统信息
                            writePrinter(bufferedWriter, "手机系统信息:");
                            writePrinter(bufferedWriter, "系统语言: " + Locale.getDefault().getLanguage());
                            writePrinter(bufferedWriter, "系统版本号: " + Build.VERSION.RELEASE);
                            writePrinter(bufferedWriter, "手机型号: " + Build.MODEL);
                            writePrinter(bufferedWriter, "制造厂商: " + Build.BRAND);
                            //APP 信息
                            bufferedWriter.newLine();
                            writePrinter(bufferedWriter, "App信息:");
                            // Without a callback, the App section holds only its header.
                            if (null != callBack) {
                                writePrinter(bufferedWriter, callBack.onWriteInfo());
                            }

                            bufferedWriter.newLine();

                            bufferedWriter.flush();
                        }

                        // Only the name is emitted; the next step ignores it and zips the whole
                        // folder.
                        emitter.onNext("info");
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The break comes first, so each entry lands on a new line after whatever was written before
     * it.
     */
    private void writePrinter(BufferedWriter bufferedWriter, String s) throws IOException {
        bufferedWriter.newLine();
        String encryptStr = QvEncryptKeyStoreUtil.encodeWithAesLog(s);
        bufferedWriter.write(encryptStr);
    }

    //用RX来适配复制
    private Observable<Boolean> copyFiles(final String des, final String source) {
        return Observable
                .create(new ObservableOnSubscribe<Boolean>() {

                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // An absent output folder is created; an existing one is passed to
                        // QvFileUtils.delAllFile before copying begins.
                        File desFile = new File(des);
                        if (!desFile.exists()) {
                            LogUtil.i("files create ret: " + desFile.mkdirs());
                        } else {
                            QvFileUtils.delAllFile(des);
                            LogUtil.i("clear files");
                        }

                        File sourceFile = new File(source);
                        // Entries of the source folder are copied one level deep, each to the same
                        // name in the destination.
                        if (sourceFile.isDirectory()) {
                            String[] files = sourceFile.list();
                            LogUtil.i("file size = " + ((files != null) ? files.length : "null"));
                            for (String file : files) {
                                LogUtil.i("copy file: " + file);
                                File f = new File(source + File.separator + file);

                                if (f.exists()) {
                                    File newfile = new File(des + File.separator + file);
                                    if (newfile.exists()) {
                                        // An existing destination is deleted and recreated, and
                                        // copyFile then writes the source into it from offset 0.
                                        if (newfile.delete() && newfile.createNewFile()) {
                                            LogUtil.i("create: " + file);
                                        }
                                    }
                                    copyFile(f, newfile);
                                }
                            }
                        }
                        // Also emitted when the log folder does not exist yet, so the report still gets made.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Copies the full source size in one transferFrom call; try-with-resources closes both
     * channels even if the copy throws.
     */
    private static void copyFile(File source, File dest) throws IOException {
        try (FileChannel inputChannel = new FileInputStream(source).getChannel();
             FileChannel outputChannel = new FileOutputStream(dest).getChannel()) {
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        }
    }

    private Observable<String> generateZipFile(final String path) {
        return Observable
                .create(new ObservableOnSubscribe<String>() {

                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // The name uses local time to the second, in the form
                        // Report_yyyy-MM-dd_HH-mm-ss.zip; it is final so the filters below can use
                        // it.
                        final String zipName = "Report_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".zip";
                        File zipFolder = new File(path);
                        if (zipFolder.isDirectory()) {
                            String[] zipPath = zipFolder.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    // Skips any entry whose name contains Report, so an older
                                    // report zip left in the folder is not packed into the new
                                    // one.
                                    return !name.contains("Report");
                                }
                            });

                            for (int i = 0; i < zipPath.length; i++) {
                                LogUtil.i("file: " + zipPath[i]);
                                zipPath[i] = path + File.separator + zipPath[i];
                            }

                            // Archives the listed full paths into the new zip inside the same
                            // folder.
                            QvZipUtil.zipFolder(path + File.separator + zipName, zipPath);

                            // The folder is listed again after zipping, so everything except the
                            // new zip is deleted, including the copied logs, the info file and any
                            // older Report file.
                            String[] deletePath = zipFolder.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return !name.equals(zipName);
                                }
                            });

                            for (String deleteFileName : deletePath) {
                                LogUtil.i("delete file: " + deleteFileName);
                                File deleteFile = new File(path + File.separator + deleteFileName);
                                if (deleteFile.exists()) {
                                    LogUtil.i("delete file " + deleteFileName + " ret: " + deleteFile.delete());
                                }
                            }
                        } else {
                            // A missing or non-directory outPath ends the stream with an error
                            // instead of a name; the return keeps onNext from running.
                            EmitterUtils.onError(emitter, "this file not directory");
                            return;
                        }

                        emitter.onNext(zipName);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

}
