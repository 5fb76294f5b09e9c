/*
 * Helpers for an EMV/PBOC card payment flow on a POS device: hex, BCD and integer conversions,
 * parsing and building BER-style TLV bytes, and reading tag values from the device's EMV kernel
 * through the shared EMVHandler singleton. get_tlv_data_kernel is the hub: pack_tags and
 * getF55Data call it per tag to build one TLV blob from a zero-terminated tag list such as
 * wOnlineTags, and getPBOCCardInfo calls it to fill a PBOCCardInfo. The remaining code parses card
 * transaction and electronic-cash log records into lists, formats amounts and labels, and saves or
 * loads one serialized object per file.
 */
package com.android.newpos.libemv;

import com.pos.device.SDKException;
import com.pos.device.emv.EMVHandler;
import com.pos.device.emv.IEMVHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the one piece of shared state is the hexStrings table, filled once by the
 * static initializer and then only read by hexString.
 */
public class PBOCUtil {
	/**
	 * pack_tags stops at the first 0 entry, so the 0x0000 terminator must stay last; entries below
	 * 256 are sent as one tag byte, the others as two.
	 */
	public static final int[] wOnlineTags = { 0x9F26, // cryptogram
			0x9F27, // cryptogram information data
			0x9F10, // Issuer Application Data
			0x9F37, // Unpredictable number
			0x9F36, // Application Trans Counter
			0x95, // Terminal Verification Result
			0x9A, // Trans Date
			0x9C, // Trans Type
			0x9F02, // Amount authorized
			0x5F2A, // Trans Currency
			0x82, // AIP
			0x9F1A, // Terminal Country Code
			0x9F03, // Amount Other
			0x9F33, // Term Capabilities
			0x9F34, // CVM Result
			0x9F35, // Terminal Type
			0x9F1E, // IFD Serial
			0x84, // DF name
			0x9F09, // Term Version
			0x9F41, // Transaction Sequence Counter
			0x4F, // AID
			0x5F34, //PAN SEQ
			0x50, //Application Label
			0x0000 // End of tags

	};

	/**
	 * Indexed by the unsigned byte value; each entry is two uppercase hex digits, so index 171
	 * holds "AB".
	 */
	public static final String[] hexStrings = new String[256];

	static {
		// For i of 128 or more the byte cast makes the value negative and >> sign-extends, but &
		// 0xF keeps only the high nibble: 200 becomes -56, -56 >> 4 is -4, and -4 & 0xF is 0xC,
		// giving "C8".
		for (int i = 0; i < 256; i++) {
			StringBuilder sb = new StringBuilder(2);
			sb.append(
					Character.toUpperCase(Character.forDigit((byte) i >> 4 & 0xF, 16)));
			sb.append(
					Character.toUpperCase(Character.forDigit((byte) i & 0xF, 16)));
			hexStrings[i] = sb.toString();
		}
	}

	/**
	 * Strips trailing 'F'/'f' padding from the right only, so "12F4FF" gives "12F4"; null and
	 * empty input come back unchanged.
	 */
	public static String trimf(String source) {
		int i = 0, len = 0;
		if (source == null) {
			return source;
		}
		len = source.length();
		if (len <= 0) {
			return source;
		}
		for (i = len - 1; i >= 0; i--) {
			if (source.charAt(i) != 'F' && source.charAt(i) != 'f') {
				break;
			}
		}
		// Reached only when every character was F or f.
		if (i < 0) {
			return "";
		}
		return source.substring(0, i + 1);
	}

	/**
	 * Uppercase via the table; & 0xFF maps negative bytes to 128..255 so they index valid entries.
	 */
	public static String hexString(byte[] rawData) {
		StringBuilder sb = new StringBuilder(rawData.length * 2);
		for (byte aRawData : rawData) {
			sb.append(hexStrings[aRawData & 0xFF]);
		}
		return sb.toString();
	}

	// s[offset]...s[offset+size-1] transfer to string
	public static String byte2hex(byte[] s, int offset, int size) {
		// The range must lie inside s; an empty range gives an empty string.
		if (s.length < offset + size) {
			throw new IllegalArgumentException();
		}
		// Two hex characters per byte.
		StringBuilder sb = new StringBuilder(size * 2);
		appendHex(s, offset, size, sb);
		// Character.forDigit in appendHex yields lowercase 'a'..'f', so the result is uppercased
		// here; 0xAB gives "AB".
		return sb.toString().toUpperCase();
	}

	public static String byte2hex(byte[] s) {
		return byte2hex(s, 0, s.length);
	}

	/**
	 * b[i] is widened with sign extension, then >>> 4 and & 0x0f keep the high nibble; 0xAB
	 * appends "ab".
	 */
	private static void appendHex(byte[] b, int offset, int size, StringBuilder sb) {
		if (b.length < offset + size) {
			throw new IllegalArgumentException();
		}
		sb.ensureCapacity(sb.length() + size * 2);
		for (int i = offset; i < offset + size; i++) {
			sb.append(Character.forDigit(b[i] >>> 4 & 0x0f, 16));
			sb.append(Character.forDigit(b[i] & 0x0f, 16));
		}
	}

	/**
	 * Trims, then prepends ch until the length is len: ("7", 3, '0') gives "007"; a trimmed text
	 * longer than len throws IllegalArgumentException.
	 */
	public static String padleft(String src, int len, char ch) {
		src = src.trim();
		if (src.length() > len) {
			throw new IllegalArgumentException();
		}
		StringBuilder s = new StringBuilder(len);
		int diff = len - src.length();
		while (diff-- > 0) {
			s.append(ch);
		}
		s.append(src);
		return s.toString();
	}

	/**
	 * Odd-length input gets a leading '0', so "ABC" is read as "0ABC" and gives {0x0A, 0xBC}.
	 */
	public static byte[] hex2byte(String s) {
		if (s.length() % 2 != 0) {
			return hex2byte("0" + s);
		}
		return hex2byte(s.getBytes(), 0, s.length() >> 1);
	}

	/**
	 * Reads len*2 characters from offset; even positions supply the high nibble (shift 4), odd
	 * ones the low nibble, so "1F" gives 0x10 | 0x0F = 0x1F.
	 */
	public static byte[] hex2byte(byte[] b, int offset, int len) {
		byte[] d = new byte[len];
		for (int i = 0; i < len * 2; i++) {
			int shift = i % 2 == 1 ? 0 : 4;
			// The |= relies on the new array starting zeroed.
			d[i >> 1] |= Character.digit((char) b[offset + i], 16) << shift;
		}
		return d;
	}

	/**
	 * tag data of kernal
	 * 
	 * @return len,maybe equals zero,if value is empty
	 */
	public static int get_tlv_data_kernel(int wTag, byte[] data) {
		int ret;
		byte[] tlv = new byte[2];
		int valueLen = 0;
		// One handler instance is shared by every kernel call in this file.
		IEMVHandler emvHandler = EMVHandler.getInstance();
		try {
			// Tags below 256 are one byte, others two big-endian bytes: 0x95 gives {95}, 0x9F26
			// gives {9F, 26}.
			if (wTag < 256) {
				tlv = new byte[1];
				tlv[0] = (byte) wTag;
			} else {
				tlv = new byte[2];
				tlv[0] = (byte) (wTag >> 8);
				tlv[1] = (byte) wTag;
			}

			PBOCManager.debug("Tag = " + hexString(tlv));
			// A return of 0 is taken as present; the value is copied to the start of data, and a
			// value longer than data throws, which the outer catch turns into a return of 0.
			if (emvHandler.checkDataElement(tlv) == 0) {
				try {
					tlv = emvHandler.getDataElement(tlv);
					PBOCManager.debug("get_tlv_data_kernal result = " + hexString(tlv));
					System.arraycopy(tlv, 0, data, 0, tlv.length);
					return tlv.length;
				} catch (SDKException e) {
					e.printStackTrace();
				}
				// Reached only after an SDKException from getDataElement.
				return 0;
			} else if (wTag == 0xDF31) { // emv support Issuer Script Results
				byte[] sresults = emvHandler.getScriptResult();
				if (sresults != null) {
					System.arraycopy(sresults, 0, data, 0, sresults.length);
					valueLen = sresults.length;
				}
				return valueLen;
			} else if (wTag == 0x9F27) {
				if (emvHandler.checkDataElement(tlv) == 0) {
					try {
						tlv = emvHandler.getDataElement(tlv);
						PBOCManager.debug("get_tlv_data_kernal result = " + hexString(tlv));
						System.arraycopy(tlv, 0, data, 0, tlv.length);
						return tlv.length;
					} catch (SDKException e) {
						e.printStackTrace();
					}
					return 0;
				}
				// derive the cryptogram information data from the issuer application data
				byte[] temp = new byte[32];
				// Recursion into this method reads 9F10 into a 32-byte buffer; a 9F10 that is
				// missing or longer than 32 bytes gives 0, and a value shorter than five bytes
				// leaves temp[4] zero, which ends on 0x00. For temp[4] = 0xA0, 0xA0 & 0x30 is
				// 0x20, giving 0x80.
				ret = get_tlv_data_kernel(0x9F10, temp);
				if (ret > 0) {
					// Bits 0x30 of byte 4 equal to 0x20 give 0x80 (ARQC); 0x10, or bits 0xC0 equal
					// to 0x40, give 0x40 (TC). Any other pattern is an AAC, 0x00.
					if ((temp[4] & 0x30) == 0x20) {
						data[0] = (byte) 0x80;
						return 1;
					} else if ((temp[4] & 0x30) == 0x10 || (temp[4] & 0xC0) == 0x40) {
						data[0] = 0x40;
						return 1;
					} else {
						data[0] = 0x00;
						return 1;
					}
				}
				// 0 when 9F10 was unavailable, so no cryptogram information is produced.
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Tags that are absent and have no special case, and any exception, end here with 0.
		return valueLen;
	}

	/**
	 * @param buff
	 *            atr data or tlv data
	 * @param sTag
	 *            Tag
	 * @return length of the copied data, zero if the tag is not found
	 */

	public static int get_tlv_data(byte[] buff, int buff_len, int sTag, byte[] ret_data, boolean bHaveTagLV) {

		int index_inside = 0;
		int tag_start;
		int len_bytes;
		int value_len;
		int get_len = 0;
		int tag_value;
		if (buff_len == 0)
			return 0;
		try {
			// Walks concatenated TLVs; value_len is added at the loop's end to step over each
			// value to the next tag.
			for (index_inside = 0; index_inside < buff_len; index_inside += value_len) {
				tag_start = index_inside;
				// A first byte whose low five bits are all ones starts a two-byte tag (9F 26 is
				// read as 0x9F26); only one- and two-byte tags are handled.
				if ((buff[index_inside] & 0x1f) == 31) {
					tag_value = byte2int(buff, index_inside, 2);
					index_inside += 2;
				} else {
					tag_value = byte2int(new byte[] { buff[index_inside++] });
				}

				// Short form: one byte below 128 is the length itself.
				value_len = byte2int(new byte[] { buff[index_inside++] });
				if ((value_len & (~0x7f)) != 0) {
					// long form: the low bits give the number of length bytes
					len_bytes = value_len & 0x03;
					value_len = byte2int(buff, index_inside, len_bytes);
					index_inside += len_bytes;
				}
				// With bHaveTagLV the whole tag, length and value are copied: tag 9F26 with length
				// 08 returns 2 + 1 + 8 = 11; otherwise only the 8 value bytes.
				if (sTag == tag_value) {
					if (bHaveTagLV) {

						value_len += (index_inside - tag_start);
						System.arraycopy(buff, tag_start, ret_data, 0, value_len);

						return value_len;
					} else {
						get_len = value_len;
						System.arraycopy(buff, index_inside, ret_data, 0, get_len);
						return get_len;
					}
				}
			}
		} catch (Exception ex) {
			// Truncated data runs past buff and throws; the result is then 0.
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Each nibble is one decimal digit: 0x45 gives 45.
	 */
	public static int bcd2int(byte value) {
		return 10 * ((value >> 4) & 0x0f) + (value & 0x0f);
	}

	/**
	 * Two digits per byte, most significant first: {0x12, 0x34} gives 1234.
	 */
	public static int bcd2int(byte[] data, int index, int len) {
		int i = 0;
		int ret = 0;
		for (i = 0; i < len; i++) {
			ret *= 100;
			ret += bcd2int(data[index + i]);
		}
		return ret;
	}

	/**
	 * len must be at most four, since byte2int(byte[]) puts every byte into a four-byte buffer.
	 */
	public static int byte2int(byte[] b, int offset, int len) {
		byte[] b1 = new byte[len];
		System.arraycopy(b, offset, b1, 0, len);
		return byte2int(b1);
	}

	/**
	 * int2byte
	 * 
	 * @param value
	 * @return the fewest big-endian bytes holding value, 4 bytes if negative
	 */
	public static byte[] int2byte(int value) {
		// Negative values always use four bytes; otherwise 0 gives {00}, 0x1234 gives {12, 34}.
		if (value < 0) {
			return new byte[] { (byte) ((value >>> 24) & 0xFF), (byte) ((value >>> 16) & 0xFF),
					(byte) ((value >>> 8) & 0xFF), (byte) (value & 0xFF) };
		} else if (value <= 0xff) {
			return new byte[] { (byte) (value & 0xFF) };
		} else if (value <= 0xffff) {
			return new byte[] { (byte) ((value >>> 8) & 0xFF), (byte) (value & 0xFF) };
		} else if (value <= 0xffffff) {
			return new byte[] { (byte) ((value >>> 16) & 0xFF), (byte) ((value >>> 8) & 0xFF),
					(byte) (value & 0xFF) };
		} else {
			return new byte[] { (byte) ((value >>> 24) & 0xFF), (byte) ((value >>> 16) & 0xFF),
					(byte) ((value >>> 8) & 0xFF), (byte) (value & 0xFF) };
		}
	}

	/**
	 * Left-pads with zero bytes to four and reads big-endian, so {01, 02} gives 258, {FF} gives
	 * 255, and four bytes starting at 0x80 or above give a negative int; null or empty gives 0.
	 */
	public static int byte2int(byte[] b) {
		if (b == null || b.length == 0)
			return 0;

		ByteBuffer buff = ByteBuffer.allocate(4);
		for (int i = 0; i < 4 - b.length; i++) {
			buff.put((byte) 0);
		}
		for (int i = 0; i < b.length; i++) {
			buff.put(b[i]);
		}

		// The puts moved the position to 4; without the reset getInt would have nothing left to
		// read and throw.
		buff.position(0);

		return buff.getInt();
	}

	/**
	 * int2bcd
	 * 
	 * @param value
	 * @param len
	 *            1 or 2, otherwise null is returned
	 */
	public static byte[] int2bcd(int value, int len) {
		byte[] result = null;
		if (len == 1) {
			// Keeps the last two decimal digits: 123 becomes 23, stored as 0x23.
			value %= 100;
			result = new byte[1];
			result[0] = (byte) (((value / 10) << 4) + (value % 10));
		} else if (len == 2) {

			result = new byte[2];
			// The last four decimal digits, as BCD. For example, 1234 gives 0x12 0x34.
			result[0] = (byte) ((((value / 1000) % 10) << 4) + ((value / 100) % 10));
			result[1] = (byte) ((((value / 10) % 10) << 4) + (value % 10));
		}
		return result;
	}

	/**
	 * A value above 0xFFFF goes through int2byte; 300 gives {01, 2C}; a negative value keeps only
	 * its low byte.
	 */
	public static byte[] intToByte4(int res) {
		byte[] result = null;
		// The fewest big-endian bytes, up to four.
		if (res > 0xFFFF) {
			return int2byte(res);
		} else if (res > 0xFF) {
			result = new byte[2];
			result[0] = (byte) ((res >> 8) & 0xff);
			result[1] = (byte) (res & 0xff);

		} else {
			result = new byte[1];
			result[0] = (byte) (res & 0xff);
		}
		return result;
	}

	/**
	 * Layout read here: byte 2 is the entry count and 22-byte entries start at offset 3, so two
	 * entries occupy 3..24 and 25..46; a buffer shorter than that throws to the caller.
	 */
	public static List<EMVCardTransLog> transferCardLog(byte[] arg1) {

		List<EMVCardTransLog> list = new ArrayList<EMVCardTransLog>();
		int logSize = byte2int(arg1, 2, 1);
		PBOCManager.debug("transferCardLog->log size:" + logSize);
		int temp = 3;
		int singleLogLen = 22;
		for (int i = 0; i < logSize; i++) {
			EMVCardTransLog transLog = new EMVCardTransLog();
			// Only the flag is set here; fillTransLog supplies the ATC value.
			transLog.setATCExist(true);
			byte[] logData = new byte[singleLogLen];
			System.arraycopy(arg1, temp, logData, 0, singleLogLen);
			fillTransLog(logData, transLog);
			temp += singleLogLen;
			list.add(transLog);
		}

		return list;
	}

	/**
	 * Entry layout: two skipped bytes, two 6-byte BCD amounts at offsets 2 and 8, date at 14, time
	 * at 17, ATC at 20, 22 bytes in all.
	 */
	private static void fillTransLog(byte[] log, EMVCardTransLog transLog) {

		byte[] amount = new byte[6];
		int index = 2;
		System.arraycopy(log, index, amount, 0, 6);
		String amount1 = hexString(amount);
		index += 6;
		System.arraycopy(log, index, amount, 0, 6);
		String amount2 = hexString(amount);
		index += 6;
		transLog.setAmountExist(true);
		// The hex text is parsed as decimal and the first amount subtracted from the second:
		// 000000001000 and 000000001500 give 500; a non-decimal nibble makes parseLong throw to
		// the caller.
		transLog.setAmount(Long.parseLong(amount2) - Long.parseLong(amount1));
		byte[] date = new byte[3];
		System.arraycopy(log, index, date, 0, 3);
		String date1 = hexString(date);
		index += 3;
		transLog.setDateExist(true);
		// "20" is prefixed to the six digits of the stored date.
		transLog.setTransDate("20" + date1);
		System.arraycopy(log, index, date, 0, 3);
		date1 = hexString(date);
		index += 3;
		transLog.setTimeExist(true);
		transLog.setTransTime(date1);
		// Each entry's own ATC is its last two bytes.
		byte[] atc = new byte[2];
		System.arraycopy(log, index, atc, 0, 2);
		transLog.setATC(hexString(atc));
	}

	/**
	 * Treats the text as minor units: "12345" gives "123.45", null gives "0.00", non-numeric text
	 * throws; the separator follows the default locale.
	 */
	public static String addAmontDot(String nativeStr) {
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		double num = 0;
		if (nativeStr != null) {
			num = Double.parseDouble(nativeStr) / 100;
		}

		return df.format(num);
	}

	/**
	 * Get PBOC Card Info
	 */
	public static PBOCCardInfo getPBOCCardInfo() {
		try {
			// One 128-byte buffer is reused for every tag, so each value must be copied out before
			// the next read.
			byte[] tempVal = new byte[128];
			int len;
			String tempStr = null;
			PBOCCardInfo cardInfoBean = new PBOCCardInfo();

			// track 2 equivalent data
			len = get_tlv_data_kernel(0x57, tempVal);
			String expDate = null;
			// Track 2 is parsed only when longer than seven bytes.
			if (len > 7) {
				String track2 = trimf(byte2hex(tempVal, 0, len));
				cardInfoBean.setCardTrack2(track2);
				try {
					// byte2hex uppercases, so the separator nibble appears as 'D'; the PAN is
					// before it and the first four digits after it become the expiry. Without a
					// 'D' the index throws and is caught, leaving both unset.
					tempStr = track2.split("D")[0];
					PBOCManager.debug("getPBOCCardInfo>>PAN>>" + tempStr);
					expDate = track2.split("D")[1].substring(0, 4);
					PBOCManager.debug("getPBOCCardInfo>>ExpDate>>" + expDate);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			len = get_tlv_data_kernel(0x5A, tempVal);

			// If 5A is absent, tempStr keeps the PAN taken from track 2.
			if (len > 0) {
				tempStr = trimf(byte2hex(tempVal, 0, len));
			}

			cardInfoBean.setCardNO(tempStr);// Prefer to read PAN from 5A

			len = get_tlv_data_kernel(0x5F24, tempVal);
			PBOCManager.debug("getPBOCCardInfo>>5F24>>len:" + len);

			// Only a 3-byte 5F24 is used, and only its first two bytes, giving four digits.
			if (len == 3)
				expDate = byte2hex(tempVal, 0, len - 1);

			cardInfoBean.setExpDate(expDate);// Prefer to read ExpDate from 5F24

			// The 9F1F bytes are decoded with the platform default charset.
			len = get_tlv_data_kernel(0x9F1F, tempVal);
			if (len > 0)
				cardInfoBean.setCardTrack1(new String(tempVal, 0, len));
			len = get_tlv_data_kernel(0x5F34, tempVal); // cardSeqNo
			// The sequence number is read as a plain integer, not BCD, and zero-padded to three
			// digits: 0x01 gives "001", 0x12 gives "018".
			if (len > 0)
				cardInfoBean.setCardSeqNo(padleft(byte2int(tempVal, 0, len) + "", 3, '0'));
			return cardInfoBean;
		} catch (Exception ex) {
			// Any failure discards the partly filled object.
			return null;
		}
	}

	/**
	 * tag encode
	 * 
	 * @param wTags
	 *            tags terminated by 0
	 * @return the packed TLV data, or null if nothing was packed
	 */
	public static byte[] getF55Data(int[] wTags) {
		// The packed tags must fit in 512 bytes; otherwise pack_tags writes past the end and
		// throws.
		byte[] F55Data = new byte[512];
		int F55Data_Len;
		byte[] desData;
		F55Data_Len = pack_tags(wTags, F55Data);
		// Returns a copy trimmed to the packed length, or null when no tag had a value.
		if (F55Data_Len > 0) {
			desData = new byte[F55Data_Len];
			System.arraycopy(F55Data, 0, desData, 0, desData.length);
		} else {
			desData = null;
		}
		return desData;
	}

	/**
	 * For each tag, fetches its value from the kernel, skips it if empty, and writes tag, length
	 * and value at data[len]; 9F36 with two value bytes adds 9F 36 02 xx xx, five bytes.
	 */
	public static int pack_tags(int wTags[], byte data[]) {

		int len = 0;
		int tag_len;
		byte[] tag_byte = new byte[2];

		int i;
		// A value longer than 256 bytes throws inside get_tlv_data_kernel and comes back as 0, so
		// that tag is skipped.
		byte[] tempData = new byte[256];
		int valueLen = 0;
		// The list must contain a 0; without one the loop runs past the array and throws.
		for (i = 0; wTags[i] != 0; i += 1) {
			if (wTags[i] < 256) {
				tag_len = 1;
				tag_byte[0] = (byte) wTags[i];
			} else {
				tag_len = 2;
				tag_byte[0] = (byte) (wTags[i] >> 8);
				tag_byte[1] = (byte) wTags[i];

			}

			valueLen = get_tlv_data_kernel(wTags[i], tempData);

			if (valueLen <= 0) {
				continue;
			}

			System.arraycopy(tag_byte, 0, data, len, tag_len);
			len += tag_len;

			// Below 128 the length is one byte; 128..255 is written as 81 followed by the length.
			if (valueLen < 128) {
				data[len++] = (byte) valueLen;

			} else if (valueLen < 256) {
				data[len++] = (byte) 0x81;
				data[len++] = (byte) valueLen;
			}
			System.arraycopy(tempData, 0, data, len, valueLen);

			len += valueLen;
		}
		return len;
	}

	/**
	 * Tag as one or two bytes, then the length in short form, 81 LL, or 82 HH LL: tag 0x9F02 with
	 * length 6 yields 9F 02 06 plus six value bytes; length 300 is encoded 82 01 2C. value must
	 * hold at least len bytes.
	 */
	public static byte[] bytes2TLV(int Tag, int len, byte[] value) {
		byte[] byteTag = new byte[8];
		byte[] tagAndLen = null;
		int realTagAndLen = 0;
		int i = 0;
		if (Tag < 256) {
			byteTag[i++] = (byte) Tag;
		} else {
			byteTag[i++] = (byte) (Tag >> 8);
			byteTag[i++] = (byte) Tag;
		}

		if (len < 128) {
			byteTag[i++] = (byte) len;
		} else if (len < 256) {
			byteTag[i++] = (byte) (0x81);
			byteTag[i++] = (byte) len;
		} else {
			byteTag[i++] = (byte) 0x82;
			byteTag[i++] = (byte) (len >> 8);
			byteTag[i++] = (byte) len;
		}

		realTagAndLen = i;
		tagAndLen = new byte[realTagAndLen + len];
		System.arraycopy(byteTag, 0, tagAndLen, 0, realTagAndLen);
		System.arraycopy(value, 0, tagAndLen, realTagAndLen, len);

		PBOCManager.debug("bytes2TLV:" + hexString(tagAndLen));

		return tagAndLen;
	}

	/**
	 * Wraps a one-byte value as a TLV with length 1.
	 */
	public static byte[] bytes2TLV(int tag, byte value) {
		return bytes2TLV(tag, 1, new byte[] { value });
	}

	/**
	 * Returns null if the file does not exist, else the one serialized object it holds; a class
	 * not loadable here raises ClassNotFoundException.
	 */
	public static Object file2Object(String src) throws IOException, ClassNotFoundException {

		File f = new File(src);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		fis = new FileInputStream(src);
		try {
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} finally {
			// Closed whether reading succeeds or throws.
			if (null != fis)
				fis.close();
			if (null != ois)
				ois.close();
		}
		return obj;
	}

	/**
	 * Creates the file if missing; FileOutputStream then truncates it before the object is
	 * written, and the object must be Serializable.
	 */
	public static void object2File(Object apps, String path) throws IOException {
		ObjectOutputStream output = null;
		FileOutputStream fops = null;
		File f = new File(path);
		if (!f.exists()) {
			f.createNewFile();
		}

		fops = new FileOutputStream(f);
		try {
			output = new ObjectOutputStream(fops);
			output.writeObject(apps);
			output.flush();
			// After flush moves buffered bytes to the stream, sync forces them to the storage
			// device before the streams close.
			fops.getFD().sync();
		} finally {
			if (null != output)
				output.close();
			if (null != fops)
				fops.close();
		}
	}

	/**
	 * Trims, then appends ch up to fixed_len: ("ab", 4, ' ') gives "ab  "; longer text is returned
	 * trimmed but uncut.
	 */
	public static String padright(String src, int fixed_len, char ch) {
		src = src.trim();
		int sLen = fixed_len - src.length();
		StringBuilder stringBuilder = new StringBuilder(fixed_len);
		stringBuilder.append(src);
		while (sLen-- > 0) {
			stringBuilder.append(ch);
		}
		return stringBuilder.toString();
	}

	/**
	 * Each pair of hex digits becomes one char: "4142" gives "AB"; a trailing odd digit is ignored
	 * and a non-hex pair throws NumberFormatException.
	 */
	public static String HexToAsciiString(String originAscii) {
		int len = originAscii.length();
		StringBuilder asciiResult = new StringBuilder();
		int temp = 0;
		int pos = 0;
		for (int i = 0; i < len - 1; i += 2) {
			pos = i + 2;
			temp = Integer.parseInt(originAscii.substring(i, pos), 16);
			asciiResult.append((char) temp);
		}
		return asciiResult.toString();
	}

	/**
	 * Codes 0 through 5 map to fixed Chinese labels; any other code gives "".
	 */
	public static String getCertTypeCN(int code) {
		String cn;
		switch (code) {
		case 0:
			cn = "身份证";
			break;
		case 1:
			cn = "军官证";
			break;
		case 2:
			cn = "护照";
			break;
		case 3:
			cn = "入境证";
			break;
		case 4:
			cn = "临时身份证";
			break;
		case 5:
			cn = "其它证件";
			break;
		default:
			cn = "";
			break;
		}
		return cn;
	}

	/**
	 * 读取卡上的日志
	 * @param count number of log records to read
	 * @return the logs read, or null on error
	 */
	public static List<EMVCardTransLog> getEMVCardTransLogs(int count) {
		// Records are numbered from 1; the first nonzero result of readLogRecord stops the loop
		// and returns the records read so far.
		IEMVHandler emvHandler = EMVHandler.getInstance();
		List<EMVCardTransLog> list = new ArrayList<EMVCardTransLog>();
		try {
			for (int i = 1; i <= count; i++) {
				EMVCardTransLog temp = new EMVCardTransLog();
				int ret = emvHandler.readLogRecord(i);
				if (ret == 0) {
					// Amount
					byte[] param = new byte[] { (byte) 0x9F, (byte) 0x02 };
					byte[] result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F02  res = " + byte2hex(result));
						// The BCD bytes are read as decimal digits: 000000012345 gives 12345.
						temp.setAmount(Long.parseLong(hexString(result)));
						temp.setAmountExist(true);
					}
					// amountOth
					param = new byte[] { (byte) 0x9F, (byte) 0x03 };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F03  res = " + byte2hex(result));
						temp.setOtherAmount(Long.parseLong(byte2hex(result)));
						temp.setOtherAmountExist(true);
					}
					// TransTime
					param = new byte[] { (byte) 0x9F, (byte) 0x21 };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F21  res = " + byte2hex(result));
						temp.setTransTime(byte2hex(result));
					}
					// transAtc
					param = new byte[] { (byte) 0x9F, (byte) 0x36 };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F36  res = " + byte2hex(result));
						temp.setATC(byte2hex(result));
						temp.setATCExist(true);
					}
					// type
					param = new byte[] { (byte) 0x9C };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9C  res = " + byte2hex(result));
						// Only the first byte of 9C is kept.
						temp.setTransType(result[0]);
						temp.setTransTypeExist(true);
					}
					// cntryCode
					param = new byte[] { (byte) 0x9F, (byte) 0x1A };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F1A  res = " + byte2hex(result));
						temp.setCountryCode(byte2hex(result));
						temp.setCountryCodeExist(true);
					}
					// currency
					param = new byte[] { (byte) 0x5F, (byte) 0x2A };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x5F2A  res = " + byte2hex(result));
						temp.setCurrencyCode(byte2hex(result));
						temp.setCurrencyExist(true);
					}
					// date
					param = new byte[] { (byte) 0x9A };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9A  res = " + byte2hex(result));
						temp.setDateExist(true);
						temp.setTransDate(byte2hex(result));
					}

					// merchName
					param = new byte[] { (byte) 0x9F, (byte) 0x4E };
					result = emvHandler.getLogItem(param);
					if (result != null) {
						PBOCManager.debug("0x9F4E  res = " + byte2hex(result));
						// Each byte of 9F4E becomes one char via its hex text.
						temp.setMerchName(HexToAsciiString(byte2hex(result)));
						temp.setMerchNameExist(true);
					}

				} else {
					return list;
				}
				list.add(temp);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// An exception discards all records read so far, unlike the early return above.
			return null;
		}
	}

	/**
	 * 读取卡上的电子现金日志
	 */
	public static List<EMVCardECLog> getEMVCardECLogs() {
		// Reads every electronic-cash log at once; a null result or one of two bytes or fewer
		// yields an empty list.
		IEMVHandler emvHandler = EMVHandler.getInstance();
		List<EMVCardECLog> list = new ArrayList<EMVCardECLog>();
		try {
			byte[] eclogs = emvHandler.readLogECAll();
			if (null == eclogs || eclogs.length <= 2) {
				return list;
			}
			PBOCManager.debug("readEmvCardECLog>>eclogs:" + PBOCUtil.byte2hex(eclogs));
			// byte 2 holds the number of log entries
			int ecLoadSize = PBOCUtil.byte2int(new byte[] { eclogs[2]});
			PBOCManager.debug("readEmvCardECLog>>ec load size:" + ecLoadSize);
			int start = 3;
			// Entries are 26 bytes each, starting at offset 3 after the count byte.
			int singleLogLen = 26;
			for (int i = 0; i < ecLoadSize; i++) {
				byte[] singleLog = new byte[singleLogLen];
				System.arraycopy(eclogs, start, singleLog, 0, singleLog.length);
				start += singleLogLen;
				EMVCardECLog ecLogData = parseECLog(singleLog);
				if (ecLogData != null) {
					list.add(ecLogData);
				}
			}
		} catch (Exception e) {
			// On failure, such as a buffer shorter than the count implies, entries parsed before
			// the error are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析电子现金日志
	 * @param eclog a single 26-byte log entry
	 * @return the parsed log, or null if invalid
	 */
	private static EMVCardECLog parseECLog(byte[] eclog) {
		// Entry layout: two skipped bytes, 6-byte amounts before and after, 3-byte date, 3-byte
		// time, 2-byte ATC and a 4-byte random number, 26 bytes in all.
		if (null == eclog || eclog.length < 26) {
			return null;
		}
		PBOCManager.debug("transferECLog>>" + PBOCUtil.byte2hex(eclog));
		try {
			EMVCardECLog ecLogData = new EMVCardECLog();
			int start = 2;
			byte[] amount = new byte[6];
			// amount before and after
			System.arraycopy(eclog, start, amount, 0, 6);
			// Amounts stay as hex text here, unlike fillTransLog, which parses them to numbers.
			ecLogData.setAmountBefore(byte2hex(amount));
			start += 6;
			System.arraycopy(eclog, start, amount, 0, 6);
			ecLogData.setAmoungAfter(byte2hex(amount));
			start += 6;
			byte[] byteDate = new byte[3];
			// date and time
			System.arraycopy(eclog, start, byteDate, 0, 3);
			ecLogData.setTransDate(byte2hex(byteDate));
			start += 3;
			System.arraycopy(eclog, start, byteDate, 0, 3);
			ecLogData.setTransTime(byte2hex(byteDate));
			start += 3;
			byte[] byteAtc = new byte[2];
			//9F36: APPLICATION TRANSACTION COUNTER
			System.arraycopy(eclog, start, byteAtc, 0, 2);
			ecLogData.setAtc(byte2hex(byteAtc));
			start += 2;

			byte[] random = new byte[4];
			// random number
			System.arraycopy(eclog, start, random, 0, 4);
			ecLogData.setRandom(byte2hex(random));

			// A fixed currency code string is set; it is not read from the entry.
			ecLogData.setCurCode("0156");

			return ecLogData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


}
