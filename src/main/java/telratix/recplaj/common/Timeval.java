package telratix.recplaj.common;

import java.util.Date;

/**
 * Holds a time as seconds plus microseconds. The millisecond constructors fill all three fields,
 * while the (secs, usecs) constructor leaves time_msecs at 0.
 */
public class Timeval {

  public long time_secs;
  public long time_usecs;
  public long time_msecs;

  public Timeval() {
    time_msecs = new Date().getTime();
    time_secs = time_msecs / 1000;
    time_usecs = (time_msecs - (time_secs * 1000)) * 1000;
  }

  public Timeval(long time_msecs) {
    this.time_msecs = time_msecs;
    time_secs = time_msecs / 1000;
    // Example: 1234567 ms gives secs 1234 and usecs (1234567 - 1234000) * 1000 = 567000.
    time_usecs = (time_msecs - (time_secs * 1000)) * 1000;
  }

  public Timeval(int time_secs, int time_usecs) {
    this.time_secs = time_secs;
    this.time_usecs = time_usecs;
  }

  public double getTimeAsDouble(){
    return asDouble(time_secs, time_usecs);
  }

  public static double asDouble(long secs, long usecs) {
    // Example: 12 s and 500000 us give 12.5.
    return secs + usecs / 1000000d;
  }

  public String toString() {
    return "T_S: " + time_secs + " T_uS: " + time_usecs;
  }

}
