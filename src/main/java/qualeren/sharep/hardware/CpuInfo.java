package qualeren.sharep.hardware;

import android.os.Build;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Detects CPU details from Build, /proc/cpuinfo and the cpufreq files under /sys; fields keep -1,
 * 0 or "" when a source lacks the value.
 */
public class CpuInfo {

    public String processorName = "";
    public String socName = "";
    public String model = "";
    public String archName = "";
    public String revisionName = "";
    public String gpuVendor = "";
    public String gpuRenderer = "";

    public int implementer = -1; /* Implementer */
    public int archCode = -1; /* Architecture code */
    public int variant = -1; /* Variant */
    public int partCode = -1; /* Part code */
    public int revisionCode = -1; /* Revision code */
    public int cores = 1; /* number of cores/threads */
    public int compCores = 0; /* number of complementary cores, big.LITTLE */
    public int minFreq = -1; /* minimum frequency in kHz */
    public int maxFreq = -1; /* maximum frequency in kHz */
    public int processNm = -1; /* process size in nm */
    public int tier = 0;

    public int[] coreFreqs = null;
    public CpuUsage cpuUsage = null;

    public int cpuFlags = 0;
    public int cpuId = 0;

    /**
     * Picks a parser by Build.CPU_ABI, testing "armeabi" first. An ABI matching none, such as
     * "arm64-v8a", skips parsing and keeps the current fields.
     */
    private boolean detectCpu() throws IOException {
        if (Build.CPU_ABI.contains("armeabi")) {
            return parseArmInfo();
        } else if (Build.CPU_ABI.contains("x86")) {
            return parseX86Info();
        } else if (Build.CPU_ABI.contains("mips")) {
            return parseMipsInfo();
        }
        return true;
    }

    // parse /proc/cpuinfo
    private boolean parseArmInfo() throws IOException {

        // findInLine searches only the current line. After a match, nextLine returns the text
        // after the key with its leading space, and Integer.decode accepts both "0x41" and "7".
        Scanner s = new Scanner(new FileInputStream("/proc/cpuinfo"));
        String newline = System.getProperty("line.separator");

        String hardData = Build.HARDWARE.toLowerCase(Locale.ENGLISH);
        String modelId = Build.MODEL.toLowerCase(Locale.ENGLISH);
        String boardData = Build.BOARD.toLowerCase(Locale.ENGLISH);

        tier = 1;

        minFreq = readMinFreq();
        maxFreq = readMaxFreq();

        String hardwareStr = "";

        try {
            while (s.hasNextLine()) {
                if ((s.findInLine("Processor\t:")) != null)
                    processorName = s.nextLine();
                if ((s.findInLine("model name\t:")) != null)
                    processorName = s.nextLine();
                if ((s.findInLine("CPU implementer\t:")) != null)
                    implementer = Integer.decode(s.next());
                if ((s.findInLine("CPU variant\t:")) != null)
                    variant = Integer.decode(s.next());
                // Both spellings of the architecture key are tried, with and without the tab
                // before the colon.
                if ((s.findInLine("CPU architecture:")) != null)
                    archCode = Integer.decode(s.next());
                if ((s.findInLine("CPU architecture\t:")) != null)
                    archCode = Integer.decode(s.next());
                if ((s.findInLine("CPU part\t:")) != null)
                    partCode = Integer.decode(s.next());
                if ((s.findInLine("CPU revision\t:")) != null)
                    revisionCode = Integer.decode(s.next());
                if ((s.findInLine("Hardware\t:")) != null)
                    hardwareStr = s.nextLine();
                String newLine = s.nextLine();
            }
        } catch (Exception ex) {
            // Any failure, such as Integer.decode on a non-numeric value, ends the scan; fields
            // read so far are kept.
            ex.printStackTrace();
        }

        // Packs the IDs into one int: implementer in bits 31-24, variant 23-20, architecture
        // 19-16, part 15-4, revision 3-0. Implementer 0x41, variant 2, architecture 7, part 0xC09
        // and revision 1 give 0x4127C091. Fields still at -1 are left out, and an implementer of
        // 0x80 or more sets the sign bit, making cpuId negative.
        cpuId = 0;
        if (implementer >= 0) {
            cpuId |= (implementer & 0xff) << 24;
        }
        if (variant >= 0) {
            cpuId |= (variant & 0xf) << 20;
        }
        if (archCode >= 0) {
            cpuId |= (archCode & 0xf) << 16;
        }
        if (partCode >= 0) {
            cpuId |= (partCode & 0xfff) << 4;
        }
        if (revisionCode >= 0) {
            cpuId |= revisionCode & 0xf;
        }

        // The raw processor line remains the name when the implementer matches no case below.
        socName = processorName;
        // Within the branch that names ARM parts, later checks overwrite earlier ones in this
        // order: part code, Build.HARDWARE, Build.BOARD, Build.MODEL, the /proc Hardware line, and
        // last the GPU vendor.
        switch (implementer) {
            case 0x41:
                socName = "ARM";
                if (partCode == 0x920) {
                    socName += " ARM920T";
                } else if (partCode == 0x926) {
                    socName += " ARM926EJ";
                } else if (partCode == 0xB36) {
                    socName += " ARM1136";
                } else if (partCode == 0xB56) {
                    socName += " ARM1156";
                } else if (partCode == 0xB76) {
                    socName += " ARM1176";
                } else if (partCode == 0xC05) {
                    socName += " Cortex-A5";
                } else if (partCode == 0xC07) {
                    socName += " Cortex-A7";
                } else if (partCode == 0xC08) {
                    socName += " Cortex-A8";
                } else if (partCode == 0xC09) {
                    socName += " Cortex-A9";
                } else if (partCode == 0xC0C) {
                    socName += " Cortex-A12";
                } else if (partCode == 0xC0F) {
                    socName += " Cortex-A15";
                } else if (partCode == 0xC14) {
                    socName += " Cortex-R4";
                } else if (partCode == 0xC15) {
                    socName += " Cortex-R5";
                } else if (partCode == 0xC20) {
                    socName += " Cortex-M0";
                } else if (partCode == 0xC21) {
                    socName += " Cortex-M1";
                } else if (partCode == 0xC23) {
                    socName += " Cortex-M3";
                } else if (partCode == 0xC24) {
                    socName += " Cortex-M4";
                } else {
                    // Unlisted parts show their hex code, so 0xd03 becomes "ARM 0xd03".
                    socName += " 0x" + Integer.toHexString(partCode);
                }

                if (partCode == 0xC05 || partCode == 0xC07 || partCode == 0xC08
                        || partCode == 0xC09 || partCode == 0xC0C || partCode == 0xC0F
                        || partCode == 0xC14 || partCode == 0xC15
                        || partCode == 0xC20 || partCode == 0xC21
                        || partCode == 0xC23 || partCode == 0xC24) {
                    tier = 4;
                }

                // archName keeps the core name even when the checks below replace socName with a
                // chip name.
                archName = socName;

                if (hardData.contains("smdkc210") || hardData.contains("smdk4210")) {
                    socName = "Samsung Exynos 4210";
                    processNm = 45;
                    tier = 6;
                } else if (hardData.contains("smdk4x12")) {
                    // Relies on init counting cores before detectCpu runs; any count other than 4
                    // or 2 leaves socName unchanged.
                    if (cores == 4) {
                        socName = "Samsung Exynos 4412";
                    } else if (cores == 2) {
                        socName = "Samsung Exynos 4212";
                    }
                    tier = 6;
                    processNm = 32;
                } else if (hardData.contains("universal5410")) {
                    socName = "Samsung Exynos Octa 5410";
                    archName = "ARM Cortex-A15 + ARM Cortex-A7";
                    compCores = 4;
                    tier = 6;
                    processNm = 28;

                } else if (hardData.contains("sun4i")) {
                    socName = "Allwinner A10";
                    processNm = 55;
                } else if (hardData.contains("sun5i")) {
                    socName = "Allwinner A13";
                    processNm = 45;
                } else if (hardData.contains("sun7i")) {
                    socName = "Allwinner A20";
                } else if (hardData.contains("sun6i")) {
                    socName = "Allwinner A31";
                    processNm = 40;
                }
                if (boardData.contains("herring") || boardData.contains("aries")) {
                    socName = "Samsung Exynos 3110";
                    tier = 6;
                    processNm = 45;
                } else if (boardData.contains("tuna")) {
                    socName = "TI OMAP 4460";
                    tier = 7;
                    processNm = 45;
                } else if (boardData.contains("manta")) {
                    socName = "Samsung Exynos 5250";
                    tier = 6;
                    processNm = 32;
                } else if (boardData.contains("piranha") || modelId.contains("gt-i9100g") || modelId.contains("xt910")) {
                    socName = "TI OMAP 4430";
                    tier = 7;
                    processNm = 45;
                } else if (boardData.contains("capri")) {
                    socName = "Broadcom BCM28155";
                    processNm = 40;
                } else if (boardData.contains("rhea")) {
                    socName = "Broadcom BCM21654/G";
                    processNm = 40;
                } else if (boardData.contains("smdk4x12")) {
                    if (cores == 4) {
                        socName = "Samsung Exynos 4412";
                    } else if (cores == 2) {
                        socName = "Samsung Exynos 4212";
                    }
                    tier = 6;
                    processNm = 32;
                } else if (boardData.contains("montblanc")) {
                    socName = "STE NovaThor U8500";
                    tier = 8;
                    processNm = 45;
                }
                if (modelId.contains("gt-i9100g") || modelId.contains("xt910")) {
                    socName = "TI OMAP 4430";
                    tier = 7;
                    processNm = 45;
                } else if (modelId.contains("gt-i8190l")) {
                    socName = "STE NovaThor U8420";
                    tier = 8;
                    processNm = 45;
                } else if (modelId.contains("gt-i8190") || modelId.contains("gt-i9070p") || modelId.contains("st25i")) {
                    socName = "STE NovaThor U8500";
                    tier = 8;
                    processNm = 45;
                }
                String Hardware = hardwareStr.toLowerCase(Locale.ENGLISH);
                // Repeats the universal5410 test on the /proc Hardware line, so either source sets
                // the same values.
                if (Hardware.contains("universal5410")) {
                    socName = "Samsung Exynos Octa 5410";
                    archName = "ARM Cortex-A15 + ARM Cortex-A7";
                    compCores = 4;
                    tier = 6;
                    processNm = 28;
                }

                // These branches match only if gpuVendor and gpuRenderer were filled before
                // detectCpu; otherwise socName comes from the board and model checks above.
                if (gpuVendor.contains("NVIDIA Corporation")) {
                    socName = gpuRenderer;
                    tier = 9;

                    // String.matches needs the whole string to match, so "NVIDIA Tegra 3" does not
                    // match here.
                    if (socName.matches("NVIDIA Tegra") || gpuRenderer.matches("NVIDIA Tegra 2")) {
                        socName = "NVIDIA Tegra 2";
                    }
                    if (gpuRenderer.contains("Tegra 3")) {
                        compCores = 1;
                        processNm = 40;
                        tier = 10;
                    } else if (gpuRenderer.contains("Tegra 4")) {
                        if (partCode == 0xC0F) {
                            compCores = 1;
                        }
                        processNm = 28;
                    }
                } else if (gpuVendor.contains("Hisilicon")) {
                    if (partCode == 0xC09) {
                        socName = "HiSilicon K3V2";
                    } else if (partCode == 0xC0F) {
                        socName = "HiSilicon K3V3";
                    }
                }
                break;
            case 0x51:
                // Parts without a case keep the raw processor line as socName.
                switch (partCode) {
                    case 0x0F:
                        socName = "Qualcomm Snapdragon S1";
                        archName = "Scorpion";
                        tier = 5;
                        break;
                    case 0x4d:
                        socName = "Qualcomm Snapdragon S4";
                        archName = "Krait";
                        tier = 5;

                        if (gpuRenderer.contains("203")) {
                            processNm = 45;
                        } else if (gpuRenderer.contains("225")
                                || gpuRenderer.contains("305")
                                || gpuRenderer.contains("320")) {
                            processNm = 28;
                        }
                        break;
                    case 0x2D:
                        archName = "Scorpion";
                        tier = 5;

                        if (gpuRenderer.contains("205")) {
                            socName = "Qualcomm Snapdragon S2";
                            processNm = 45;
                        } else if (gpuRenderer.contains("220")) {
                            socName = "Qualcomm Snapdragon S3";
                            processNm = 45;
                        }
                        break;
                    case 0x6F:
                        socName = "Qualcomm Snapdragon";
                        archName = "Krait";
                        processNm = 28;
                        tier = 5;

                        if (gpuRenderer.contains("330")) {
                            socName = "Qualcomm Snapdragon 800";
                            archName = "Krait 400";
                        } else if (gpuRenderer.contains("320")) {
                            // maxFreq is in kHz, so the cut is 1,650,000 kHz, or 1.65 GHz. A
                            // failed read leaves -1, which takes this branch.
                            if (maxFreq <= (1650 * 1000)) {
                                socName = "Qualcomm Snapdragon S4 Pro";
                            } else {
                                socName = "Qualcomm Snapdragon 600";
                                archName = "Krait 300";
                            }
                        } else if (gpuRenderer.contains("305")) {
                            socName = "Qualcomm Snapdragon 400";

                            if (maxFreq <= (1650 * 1000)) {
                                archName = "Krait 200";
                            } else {
                                archName = "Krait 300";
                            }
                        } else if (gpuRenderer.contains("203")) {
                            socName = "Qualcomm Snapdragon 200";
                            processNm = 45;
                        }
                        break;
                }
                if (boardData.contains("mako")) {
                    socName = "Qualcomm Snapdragon S4 Pro";
                    archName = "Krait";
                } else if (boardData.contains("mahimahi")) {
                    model = "QSD 8250";
                }
                String HardwareQc = hardwareStr.toLowerCase(Locale.ENGLISH);
                // model takes the Hardware line as read, leading space included, unless the line
                // names apq8064.
                if (HardwareQc.contains("qualcomm") || HardwareQc.contains("qct")
                        || HardwareQc.contains("msm")) {
                    model = hardwareStr;
                    if (HardwareQc.contains("apq8064")) {
                        socName = "Qualcomm Snapdragon S4 Pro";
                        archName = "Krait";
                        model = "APQ8064";
                    }
                }
                break;
            case 0x56:
                socName = "Marvell";
                socName += " 0x" + Integer.toHexString(partCode);
                break;
            case 0x4D:
                socName = "Motorola";
                socName += " 0x" + Integer.toHexString(partCode);
                break;
            case 0x44:
                socName = "Digital";
                socName += " 0x" + Integer.toHexString(partCode);
                break;
            case 0x69:
                socName = "Intel";
                socName += " 0x" + Integer.toHexString(partCode);
                break;
        }
        // Variant 2 and revision 1 give "r2p1".
        if (variant != -1 && revisionCode != -1) {
            revisionName = "r" + variant + "p" + revisionCode;
        }
        return true;
    }

    private boolean parseMipsInfo() throws IOException {

        Scanner s = new Scanner(new FileInputStream("/proc/cpuinfo"));
        String newline = System.getProperty("line.separator");

        tier = 2;

        maxFreq = readMaxFreq();

        try {
            // Every line containing "cpu model" or "processor" overwrites its field, so the last
            // match wins. A matching line without ": " throws and silently ends the scan.
            while (s.hasNextLine()) {
                String newLine = s.nextLine();
                if (newLine.contains("cpu model")) {
                    socName = newLine;
                    socName = newLine.split(": ")[1];
                }
                if (newLine.contains("processor")) {
                    processorName = newLine;
                    processorName = newLine.split(": ")[1];
                }
            }
        } catch (Exception ex) {
        } finally {
            s.close();
        }
        archName = "MIPS";
        if (processorName != "0") {
            model = processorName;
        }

        return true;
    }

    /**
     * There is no catch here, so Scanner errors propagate after the scanner is closed.
     */
    private boolean parseX86Info() throws IOException {

        Scanner s = new Scanner(new FileInputStream("/proc/cpuinfo"));
        String newline = System.getProperty("line.separator");

        tier = 3;

        maxFreq = readMaxFreq();

        try {
            while (s.hasNextLine()) {
                if ((s.findInLine("model name\t:")) != null)
                    processorName = s.nextLine();
                String newLine = s.nextLine();
            }
        } finally {
            s.close();
        }
        socName = processorName;
        // " X CPU @ 1.60GHz" becomes " X CPU": the clock suffix is dropped and the leading space
        // is kept.
        socName = processorName.split(" @ ")[0];

        archName = "x86";
        return true;
    }

    /**
     * Counts the cpu0 to cpu9 entries. If the directory is missing, listFiles returns null and the
     * result falls back to 1.
     */
    private int countCores() {
        int j = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CoreDirFilter());
            j = files.length;
        } catch (Exception ex) {
            j = 1;
        }
        return j;
    }

    /**
     * Returns "" when the file cannot be opened.
     */
    public String readGovernor() {
        try {
            RandomAccessFile freqreader = new RandomAccessFile(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", "r");
            return freqreader.readLine();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Current frequency of one core in kHz. Only indexes 0 to 7 are read; other indexes and failed
     * reads give -1.
     */
    public int readCoreFreq(int coreInd) {
        int freq = -1;
        switch (coreInd) {
            case 0:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu3/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu4/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 5:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu5/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 6:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu6/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 7:
                try {
                    freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu7/cpufreq/scaling_cur_freq");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                freq = -1;
                break;
        }
        return freq;
    }

    /**
     * Read from cpu0 only, in kHz; returns -1 on failure.
     */
    public int readMaxFreq() {
        int freq = -1;
        try {
            freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return freq;
    }

    public int readMinFreq() {
        int freq = -1;
        try {
            freq = DeviceInfo.frequencyReader.readInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return freq;
    }

    /**
     * cores is counted first because detectCpu uses it, and coreFreqs is sized from it with all
     * entries 0. cpuUsage, created when DeviceInfo.memoryEnabled is set, takes its first
     * /proc/stat sample here.
     */
    public void init() {
        cores = countCores();

        coreFreqs = new int[cores];

        if(DeviceInfo.memoryEnabled) {
            cpuUsage = new CpuUsage();
        }

        try {
            detectCpu();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs init, so cores and cpuUsage start over, while fields that detection does not reach
     * keep their earlier values.
     */
    public void refresh() {
        init();
    }

    class CoreDirFilter implements FileFilter {
        public boolean accept(File pathname) {
            // The whole name must match: "cpu7" passes, while "cpu10", "cpufreq" and "cpuidle" do
            // not.
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }

            return false;
        }
    }
}
