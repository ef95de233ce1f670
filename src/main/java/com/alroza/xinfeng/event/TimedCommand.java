package com.alroza.xinfeng.event;

/**
 * A start or stop command for a device, carrying its id; type 1 means start and 2 means stop.
 */
public class TimedCommand {

    private int type;

    private long deviceId;

    public static TimedCommand ofStart(long deviceId) {
        return create(deviceId, 1);
    }

    public static TimedCommand ofStop(long deviceId) {
        return create(deviceId, 2);
    }

    private static TimedCommand create(long deviceId, int type) {
        TimedCommand command = new TimedCommand();
        command.deviceId = deviceId;
        command.type = type;
        return command;
    }

    public long getDeviceId() {
        return deviceId;
    }

    /**
     * Any type other than 2 counts as not a stop, so a start command returns false here.
     */
    public boolean isStop() {
        return type == 2;
    }
}
