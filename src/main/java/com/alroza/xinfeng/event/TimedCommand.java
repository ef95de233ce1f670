package com.alroza.xinfeng.event;

/**
 * A start or stop command stamped with a time; type 1 means start and 2 means stop.
 */
public class TimedCommand {

    private int type;

    private long time;

    public static TimedCommand ofStart(long time) {
        return create(time, 1);
    }

    public static TimedCommand ofStop(long time) {
        return create(time, 2);
    }

    private static TimedCommand create(long time, int type) {
        TimedCommand command = new TimedCommand();
        command.time = time;
        command.type = type;
        return command;
    }

    public long getTime() {
        return time;
    }

    /**
     * Any type other than 2 counts as not a stop, so a start command returns false here.
     */
    public boolean isStop() {
        return type == 2;
    }
}
