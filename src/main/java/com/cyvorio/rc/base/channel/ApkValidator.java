/*
 * Decides whether the installed package's channel marker matches its own signing files, and
 * supplies the channel name read from that marker. Both isChannelEnabled and getChannel lead into
 * verifyApk. verifyApk finds the package path through getApkPath, opens it as a jar, and compares
 * META-INF/chs.dis against encoded copies of META-INF/MANIFEST.MF and META-INF/CERT.SF. It also
 * fills the shared channel field, so whichever public method runs first sets the name the other
 * returns. Each check outcome is reported as an "event_valid" analytics event.
 */
package com.cyvorio.rc.base.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.service.ChannelProvider;
import com.cyvorio.rc.modules.util.AnalyticsUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkValidator implements ChannelProvider {

    /**
     * Empty until verifyApk reads a marker file or getChannel applies its fallback; once non-empty
     * it is not recomputed by getChannel.
     */
    private String channel = "";

    @Override
    public boolean isChannelEnabled() {
        // Runs the full check on every call, using the application context, and may set channel as
        // a side effect.
        boolean isValid = verifyApk(BaseApp.getAppContext());
        Logger.e("jdoe", "isValid: " + isValid);
        return isValid;
    }

    @Override
    public String getChannel(Context context) {
        // The jar scan runs only while channel is empty; after the fallback below it is non-empty,
        // so later calls skip the scan.
        if (TextUtils.isEmpty(channel)) {
            verifyApk(context);
        }
        if(TextUtils.isEmpty(channel)) {
            channel = "Examplesoft";
        }
        return channel;
    }

    @Override
    public void stop() {

    }

    /**
     * Returns true only when the marker text contains both encoded strings; a missing path, a
     * missing marker or any exception yields false. Each false result also sends a second event
     * with reason "default fail" after the specific one, so one failed check produces two events.
     */
    private boolean verifyApk(Context context) {
        boolean isValid = false;
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("valid", "false");
            params.put("reason", "path not found");
            AnalyticsUtils.trackEvent("event_valid", params);
            return false;
        }
        InputStream fi = null;
        try {
            JarFile jf = new JarFile(apkPath);
            JarEntry entryM = jf.getJarEntry("META-INF/MANIFEST.MF");
            fi = jf.getInputStream(entryM);
            byte[] datam = FileUtils2.readStream(fi);
            // The marker must contain this exact encoded form of the manifest text; the same holds
            // for the CERT.SF text below.
            String md5M = UrlUtils.encode(new String(datam, "UTF-8"));
            if (fi != null) {
                fi.close();
            }
            JarEntry entryC = jf.getJarEntry("META-INF/CERT.SF");
            fi = jf.getInputStream(entryC);
            byte[] datac = FileUtils2.readStream(fi);
            String md5C = UrlUtils.encode(new String(datac, "UTF-8"));
            if (fi != null) {
                fi.close();
            }
            Logger.e("jdoe", "manifestMd5 :" + md5M + ", certMd5: " + md5C);
            JarEntry entrych = jf.getJarEntry("META-INF/chs.dis");
            if (null == entrych) {
                HashMap<String, String> params = new HashMap<>();
                params.put("valid", "false");
                params.put("reason", "chs not found");
                AnalyticsUtils.trackEvent("event_valid", params);
                return false;
            }
            fi = jf.getInputStream(entrych);
            byte[] datach = FileUtils2.readStream(fi);
            String chs = new String(datach, "UTF-8");
            if (fi != null) {
                fi.close();
            }
            // Channel is the text before the first '=', e.g. "abc=..." gives "abc". It is stored
            // before the comparison, so even a failed check changes what getChannel returns.
            channel = chs.split("=")[0];
            Logger.e("jdoe", "chs :" + chs);
            if (chs.contains(md5M) && chs.contains(md5C)) {
                isValid = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("valid", "true");
                AnalyticsUtils.trackEvent("event_valid", params);
            } else {
                isValid = false;
                HashMap<String, String> params = new HashMap<>();
                params.put("valid", "false");
                params.put("reason", "check fail");
                AnalyticsUtils.trackEvent("event_valid", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("valid", "false");
            params.put("reason", "error");
            AnalyticsUtils.trackEvent("event_valid", params);
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (Exception e) {
                }
            }
        }
        if (!isValid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("valid", "false");
            params.put("reason", "default fail");
            AnalyticsUtils.trackEvent("event_valid", params);
        }
        return isValid;
    }

    /**
     * 读取当前应用安装包的路径
     */
    private String getApkPath(Context context) {
        // An empty result means no context or a failed package lookup, which verifyApk reports as
        // "path not found".
        String srcPath = "";
        if (context != null) {
            try {
                String pkgName = context.getPackageName();
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, 0);
                if (ai != null) {
                    srcPath = ai.sourceDir;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcPath;
    }

}
