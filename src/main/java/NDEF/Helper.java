package NDEF;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

/**
 * Byte array and hex string helpers shared by the NDEF classes and the window.
 */
public class Helper
{
	/**
	 * A new array of the same element type and the new length, with the old elements kept.
	 */
	public static Object resizeArray(Object array, int newLength)
	{
		// A longer length pads with the element type's default; a shorter one truncates.
		Object newArray = Array.newInstance(array.getClass().getComponentType(), newLength);
		System.arraycopy(array, 0, newArray, 0, Math.min(Array.getLength(array), newLength));
		return newArray;
	}

	public static byte[] appendArrays(byte[] first, byte second)
	{
		return appendArrays(first, new byte[] { second });
	}

	public static byte[] appendArrays(byte[] first, byte[] second)
	{
		// Both inputs are left as they were; the result is always a new array.
		byte[] buffer = (byte[]) resizeArray(first, first.length + second.length);
		System.arraycopy(second, 0, buffer, first.length, second.length);
		return buffer;
	}

	/**
	 * Four bytes, most significant first.
	 */
	public static byte[] intToByte(int value)
	{
		// Each cast keeps the low eight bits of the shift, so 256 gives 00 00 01 00.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static int byteToInt(byte[] data)
	{
		int value = 0;
		for (int i = 0; i < data.length; i++)
			value = (value << 8) | (data[i] & 0xFF);
		return value;
	}

	/**
	 * Upper-case hex, with a space between bytes when spaceInBetween is true.
	 */
	public static String byteAsString(byte[] data, boolean spaceInBetween)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length; i++)
		{
			if (spaceInBetween && i > 0)
				builder.append(' ');
			builder.append(String.format("%02X", data[i]));
		}
		return builder.toString();
	}

	/**
	 * The inverse of byteAsString; white space between the digits is passed over.
	 */
	public static byte[] stringToByteArray(String hex)
	{
		String digits = hex.replaceAll("\\s", "");
		// An odd digit count leaves the last digit unread.
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return data;
	}

	/**
	 * The UTF-8 text of the first length bytes, ending at the first 0x00 byte.
	 */
	public static String byteArrayToString(byte[] data, int length)
	{
		int end = 0;
		// Stops at length, the array's end or a zero byte, whichever comes first.
		while (end < length && end < data.length && data[end] != 0x00)
			end++;
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}
}
