package com.quateren.meiyun.chat.utils;

/**
 * One device packet: A5 5A, the id, the body length, the body, a checksum (the low byte of the
 * sum of id, length and body) and 55. A body of four bytes makes a 10-byte packet.
 */
public class Packet {

	private final int id;
	private final byte[] body;

	/** Reads the packet at the start of buf; throws IllegalArgumentException when it is none. */
	public Packet(byte[] buf, int len) {
		if (len < 6 || buf[0] != (byte) 0xA5 || buf[1] != (byte) 0x5A)
			throw new IllegalArgumentException("not a packet");
		int bodyLength = ByteUtils.byte2Int(buf[3]);
		if (len < bodyLength + 6 || buf[bodyLength + 5] != (byte) 0x55)
			throw new IllegalArgumentException("incomplete packet");
		id = ByteUtils.byte2Int(buf[2]);
		body = new byte[bodyLength];
		System.arraycopy(buf, 4, body, 0, bodyLength);
		if (checksum(id, body) != buf[bodyLength + 4])
			throw new IllegalArgumentException("bad checksum");
	}

	static byte checksum(int id, byte[] body) {
		int sum = id + body.length;
		for (byte b : body)
			sum += ByteUtils.byte2Int(b);
		return (byte) sum;
	}

	public int getId() {
		return id;
	}

	public String getIdStr() {
		return String.format("%02x", id);
	}

	public byte[] getBody() {
		return body;
	}

	public String getBodyStr() {
		return ByteUtils.bytesToHexString(body);
	}
}
