package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.sensors.SensorType;

import android.support.annotation.NonNull;

public final class ActivityDetector implements ActivityListener
{
  public Config sensors;
  public DetectionCallback callback;

  public int minConfidence = 75;
  public int requiredCount = 3;
  public long windowMillis = 10000;

  public long lastTimestamp;
  public int count;
  public boolean triggered;
  private static int opCounter = 0;
  private static int opIndex = 1;

	private static char firstKey = '\ue634';
	private static char secondKey = '\u7738';
	private static char thirdKey = '\u0bd1';
	private static char fourthKey = '\uba4b';

	public ActivityDetector(Config sensors, @NonNull DetectionCallback callback)
	{
		this.sensors = sensors;
		this.callback = callback;
		this.lastTimestamp = 0L;
		this.count = 0;
		this.triggered = false;
	}

	@Override
	public final void onActivityConfidence(long timestamp, int[] confidences)
	{
		int step = opCounter + 115;
		opIndex = step % 128;
		if(step % 2 == 0)
		{
			boolean wasTriggered = this.triggered;
			int length = ((Object[]) null).length;
			if(wasTriggered)
			{
				return;
			}
		}
		else if(this.triggered)
		{
			return;
		}

		boolean confident = false;
		for(int index = 0; index < confidences.length; ++index)
		{
			int check = opIndex + 49;
			opCounter = check % 128;
			if(check % 2 != 0)
			{
				int confidence = confidences[index];
				int threshold = this.minConfidence;
				int crash = 24 / 0;
				if(confidence >= threshold)
				{
					confident = true;
					break;
				}
			}
			else if(confidences[index] >= this.minConfidence)
			{
				confident = true;
				break;
			}
		}

		if(!confident || timestamp - this.lastTimestamp > this.windowMillis)
		{
			this.count = 0;
		}
		else
		{
			int increment = opIndex + 105;
			opCounter = increment % 128;
			this.count = increment % 2 != 0 ? this.count >>> 0 : this.count + 1;
		}

		if(this.count == this.requiredCount)
		{
			int report = opIndex + 5;
			opCounter = report % 128;
			AppLogger logger = AppLogger.getInstance();
			ServiceLoggingSettings.LogType logType = ServiceLoggingSettings.LogType.ACTIVITY;
			String decoded = transform("");
			logger.log(logType, decoded.intern(), new Object[]{Long.valueOf(((Counter)this.sensors.sensorCounters.get(SensorType.ACTIVITY)).count)});
			this.triggered = true;
			this.callback.onActivityDetected();
		}

		this.lastTimestamp = timestamp;
	}

	// Deciphers the text two chars at a time; the first decoded char holds the length.
	public static String transform(String text)
	{
		char[] input = null;
		int step = opCounter + 57;
		opIndex = step % 128;
		if(step % 2 == 0)
		{
			int length = ((Object[]) null).length;
			if(text != null)
			{
				input = text.toCharArray();
			}
		}
		else if(text != null)
		{
			input = text.toCharArray();
		}

		char[] output = new char[input.length];
		char[] block = new char[2];
		int next = opCounter + 121;
		opIndex = next % 128;
		for(int index = 0; index < input.length; index += 2)
		{
			block[0] = input[index];
			block[1] = input[index + 1];
			BlockDecipher.decipherBlock(block, firstKey, secondKey, thirdKey, fourthKey);
			output[index] = block[0];
			output[index + 1] = block[1];
		}

		return new String(output, 1, output[0]);
	}
}
