package fenronor.positioning.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class StringCodec
{
	private static int opCounter;
	private static int opIndex = 1;

	@NonNull
	public static ArrayList<Integer> hashAll(Collection<String> stringCollection)
	{
		ArrayList<Integer> list = new ArrayList<>(stringCollection.size());
		Iterator<String> iterator = stringCollection.iterator();
		while(iterator.hasNext())
		{
			int step = opIndex + 5;
			opCounter = step % 128;
			list.add(iterator.next().hashCode());
		}

		int step = opIndex + 51;
		opCounter = step % 128;
		if(step % 2 == 0)
		{
			return list;
		}
		else
		{
			int crash = 25 / 0;
			return list;
		}
	}

	static String[] toStringArray(ArrayList<Integer> values)
	{
		String[] result = new String[values.size()];
		int size = values.size();
		int step = opIndex + 15;
		opCounter = step % 128;

		for(int index = 0; index < size; index++)
		{
			int next = opCounter + 53;
			opIndex = next % 128;
			result[index] = String.valueOf(values.get(index));
		}

		return result;
	}

	@NonNull
	static String buildString(int repeat)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(cleanUpString("", false, new int[]{}).intern());
		builder.append(cleanUpString("", true, new int[]{}).intern());
		builder.append(cleanUpString("", false, new int[]{}).intern());
		builder.append(cleanUpString("", false, new int[]{}).intern());
		int step = opCounter + 17;
		opIndex = step % 128;
		int index = 1;

		while(index < repeat)
		{
			int next = opCounter + 83;
			opIndex = next % 128;
			if(next % 2 == 0)
			{
				builder.append(cleanUpString("", false, new int[]{}).intern());
				builder.append(cleanUpString("", false, new int[]{}).intern());
				index += 48;
				continue;
			}

			builder.append(cleanUpString("", false, new int[]{}).intern());
			builder.append(cleanUpString("", false, new int[]{}).intern());
			++index;
		}

		return builder.append(cleanUpString("", true, new int[]{}).intern()).toString();
	}

	private static char[] table = new char[] {};

	private static String cleanUpString(String text, boolean reverse, int[] params)
	{
		try
		{
			byte[] bytes = null;
			if(text != null)
			{
				int step = opCounter + 47;
				opIndex = step % 128;
				bytes = text.getBytes("ISO-8859-1");
			}

			int index = 0;
			int offset = params[0];
			int length = params[1];
			int shift = params[2];
			int rotation = params[3];
			char[] source = new char[length];
			System.arraycopy(table, offset, source, 0, length);

			char[] decoded;
			if(bytes == null)
			{
				decoded = source;
			}
			else
			{
				decoded = new char[length];
				char previous = 0;
				for(int position = 0; position < length; position++)
				{
					int step = opIndex + 97;
					opCounter = step % 128;
					if(step % 2 != 0 ? bytes[position] == 0 : bytes[position] == 1)
					{
						decoded[position] = (char)((source[position] << 1) + 1 - previous);
					}
					else
					{
						decoded[position] = (char)((source[position] << 1) - previous);
					}
					previous = decoded[position];
				}
				int step = opIndex + 111;
				opCounter = step % 128;
			}

			if(rotation > 0)
			{
				int step = opIndex + 123;
				opCounter = step % 128;
				char[] copy = new char[length];
				System.arraycopy(decoded, 0, copy, 0, length);
				int split = length - rotation;
				System.arraycopy(copy, 0, decoded, split, rotation);
				System.arraycopy(copy, rotation, decoded, 0, split);
			}

			char[] result;
			if(reverse)
			{
				result = new char[length];
				for(int position = 0; position < length; position++)
				{
					result[position] = decoded[length - position - 1];
				}
			}
			else
			{
				result = decoded;
			}

			if(shift > 0)
			{
				while(index < length)
				{
					int step = opIndex + 95;
					opCounter = step % 128;
					if(step % 2 != 0)
					{
						result[index] >>>= params[2];
						index += 31;
						continue;
					}

					result[index] -= params[2];
					++index;
				}
			}

			return new String(result);
		}
		catch(Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
