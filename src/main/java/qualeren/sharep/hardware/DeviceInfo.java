package qualeren.sharep.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.StatFs;

import java.io.RandomAccessFile;
import java.util.List;

/**
 * Lazily created singleton that holds the CPU and battery details and formats them into info.
 */
public class DeviceInfo {

    public static boolean memoryEnabled = true;
    public static boolean storageEnabled = true;
    public static boolean cpuUsageEnabled = true;

    public static int sampleCount = 0;

    public CpuInfo cpuInfo = null;
    public BatteryInfo batteryInfo = null;

    public List<Sensor> sensors = null;

    public String info = "";

    private static DeviceInfo instance = null;

    public static SystemFileReader frequencyReader = new SystemFileReader();

    /**
     * Construction runs CPU detection, so the first getInstance call reads /proc and /sys.
     */
    private DeviceInfo() {
        super();

        cpuInfo = new CpuInfo();
        batteryInfo = new BatteryInfo();

        initCpu();
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    /**
     * Only clears the shared instance; the next getInstance builds and detects a new one, while
     * existing references keep the old object.
     */
    public void reset() {
        instance = null;
    }

    public float getFreeStorageGb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // blocks is 4,096,000,000, past the int range. Dividing by 1024 three times gives about
        // 3.81.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getFreeBlocks();
        return bytesAvailable / 1024.f / 1024.f / 1024.f;
    }

    public int getAvailableMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return (int) (mi.availMem / 1024 / 1024);
    }

    public float getTotalStorageGb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        return bytesAvailable / 1024.f / 1024.f / 1024.f;
    }

    public int getTotalMemoryMb() {
        int x = 0;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // The first line reads like "MemTotal:  1869344 kB"; the last token before " kB" is
            // the size, and 1869344 / 1024 gives 1825. Returns 0 if the file cannot be read.
            String load = reader.readLine();

            String[] memoryStr = load.split(" kB");
            String[] memory = memoryStr[0].split(" ");
            x = Integer.parseInt(memory[(memory.length - 1)]);
            return Math.round(x / 1024);
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        return x;
    }

    public void initCpu() {
        cpuInfo.init();
    }

    public void buildInfoText() {
        info = "";
        info += "CPU : " + cpuInfo.processorName + "\n";
        info += "Name : " + cpuInfo.socName + "\n";
        if (cpuInfo.model != "") {
            info += "Model : " + cpuInfo.model + "\n";
        }

        info += "Arch : " + cpuInfo.archName + "\n";
        info += "Rev : " + cpuInfo.revisionName + "\n";
        info += "Cores : " + cpuInfo.cores + "\n";

        if (cpuInfo.compCores > 0) {
            info += "Comp. Cores : " + cpuInfo.compCores + "\n";
        }

        if (cpuInfo.processNm > 0) {
            info += "Process : " + cpuInfo.processNm + " nm\n";
        }

        // maxFreq is in kHz, so 1512000 prints as 1512 and the -1 default prints 0.
        info += "Max Clock : " + (cpuInfo.maxFreq / 1000) + " MHz\n";

        info += "GPU Vendor : " + cpuInfo.gpuVendor + "\n";
        info += "GPU Renderer : " + cpuInfo.gpuRenderer + "\n";

        // implementer stays -1 unless /proc/cpuinfo had an implementer line, so this ID block
        // appears only for parsed ARM CPUs.
        if (cpuInfo.implementer >= 0) {
            info += "Impl.id : 0x" + Integer.toHexString(cpuInfo.implementer)
                    + "\n";
            info += "Arch.id : 0x" + Integer.toHexString(cpuInfo.archCode)
                    + "\n";
            info += "Var.id : " + cpuInfo.variant + "\n";
            info += "Part.id : 0x" + Integer.toHexString(cpuInfo.partCode)
                    + "\n";
            info += "Rev.id : " + cpuInfo.revisionCode + "\n";
            info += "\n";
        }
        info += "Model : " + android.os.Build.MODEL + " ("
                + android.os.Build.PRODUCT + ")\n";
        info += "Manufacturer : " + android.os.Build.MANUFACTURER + "\n";
        info += "Board : " + android.os.Build.BOARD + "\n";
        info += "Hardware : " + android.os.Build.HARDWARE + "\n";
        info += "Android Ver. : " + android.os.Build.VERSION.RELEASE + "\n";

        info += "\nCPUInfos : \n" + frequencyReader.readCpuInfo() + "\n";
    }

    public void refreshCpu() {
        try {
            cpuInfo.refresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
