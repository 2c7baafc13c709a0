/*
 * Static helpers shared by scripts, saves and combat. readValue and decode pull numbers from
 * script bytes and game variables. inRect does the point-in-box tests used for reach and hits.
 * writeShorts and readShorts store length-prefixed short arrays, and roll, chance and angleTo
 * supply the dice and directions.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reading and writing helpers of the scripts and saves, hit tests and the game's dice.
 */
public final class TextDraw
{
	/**
	 * Seeded from the clock, so rolls differ between runs.
	 */
	private static long seed = System.currentTimeMillis();

	// Signed big-endian value of size bytes.
	public static final int readValue(byte[] bytes, int offset, int size)
	{
		// The first byte keeps its sign and the rest are read unsigned: bytes {-1, -128} with size
		// 2 give -256 | 128 = -128.
		int value = bytes[offset];
		for(int i = 1; i < size; i++)
			value = (value << 8) | (bytes[offset + i] & 0xFF);
		return value;
	}

	// The game variable that value names.
	public static final int decode(int value)
	{
		return GameData.vars[value];
	}

	// The edges count as inside.
	public static final boolean inRect(int x, int y, int left, int top, int right, int bottom)
	{
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public static final boolean inRect(int x, int y, short[] box)
	{
		// box holds left, top, right, bottom.
		return inRect(x, y, box[0], box[1], box[2], box[3]);
	}

	public static final void writeShorts(short[] values, DataOutputStream out)
			throws IOException
	{
		// The length goes first as a short, so only arrays of up to 32767 entries round-trip.
		out.writeShort(values.length);
		for(int i = 0; i < values.length; i++)
			out.writeShort(values[i]);
	}

	public static final short[] readShorts(DataInputStream in)
			throws IOException
	{
		short[] values = new short[in.readShort()];
		for(int i = 0; i < values.length; i++)
			values[i] = in.readShort();
		return values;
	}

	// Both ends included.
	public static final int roll(int min, int max)
	{
		seed = seed * 25214903917L + 11;
		// The unsigned shift keeps the value non-negative, so the remainder stays in 0..max - min;
		// chance(30) is true for 30 of the 100 possible rolls.
		return min + (int)((seed >>> 17) % (max - min + 1));
	}

	public static final boolean chance(int percent)
	{
		return roll(0, 99) < percent;
	}

	// 0 to 255 for a full turn, 0 pointing right and 64 down the screen.
	public static final int angleTo(int dx, int dy)
	{
		// Tries all 256 directions and keeps the one whose unit vector has the largest dot product
		// with (dx, dy). Ties keep the lower angle, so (0, 0) gives 0, and (10, 10) gives 32.
		int best = 0;
		double bestDot = -Double.MAX_VALUE;
		for(int angle = 0; angle < 256; angle++)
		{
			double dot = dx * Math.cos(angle * Math.PI / 128) + dy * Math.sin(angle * Math.PI / 128);
			if(dot > bestDot)
			{
				bestDot = dot;
				best = angle;
			}
		}
		return best;
	}
}
