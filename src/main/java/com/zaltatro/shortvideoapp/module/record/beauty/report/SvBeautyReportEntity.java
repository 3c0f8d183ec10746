/*
 * Gathers device, CPU, GPU and memory details for a beauty-effect report into one lazily created
 * shared instance, and serializes its public fields to JSON in toString. The constructor fills
 * cpuMode from DeviceInfoHelper. setupInGlThread reads the GL strings on the calling thread, then
 * starts a worker thread that runs the shell commands in CPU_FREQ_CMDS to fill the frequency and
 * memory fields. Until that worker finishes, those fields are still null.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.report;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.shortvideo.common.helper.DeviceInfoHelper;
import com.zaltatro.shortvideo.common.model.entity.BaseEntity;
import com.zaltatro.shortvideo.common.util.CommandUtil;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvBeautyReportEntity implements BaseEntity {
    /** 设备型号 */
    public String cpuMode = Build.HARDWARE + Build.BOARD;
    /** cpu最大频率 */
    public String cpuMaxFreq;
    /** cpu频率 */
    public String cpuCurFreq;
    /** GPU */
    public String gRenderer;
    /** GLVendor */
    public String glVendor;
    /** glVersion */
    public String glVersion;
    /** FPS */
    public String fps;
    /** 系统 */
    public String os = String.valueOf(Build.VERSION.SDK_INT);
    /** 总内存 */
    public String memInfo;
    public MediaInfo mediaInfo;

    private static final String SAVE_KEY = "key_SvBeautyReportEntity";
    private static SvBeautyReportEntity sReportEntity;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock keeps two racing threads from each creating one.
     */
    public static SvBeautyReportEntity getInstance() {
        if (sReportEntity == null) {
            synchronized (SvBeautyReportEntity.class) {
                if (sReportEntity == null) {
                    sReportEntity = new SvBeautyReportEntity();
                }
            }
        }
        return sReportEntity;
    }

    protected SvBeautyReportEntity() {
        cpuMode = DeviceInfoHelper.getInstance().getInfo("cpu_info");
    }

    /**
     * Must run on a thread with a current GL context, since glGetString reads from that context. A
     * non-empty gRenderer means the values were already gathered, so later calls return at once.
     * The shell reads run on a background thread.
     */
    public void setupInGlThread() {
        if (!TextUtils.isEmpty(gRenderer)) {
            return; // 已经生成过
        }
        gRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
        glVersion = GLES20.glGetString(GLES20.GL_VERSION);
        // The shell reads run off the GL thread. Their fields are written later, so a toString
        // call made right after setupInGlThread can still show cpuMaxFreq, cpuCurFreq and memInfo
        // as null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Indices 0 and 1 read cpu0's maximum and current frequency only, as whatever raw
                // text the sysfs files hold.
                cpuMaxFreq = CommandUtil.exec(CPU_FREQ_CMDS[0]);
                cpuCurFreq = CommandUtil.exec(CPU_FREQ_CMDS[1]);
                getTotalMem();
            }
        }).start();
    }

    /**
     * Takes the text after the first colon of the MemTotal line, for example "MemTotal:  3774872
     * kB" becomes "3774872 kB". Empty output, or output with no colon, leaves memInfo unchanged.
     */
    private void getTotalMem() {
        String temp = CommandUtil.exec(CPU_FREQ_CMDS[2]);
        if (!TextUtils.isEmpty(temp)) {
            String[] sArr = temp.split(":");
            if (sArr.length > 1) {
                memInfo = sArr[1].trim();
            }
        }
    }

    /**
     * The process id is appended to each of these prefixes, so grep keeps only the top lines that
     * mention this process.
     */
    public static final String CPU_RATE_LEQ_26 = "top -s cpu | grep ";

    public static final String CPU_RATE_GEQ_26 = "top -o PID -o %CPU -s 2 | grep ";

    public static final String[] CPU_FREQ_CMDS = {
            "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
            "cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
            "cat /proc/meminfo | grep MemTotal"};

    /**
     * Picks the parser by SDK level: below 26 (O) it returns the first percentage text, otherwise
     * the per-core float formatted as a string.
     */
    private String getCpuRate() {
        String result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = getCpuRateLow26();
        } else {
            result = String.valueOf(getCpuRateGeq26());
        }
        return result;
    }


    private String getCpuRateLow26() {
        String result = "0%";

        String command = CPU_RATE_LEQ_26 + Process.myPid();
        String temp = CommandUtil.exec(command);
        if (!TextUtils.isEmpty(temp)) {
            // Matches the first number directly followed by "%", for example "12.5%" in a top
            // line. With no match, the "0%" default stays.
            Pattern pattern = Pattern.compile("[\\d.]+%");
            Matcher matcher = pattern.matcher(temp);
            if (matcher.find()) {
                result = matcher.group();
            }
        }
        return result;
    }

    /**
     * 通过top命令的方式来获取进程CPU的利用率
     *
     * @return CPU的利用率
     */
    private float getCpuRateGeq26() {
        float cpuRate = 0;
        String command = CPU_RATE_GEQ_26 + Process.myPid();
        String temp = CommandUtil.exec(command);
        if (!TextUtils.isEmpty(temp)) {
            // Splitting on a single space means runs of spaces yield empty tokens. Index 1 is
            // whatever token follows the first space, with 0F passed as the parse fallback.
            String[] cpuSplit = temp.split(" ");
            if (cpuSplit.length > 1) {
                // 先取出CPU原始值
                cpuRate = StringUtils.parseFloatOr(cpuSplit[1], 0F);
                /*
                 * 用取值除以CPU的总处理器个数
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Turns a multi-core total into a per-core share, for example a raw 400 on 8
                    // processors gives 50.
                    cpuRate /= getCpuProcessors();
                }
            }
        }
        return cpuRate;
    }

    private int getCpuProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public String toString() {
        // The output is built by JsonUtils2 from this instance, so it covers the fields set so
        // far, including the ones still null.
        return JsonUtils2.toJson(this);
    }
}
