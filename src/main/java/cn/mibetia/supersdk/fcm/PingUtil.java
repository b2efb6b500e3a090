/*
 * Runs a one-off network diagnostic and keeps its result on storage. ping() checks storage
 * permission and a static flag, then starts a PingTask. On a background thread the task runs the
 * system ping command against the given host. It prefixes the output with app, device and network
 * details and with the caller's error code, message and init URL, then passes the text to saveLog.
 * saveLog writes each report to StoragePaths.PING_LOG_DIR as a file named by the millisecond
 * clock, first deleting the oldest files so that, with the new one, at most PING_COUNT reports
 * remain.
 */
package cn.mibetia.supersdk.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.mibetia.supersdk.bean.GlobalData;
import cn.mibetia.supersdk.config.storage.StoragePaths;
import cn.mibetia.supersdk.util.DeviceUtils;
import cn.mibetia.supersdk.util.FileUtils;
import cn.mibetia.supersdk.util.Logger;
import cn.mibetia.supersdk.util.NetworkUtils;
import cn.mibetia.supersdk.util.permission.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PingUtil {

    private static final String TAG = Logger.makeLogTag("PingUtil");
    /**
     * Number of echo requests passed to ping as -c, and also the number of report files saveLog
     * keeps in the log folder.
     */
    private static final int PING_COUNT = 3;
    /**
     * Deadline passed to ping as -w, which the ping command reads as seconds; the command ends
     * after the third reply or at this deadline, whichever comes first.
     */
    private static final long PING_TIMEOUT = 10;
    /**
     * Set to true when a task is started, and nothing in this class sets it back, so ping() starts
     * at most one task while the class stays loaded.
     */
    private static boolean running = false;

    /**
     * 执行ping
     * 0、需要先判断SD卡写入权限，若没有则不执行
     * 1、ping提供商url
     * 2、传入入参与1结果写入SD卡文件夹
     * 3、每次执行运行并覆盖不上传
     */
    public static void ping(Context context, String host, int errorCode, String errorMsg, String initUrl) {
        if (running) {
            // 已经执行过，直接返回
            return;
        }

        // The permission check comes before the flag is set, so a call made without storage
        // permission leaves running false and a later call that has permission can still start the
        // task.
        if (!PermissionHelper.hasStorageRWPermission(context)) {
            return;
        }

        // The flag is set on the calling thread before execute(), so a second call returns at the
        // first check even while the first task is still working.
        running = true;
        PingTask pingTask = new PingTask(context, host, errorCode, errorMsg, initUrl);
        pingTask.execute();
    }

    /**
     * Called from the task's background thread; any exception from listing, deleting or writing is
     * printed and swallowed, so a failed save leaves no trace but the stack trace.
     */
    private static void saveLog(String log) {
        // buildPingReport returns null after any exception, and such a report is not written.
        if (TextUtils.isEmpty(log)) {
            return;
        }
        // The name is the millisecond clock as decimal text; while these names have the same
        // number of digits, their string order in the TreeMap below matches the order they were
        // written.
        String fileName = String.valueOf(System.currentTimeMillis());

        File logDir = new File(StoragePaths.PING_LOG_DIR);
        try {
            // listFiles() returns null when the folder does not exist or cannot be read; then
            // nothing is pruned and the write below is attempted directly.
            File[] files = logDir.listFiles();
            TreeMap<String, File> treeMap = new TreeMap<String, File>();
            if (files != null && files.length >= PING_COUNT) {
                for (File file : files) {
                    treeMap.put(file.getName(), file);
                }

                int index = 0;
                // Deletes files.length - PING_COUNT + 1 of the oldest names: with 5 files, index
                // runs 0, 1 and 2 and removes 3, leaving 2, so the new file brings the folder back
                // to 3; with exactly 3 files one is removed.
                while (index <= (files.length - PING_COUNT)) {
                    // firstKey is the smallest name, the oldest report; removing it from the map
                    // makes the next pass pick the next-oldest.
                    String key = treeMap.firstKey();
                    File deleteFile = treeMap.remove(key);
                    deleteFile.delete();
                    index++;
                }
            }
            // Written after pruning, so the new report is never among the deleted files.
            FileUtils.writeFile(new File(logDir, fileName).getAbsolutePath(), log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the caller's arguments so the background thread can put them into the report; the
     * returned string goes only to onPostExecute, which does no more than the base class.
     */
    private static class PingTask extends AsyncTask<Void, Void, String> {

        private String host;
        private Context context;
        private int errorCode;
        private String errorMsg;
        private String initUrl;

        public PingTask(Context context, String host, int errorCode, String errorMsg, String initUrl) {
            this.context = context;
            this.errorCode = errorCode;
            this.host = host;
            this.errorMsg = errorMsg;
            this.initUrl = initUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The whole report is built here off the main thread, including the blocking ping and
            // the public IP request.
            String result = buildPingReport(host, PING_COUNT, PING_TIMEOUT);
            Logger.d(TAG, "ping result :\n" + result);
            saveLog(result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        /**
         * 创建ping结果报告
         */
        private String buildPingReport(String url, int count, long timeout) {
            Process process = null;
            try {
                // DataManager's global data supplies the AppId and PacketId lines of the header.
                GlobalData data = DataManager.getInstance().getGlobalData(context);
                //-c 次数，-w 截止时间
                process = Runtime.getRuntime().exec(String.format("ping -c %d -w %d %s", count, timeout, url));
                // The command is, for example, "ping -c 3 -w 10 example.com"; only standard output
                // is read, so any error text ping prints elsewhere does not reach the report.
                InputStream inputStream = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // One "Key=value" line per field, with the raw ping output following "Result=" on
                // the same line; values are appended unquoted, so a null argument shows as the
                // text null.
                StringBuffer report = new StringBuffer();
                report.append("AppId=").append(data.getAppId()).append("\n");
                report.append("PacketId=").append(data.getPacketId()).append("\n");
                report.append("Platform=").append(FcmStore.getInstance().getChannelId(context)).append("\n");
                report.append("Time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("\n");
                report.append("ErrorCode=").append(errorCode).append("\n");
                report.append("ErrorMsg=").append(errorMsg).append("\n");
                report.append("Nettype=").append(NetworkUtils.getNetworkType(context)).append("\n");
                report.append("Carrier=").append(DeviceUtils.getCarrier(context)).append("\n");
                report.append("Deviceid=").append(DeviceUtils.getDeviceId(context)).append("\n");
                // localIp and publicIp run while ping is already running, so its output waits in
                // the pipe until the header is done; publicIp alone can take several seconds.
                report.append("HostIP=").append(localIp()).append("\n");
                report.append("NetIP=").append(publicIp()).append("\n");
                report.append("InitURL=").append(initUrl).append("\n");
                report.append("PingURL=").append(url).append("\n");
                report.append("Result=");
                String line;
                // Reading ends at end of stream, when ping exits after its replies or at the -w
                // deadline.
                while ((line = reader.readLine()) != null) {
                    report.append(line + "\n");
                }

                // waitFor only collects the exit status after the output is drained; the status is
                // not checked, so an unreachable host still yields a report with whatever ping
                // printed.
                process.waitFor();
                return report.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // destroy also closes the process's three streams
                if (process != null) {
                    process.destroy();
                }
            }
            return null;
        }

        /**
         * Within each interface it takes the first non-IPv6 address other than the text 127.0.0.1.
         * break leaves only the inner loop, so a later interface with such an address overwrites
         * an earlier one. Returns null when no such address is found or when enumeration throws
         * SocketException.
         */
        public static String localIp() {
            String ip = null;
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress ip4 = inet.nextElement();
                        if (!(ip4 instanceof Inet6Address)) {
                            if ("127.0.0.1".equals(ip4.getHostAddress())) {
                                continue;
                            }
                            ip = ip4.getHostAddress();
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                Logger.i(TAG, "SocketException");
                e.printStackTrace();
            }
            return ip;
        }

        /**
         * Asks a remote HTTP endpoint for the public address and takes field cip from the first
         * brace-delimited block of the reply. It returns empty text when no 200 response arrives.
         * After the body is read, returnStr is null until cip is assigned, so a failed parse
         * returns null, and a JSON object without cip gives empty text through optString.
         */
        public static String publicIp() {
            String returnStr = "";
            HttpURLConnection connection = null;

            try {
                URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");

                connection = (HttpURLConnection) url.openConnection();
                // Connect and read are each limited to 5000 ms, which bounds how long this call
                // holds the background thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuilder response = new StringBuilder();

                    while ((returnStr = br.readLine()) != null) {
                        response.append(returnStr + "\n");
                    }

                    is.close();
                    String jsonStr = response.substring(response.indexOf("{"), response.indexOf("}") + 1);

                    if (jsonStr != null) {
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            returnStr = json.optString("cip");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Runs on every path, including a failure before any response, to release the
                    // connection.
                    connection.disconnect();
                }
            }
            return returnStr;
        }
    }

}
