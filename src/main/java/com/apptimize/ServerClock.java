package com.apptimize;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Device clock and estimated server clock.
 */
public class ServerClock {
	
	private static final AtomicLong baseTime = new AtomicLong(0);
  private long wallClockCounter = 0L;
  private long elapsedCounter = 0L;

	/**
	 * @return estimated server time
	 */
	public long getEstimatedTime() {
		return getBaseTime() + getElapsedMillis();
	}
	
	/**
	 * @return device wall clock time milliseconds since epoch UTC
	 */
	public long getWallClockMillis() {
		return wallClockCounter != 0 ? wallClockCounter++ : System.currentTimeMillis();
	}
	
	/**
	 * @return device wall clock time seconds since epoch UTC
	 */
	public long getWallClockSeconds() {
		return getWallClockMillis() / 1000;
	}
	
	/**
	 * @return device monotonically increasing uptime clock in ms
	 */
	public long getElapsedMillis() {
    return elapsedCounter != 0 ? elapsedCounter++ : SystemClock.elapsedRealtime();
	}

  /**
	 * @return the same value as getElapsedMillis()
	 */
	public long getUptimeMillis() {
		return getElapsedMillis();
	}
	
	/** 
	 *  @param startMillis as measured by device monotonically increasing clock
	 */
	public long getElapsedSince(long startMillis){
		return getElapsedMillis() - startMillis;
	}
	
	/**
	 * @return base time the difference in milliseconds to the base time from the
   * Unix time. To calculate server/estimated time, add getElapsedMillis()
   * to this value.
  */
	public long getBaseTime()
	{
		long returnValue = baseTime.get();
		if(returnValue == 0){
			long baseTimeEstimate = getWallClockMillis() - getElapsedMillis();
			baseTime.compareAndSet(0, baseTimeEstimate);
			returnValue = baseTime.get();
		}
		return returnValue;
	}

  /**
	 * @param unixMilliseconds time that should be converted to elapsed ms
	 * @return unixMilliseconds converted to a device monotonically increasing clock value bounded by the current elapsed time
	 */
	public long getBoundedElapsed(long unixMilliseconds){
		return Math.min(unixMilliseconds - getBaseTime(), getElapsedMillis());
	}
	
	/**
	 * @return the current best guess at the base time minus an hour.
	 */
	public long getBaseTimeMinusHour()
	{
		return getBaseTime() - 3600*1000;
	}

  /**
	 * Corrects the time by the difference between the GMT timestamp and the local timestamp,
   * as long as that difference is no more than the time elapsed since the base time, and the
   * local timestamp lies within that difference (at most 10 minutes, 600000ms) of the base time.
   *
	 * @param gmtMilliseconds milliseconds since epoch UTC
   * @param localMilliseconds milliseconds since epoch device time
	 * @return corrected time, or the base time minus an hour if corrections
   * were out of bounds.
	 */
  public long correctTime(long gmtMilliseconds, long localMilliseconds)
  {
    long localBaseTime = getBaseTime();
    long localTimeElapsed = getEstimatedTime() - localBaseTime;
    long localDiff = gmtMilliseconds - localMilliseconds;
    long tenMinutesMs = 10 * 60 * 1000;

    /*
     * if:  the difference is no more than the device's elapsed time since base time
     * and: the local timestamp is within the difference (capped at ten minutes) of the base time
     * then report the corrected time, else the base time minus an hour
    */
    if (localDiff <= localTimeElapsed && localMilliseconds >= (localBaseTime - Math.min(localDiff, tenMinutesMs)) && localMilliseconds <= (localBaseTime + Math.min(localDiff, tenMinutesMs)))
    {
      return localBaseTime + localDiff;
    }
    else
    {
      return getBaseTimeMinusHour();
    }
  }
}
