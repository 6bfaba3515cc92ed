package qualeren.sharep.hardware;

import android.os.BatteryManager;

/**
 * Snapshot of battery state using BatteryManager constants; -1, false and "" mark values not yet
 * filled in.
 */
public class BatteryInfo {

    public int health = -1;
    public int level = -1;
    public int plugged = -1;
    public boolean present = false;
    public int scale = -1;
    public int status = -1;
    public String technology = "";
    public int temperature = -1;
    public int voltage = -1;

    /**
     * Integer division truncates, so level 2 of scale 3 gives 66. A scale of 0 throws
     * ArithmeticException, and with both fields at -1 the result is 100.
     */
    public int getPercent() {
        return (level * 100) / scale;
    }

    /**
     * Statuses not listed here, including the -1 default, read as "Unknown".
     */
    public String getStatusText() {
        String statusString = "Unknown";
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = "Not Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusString = "Full";
                break;
        }
        return statusString;
    }

    public String getHealthText() {
        String healthString = "Unknown";
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthString = "Cold";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = "Unspecified Failure";
                break;
        }
        return healthString;
    }

    public String getPlugText() {
        String plugString = "Unknown";
        switch (plugged) {
            // 0 means no power source is connected; combined or unlisted values fall through to
            // "Unknown".
            case 0:
                plugString = "Battery";
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugString = "AC Charger";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugString = "USB Port";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugString = "Wireless";
                break;
        }
        return plugString;
    }
}
