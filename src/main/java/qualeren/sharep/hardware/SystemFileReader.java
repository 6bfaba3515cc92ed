package qualeren.sharep.hardware;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the small text files under /proc and /sys that hold the CPU details.
 */
public class SystemFileReader {

    /**
     * The first line of the file as an integer, e.g. a cpufreq value in kHz.
     */
    public int readInt(String path) throws IOException, NumberFormatException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return Integer.parseInt(reader.readLine().trim());
        } finally {
            reader.close();
        }
    }

    /**
     * The whole of /proc/cpuinfo, or "" when it cannot be read.
     */
    public String readCpuInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
