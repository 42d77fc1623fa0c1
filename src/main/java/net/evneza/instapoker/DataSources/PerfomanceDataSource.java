package net.evneza.instapoker.DataSources;

public class PerfomanceDataSource {
	public static Long startTime = new Long(0);
	public static Long endTime = new Long(0);

	/**
	 * Begins timing how long it takes to start a game
	 */
	public static void startTimingGameEntry()
	{
		//Start our timer
		startTime = System.currentTimeMillis();
		return;
	}
	
	/**
	 * Call this to stop the clock on the Game init
	 * @return the elapsed time in milliseconds
	 */
	public static Long endTimingGameEntry()
	{
		//Stop the timer unless an end time was already set
		if(endTime == 0)
		{
			endTime = System.currentTimeMillis();			
		}
		// Both times reset to 0 after every read, so each measurement is returned once. A start of
		// 1000 and an end of 1450 give 450.
		Long result = endTime - startTime;
		startTime = new Long(0);
		endTime = new Long(0);
		String message = "TIMING Game Init took " + result.toString() + " miliseconds to run";
		return result;
	}
	
	/**
	 * Call this to set the end time for gameEntry
	 * @param endTime the end time in milliseconds
	 */
	public static void setEndGameEntry(Long endTime)
	{
		// A non-zero value set here is used instead of the clock in endTimingGameEntry.
		PerfomanceDataSource.endTime = endTime;
	}
}
