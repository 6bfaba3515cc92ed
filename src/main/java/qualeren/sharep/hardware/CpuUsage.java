package qualeren.sharep.hardware;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsage {

    public long usage = 0;

    public long prevTotal = 0;
    public long prevIdle = 0;

    public CpuUsage() {
        readStat();
    }

    private void readStat() {
        try {
            // The first line is "cpu  user nice system idle iowait irq softirq ...", with two
            // spaces after "cpu", so ss[1] is empty and ss[5] is idle.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")),1000);

            final String line = reader.readLine();
            reader.close();

            String[] ss = line.split( " " );

            long totalStat = Long.parseLong(ss[2])+Long.parseLong(ss[3])+Long.parseLong(ss[4])+Long.parseLong(ss[6])+Long.parseLong(ss[7])+Long.parseLong(ss[8]);
            long idleStat = Long.parseLong(ss[5]);

            // Busy delta 300 and idle delta 700 give 30. The constructor's first read measures
            // since boot.
            usage = (long) (((float)(totalStat-prevTotal)*100)/((float)((totalStat-prevTotal)+(idleStat-prevIdle))));

            prevTotal = totalStat;
            prevIdle = idleStat;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getUsage() {
        readStat();

        if(usage < 0) usage = 0;
        if(usage > 100) usage = 100;

        return usage;
    }
}
