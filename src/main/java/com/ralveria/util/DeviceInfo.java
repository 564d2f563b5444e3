/*
 * Collects device and app identifiers and derives a single device id from them. getDeviceId tries
 * the serial number first, then a MAC address, the IMEI, and a UUID kept in storage. It screens
 * each choice against a caller-supplied list of rejected values and hashes anything longer than 32
 * characters. The MAC lookup falls back through a sysfs read, the first IPv4 interface and a
 * sorted interface list before it asks WifiManager. Instance methods share one application context
 * through a lazily created singleton, while the UUID and storage-path helpers are static and take
 * a context on each call.
 */
package com.ralveria.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

public class DeviceInfo {

    /**
     * Created by the first getInstance call that has a non-null context; contexts passed in later
     * calls are ignored.
     */
    private static DeviceInfo instance = null;
    private Context context = null;
    /**
     * Relative path that is appended to a storage root; the external and internal UUID copies both
     * use this same relative path.
     */
    private static String  uuidPath= File.separator + "UTips" + File.separator + "UUID";

    private DeviceInfo(Context context) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null if no instance exists yet and context is null.
     */
    public static DeviceInfo getInstance(Context context) {
        if ((instance == null) && (context != null)) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Reads a saved UUID from the preferred storage root and, if none is stored, derives one and
     * saves it. The UUID is name-based on the Android ID, so the same ID always yields the same
     * UUID. The one fixed ID value compared below, or an encoding failure, leads to a random UUID
     * instead.
     */
    public static String getUniversalId(Context context) {
        String uuid = FileUtils.readFileToString(getStoragePath(context) + uuidPath);
        if ((uuid == null) || (uuid.equals(""))){
            // Concatenating with an empty string turns a null Android ID into the text "null", so
            // androidId is never null when getBytes runs.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            try {
                if (!"9774d56d682e549c".equals(androidId))
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                else
                    uuid = UUID.randomUUID().toString();
            }
            catch (Exception e) {
                uuid = UUID.randomUUID().toString();
            }
            try{
                // A failed save is logged and ignored, and the UUID is still returned. A later
                // call then generates again, which gives the same value for a name-based UUID and
                // a new one for a random UUID.
                if(!uuid.equals("")){
                    saveUuid(context,uuid);
                }
            }catch (Exception e){
                Log.e("DeviceHelper","getUniversalID="+e);
            }
        }
        return uuid;
    }

    /**
     * Runs cat on the interface's sysfs address file and returns its first line, or null when the
     * command fails or prints nothing. For example, "wlan0" reads /sys/class/net/wlan0/address.
     * The finally block closes the reader and destroys the process even when reading throws.
     */
    private String readMacFromSys(String name) {
        String mac = null;
        BufferedReader reader =null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/"+name+"/address");
            InputStreamReader input = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(input);
            mac = reader.readLine();
        } catch (Throwable e) {}
        finally {
            try{
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            }catch(Throwable e){}
        }
        // An empty line is turned into null so that callers only need to test for null.
        if(TextUtils.isEmpty(mac)){
            mac = null;
        }
        return mac;
    }

    /**
     * Writes the UUID both under the external root and under the app's files directory;
     * getUniversalId reads through getStoragePath, which prefers the external copy.
     */
    private static void saveUuid(Context context,String uuid){
        //写入外部
        FileUtils.writeFile(getExternalStoragePath() + uuidPath, uuid);
        //写入内部
        FileUtils.writeFile(context.getFilesDir().getAbsolutePath() + uuidPath,uuid);
    }

    /**
     * Returns null instead of throwing when the service lookup fails.
     */
    private Object getSystemService(String name) {
        Object service = null;
        try{
            service = this.context.getSystemService(name);
        }catch(Throwable e){}
        return service;
    }

    /**
     * Prefers the external storage root and falls back to the app's internal files directory when
     * getExternalStoragePath finds no usable path.
     */
    public static String getStoragePath(Context context){
        String path = getExternalStoragePath(); //优先使用外部路径
        if (path == null) path = context.getFilesDir().getAbsolutePath();
        return path;
    }

    /**
     * When primary external storage is mounted, returns its directory. Otherwise it scans the
     * mount points listed in vold.fstab. A candidate that is a writable directory becomes the
     * choice, but if a test directory cannot be created in it the choice is reset to null. The
     * result is therefore decided by the last writable directory in the list, and candidates that
     * are not writable directories leave the current choice unchanged.
     */
    public static String getExternalStoragePath(){
        String result = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)){
            result = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).getAbsolutePath(); //挂载
        } else {
            String path = null;
            ArrayList<String> list = getStorageMountPoints();
            for (String mPath : list) {
                File file = new File(mPath);
                if ( file.isDirectory() && file.canWrite() ) {
                    path = file.getAbsolutePath();
                    // 试建目录以确认可写
                    String testWritable = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                    testWritable = "test_" + testWritable;
                    File testDirectory = new File(path, testWritable);
                    if ( testDirectory.mkdirs() ) {
                        testDirectory.delete();
                    } else {
                        path = null;
                    }
                }
            }
            if ( path != null ) {
                result = new File(path).getAbsolutePath();
            }
        }
        return result;
    }

    /**
     * Returns the MAC of the first interface that has both a non-loopback IPv4 address and a
     * hardware address, or null if no interface qualifies.
     */
    private String getMacByInterface() throws SocketException {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if(networkInterfaces != null){
            for (NetworkInterface ni : Collections.list(networkInterfaces)) {
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                if(inetAddresses != null){
                    for (InetAddress ia : Collections.list(inetAddresses)) {
                        if (!ia.isLoopbackAddress()) {
                            if (ia instanceof Inet4Address) {
                                byte[] macBytes = ni.getHardwareAddress();
                                if(macBytes != null){
                                    StringBuilder sb = new StringBuilder();
                                    for(byte b : macBytes) {
                                        // Each byte adds two lowercase hex digits and a colon, and
                                        // negative bytes print as their unsigned value; for
                                        // example, the bytes 0x02 and 0xAB become "02:ab:" before
                                        // the trim.
                                        sb.append(String.format("%02x:", b));
                                    }
                                    if(sb.length()>0) {
                                        // Removing the trailing colon makes six bytes come out as
                                        // 17 characters.
                                        sb.deleteCharAt(sb.length() - 1);
                                    }
                                    return sb.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    // 按接口名前缀排序后返回各接口的 MAC
    private String[] getMacList() throws SocketException {
        // Collects the MAC of every interface that has a hardware address, keyed by interface
        // name; interfaces with a null hardware address are left out.
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        if(networkInterfaces == null){
            return null;
        }
        List<NetworkInterface> networkInterfaceList = Collections.list(networkInterfaces);
        Map<String, String> map = new HashMap<String, String>();
        for (NetworkInterface nwi : networkInterfaceList) {
            byte[] macBytes = nwi.getHardwareAddress();
            if(macBytes != null){
                StringBuilder sb = new StringBuilder();
                for(byte b : macBytes) {
                    sb.append(String.format("%02x:", b));
                }
                if(sb.length()>0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                map.put(nwi.getName(), sb.toString());
            }
        }
        List<String> keys = new ArrayList<String>(map.keySet());
        List<String> keys_wlan = new ArrayList<String>();
        List<String> keys_eth = new ArrayList<String>();
        List<String> keys_rev = new ArrayList<String>();
        List<String> keys_dummy = new ArrayList<String>();
        List<String> keys_usbnet = new ArrayList<String>();
        List<String> keys_rmnet = new ArrayList<String>();
        List<String> keys_other = new ArrayList<String>();
        String tmpkey = null;
        // Puts each name in a bucket by prefix, with the first matching test winning. For example,
        // "rev_rmnet0" matches the rev_rmnet test and is never considered as rmnet_usb.
        while(keys.size()>0){
            tmpkey = keys.remove(0);
            if(tmpkey.startsWith("wlan")){
                keys_wlan.add(tmpkey);
            } else if(tmpkey.startsWith("eth")){
                keys_eth.add(tmpkey);
            } else if(tmpkey.startsWith("rev_rmnet")){
                keys_rev.add(tmpkey);
            } else if(tmpkey.startsWith("dummy")){
                keys_dummy.add(tmpkey);
            } else if(tmpkey.startsWith("usbnet")){
                keys_usbnet.add(tmpkey);
            } else if(tmpkey.startsWith("rmnet_usb")){
                keys_rmnet.add(tmpkey);
            } else{
                keys_other.add(tmpkey);
            }
        }
        // Each bucket is sorted as plain strings, so "wlan10" comes before "wlan2".
        Collections.sort(keys_wlan);
        Collections.sort(keys_eth);
        Collections.sort(keys_rev);
        Collections.sort(keys_dummy);
        Collections.sort(keys_usbnet);
        Collections.sort(keys_rmnet);
        Collections.sort(keys_other);
        // keys is empty after the loop and is reused for the final order: wlan, eth, rev_rmnet,
        // dummy, usbnet, rmnet_usb, then others. For example, eth0, wlan1 and wlan0 give wlan0,
        // wlan1, eth0.
        keys.addAll(keys_wlan);
        keys.addAll(keys_eth);
        keys.addAll(keys_rev);
        keys.addAll(keys_dummy);
        keys.addAll(keys_usbnet);
        keys.addAll(keys_rmnet);
        keys.addAll(keys_other);
        // When no interface has a hardware address the result is an empty array, not null.
        String[] macList = new String[keys.size()];
        for (int i = 0; i < macList.length; i++) {
            macList[i] = map.get(keys.get(i));
        }
        return macList;
    }

    /**
     * Splits vold.fstab on single spaces. For each token containing dev_mount, it takes the token
     * two places later as the mount path and keeps that path only if it exists on disk.
     */
    private static ArrayList<String> getStorageMountPoints(){
        String str = FileUtils.readFileToString("/system/etc/vold.fstab");
        String[] tokens = str.split(" ");
        ArrayList<String> list = new ArrayList<String>();
        for(int i=0;i<tokens.length;i++){
            if(tokens[i].contains("dev_mount")){
                File mount =  new File(tokens[i+2]);
                if(mount.exists()){
                    list.add(tokens[i+2]);
                }
            }
        }
        return list;
    }

    /**
     * On API 23 and above, tries three local sources in turn and returns the first non-null MAC.
     * Below API 23, or when all three fail, it asks WifiManager for the current connection's MAC,
     * which can also be null. Exceptions in each step are swallowed, so a failure only moves on to
     * the next source.
     */
    public String getMacAddress() {
        String result = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String mac = null;
            //方法1：
            try{
                mac = readMacFromSys("wlan0");
            }catch (Throwable e){}
            if(mac == null){
                //方法2：
                try{
                    mac = getMacByInterface();
                }catch (Throwable e){}
            }
            if(mac == null){
                //方法3：
                try{
                    // getMacList orders wlan interfaces first, so this step prefers a Wi-Fi MAC
                    // whenever one is listed.
                    String[] macList = getMacList();//取第一个
                    if(macList.length > 0){
                        mac = macList[0];
                    }
                }catch (Throwable e){}
            }
            if(mac != null){
                return mac;
            }
        }
        WifiManager wifi = (WifiManager) this.context.getSystemService("wifi");
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                result = info.getMacAddress();
            }
        }
        return result;
    }

    /**
     * 通过反射读取系统属性
     * @param context 用于取得 ClassLoader
     * @param key 属性名
     * @return 属性值，失败时为空串
     */
    public String getSystemProperty(Context context,String key) {
        String ret = "";
        try {
            Class<?> classType = context.getClassLoader()
                    .loadClass("android.os.SystemProperties");
            // invoke is given the Class object as its receiver; for a static method like this one
            // the receiver is ignored.
            Method getMethod = classType.getMethod("get", String.class);
            ret = (String)getMethod.invoke(classType, key);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 返回设备机器码
     * @return 返回机器码
     */
    public String getDeviceId(JSONArray illegalIds){
        // The serial number is used unless it is empty or its lowercase form is in illegalIds, so
        // list entries must be lowercase. A missing property yields "unknown", which counts as
        // non-empty.
        String device_data = getSerialNumber();
        // If reading an entry throws, the scan stops there and isContains keeps the value it had,
        // so later entries are not checked.
        boolean isContains = false;
        try{
            if(illegalIds != null){
                if(!TextUtils.isEmpty(device_data)){
                    for(int i=0;i<illegalIds.length();i++){
                        String illegalId = illegalIds.getString(i);
                        if(device_data.toLowerCase().equals(illegalId)){
                            isContains = true;
                            break;
                        }
                    }
                }
            }
        }catch(Exception e){}
        // The fallback chain is MAC, then IMEI, then the stored UUID, then a fixed placeholder;
        // the first non-empty value is used.
        if(TextUtils.isEmpty(device_data) || isContains){
            device_data = getMacAddress();
            if(TextUtils.isEmpty(device_data)){
                device_data = getImei();
                if(TextUtils.isEmpty(device_data)){
                    device_data = getUniversalId(context);
                    if(TextUtils.isEmpty(device_data)){
                        device_data = "000000FFFFFF";
                    }
                }
            }
            // The fallback value is screened against the same list, and if it is rejected, the
            // combined serial, MAC and IMEI string from getDeviceInfo replaces it.
            boolean isContains2=false;
            try{
                if(illegalIds != null){
                    if(!TextUtils.isEmpty(device_data)){
                        for(int i=0;i<illegalIds.length();i++){
                            String illegalId = illegalIds.getString(i);
                            if(device_data.toLowerCase().equals(illegalId)){
                                isContains2 = true;
                                break;
                            }
                        }
                    }
                }
            }catch(Exception e){}
            if(isContains2){
                device_data = getDeviceInfo();
            }
        }
        // Values over 32 characters are replaced by HashUtils.hash; shorter ones are returned as
        // they are, so a 17-character MAC is kept unchanged.
        if(device_data.length()>32){
            device_data = HashUtils.hash(device_data);
        }
        return device_data;
    }

    /**
     * 检查是否有权限
     * @param perm 权限字符串
     * @return 有则返回true
     */
    public boolean hasPermission(String perm){
        // On API 23 and above, calls checkSelfPermission reflectively on the stored context, and
        // any exception or null result counts as not granted. Below API 23, the package manager
        // check decides the result.
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = false;
            try {
                ReflectUtils.loadClass("android.content.Context");
                Integer permissionState = (Integer)ReflectUtils.invokeMethod(this.context, "checkSelfPermission", new Object[] { perm });
                ret = permissionState != null && permissionState.intValue() == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable localThrowable) {}
        } else {
            this.context.checkPermission(perm,android.os.Process.myPid(),android.os.Process.myUid());
            ret = this.context.getPackageManager().checkPermission(perm,
                    getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return ret;
    }

    /**
     * 获取设备型号
     * @return 设备型号，ex:iphone ,SM927
     */
    public String getModel(){
        String model = Build.MODEL;
        return model.trim();
    }

    /**
     * 获取设备品牌
     */
    public String getDeviceBrand(){
        return Build.BRAND.trim();
    }

    /**
     * 获取开发板型号
     */
    public String getHardware(){
        return Build.HARDWARE.trim();
    }

    /**
     * 获取系统制造商
     */
    public String getVendor() {
        // On failure getSystemProperty yields the empty string, which trims to empty.
        String manufacturer = getSystemProperty(this.context,"ro.vendor");
        return manufacturer.trim();
    }

    /**
     * @return 设备名称
     */
    public String getProductDevice() {
        String output = getSystemProperty(this.context,"ro.product.device");
        return output.trim();
    }

    public String getDeviceInfo(){
        StringBuffer sb = new StringBuffer();
        String serial = getSerialNumber();
        String mac = getMacAddress();
        String imei = getImei();
        if(!TextUtils.isEmpty(serial)){
            sb.append(serial);
        }
        if(!TextUtils.isEmpty(mac)){
            if(!TextUtils.isEmpty(serial)){
                sb.append("&");
            }
            sb.append(mac);
        }
        if(!TextUtils.isEmpty(imei)){
            if(!TextUtils.isEmpty(mac) || !TextUtils.isEmpty(serial)){
                sb.append("&");
            }
            sb.append(imei);
        }
        if(sb.toString().length()>32){
            return HashUtils.hash(sb.toString());
        }
        return sb.toString();
    }

    /**
     * Reads the IMEI only when READ_PHONE_STATE is granted. It returns null when the telephony
     * service is missing, the permission is absent, the call throws, or the value is empty.
     */
    public String getImei(){
        String result = null;
        TelephonyManager telManager = (TelephonyManager) getSystemService("phone");
        if (telManager != null) {
            String imei = null;
            try{
                if ( hasPermission("android.permission.READ_PHONE_STATE") ) {
                    imei = telManager.getDeviceId();
                }
            }catch(Throwable e){}
            if(!TextUtils.isEmpty(imei)){
                result = imei;
            }
        }
        return result;
    }
    /**
     * 获取设备的序列号Serial Number
     * @return 设备的序列号Serial Number
     */
    public String getSerialNumber() {
        // Reads ro.serialno reflectively with "unknown" as the default for a missing property. It
        // returns null when reflection fails or when the device is below API 9.
        String serialNumber = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                serialNumber = (String)get.invoke(c, "ro.serialno", "unknown");
            } catch (Throwable e) {}
        }
        return serialNumber;
    }

    /**
     * 获取系统版本
     * @return String
     */
    public String getOsVersion(){
        final String os = Build.VERSION.RELEASE;
        return os.trim();
    }

    public String getPackageName(){
        return this.context.getPackageName();
    }

    /**
     * Falls back to "1.0" only when the package lookup throws; if the package is found but its
     * versionName is null, null is returned.
     */
    public String getVersionName(){
        String version = "1.0";
        try {
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            version = pi.versionName;
        } catch (Throwable localThrowable) {
        }
        return version;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getVersionCode(){
        int versionCode = 0;
        try {
            PackageInfo pi = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Throwable localThrowable) {
        }
        return versionCode;
    }

}
