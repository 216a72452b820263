package com.quateren.meiyun.chat.utils;

/**
 * 设备通讯协议: builds and reads the packets of Packet. A command's reply carries the command id
 * less 100.
 */
public class MyProtocol {

	/** The device's commands, in the order of BluetoothChat's command list. */
	public enum InstructionSet {
		TIME_SYNC("时间同步"), HANDSHAKE("连接握手"), BATTERY_CALIBRATION("电池电压校准"), VOLTAGE_OK("电压合理"),
		VOLTAGE_NOT_OK("电压不合理"), VOLTAGE_PARAMS("电压参数"), TEMPERATURE_CALIBRATION("温度校准"),
		TEMPERATURE_35("35度"), TEMPERATURE_36("36度"), TEMPERATURE_37("37度"), TEMPERATURE_OK("温度合理"),
		TEMPERATURE_NOT_OK("温度不合理"), TEMPERATURE_PARAMS("温度参数"), SALIVA_CALIBRATION("唾液校准"),
		SALIVA_STANDARD("唾液标准值"), WATER_STANDARD("水标准值"), AIR_STANDARD("空气标准值"), MEASURE_SALIVA("开始测量唾液"),
		MEASURE_WATER("开始测量水"), MEASURE_AIR("开始测量空气"), CALIBRATION_OK("校准合理"), CALIBRATION_NOT_OK("校准不合理"),
		SALIVA_PARAMS("唾液系数"), DATA_SYNC("数据同步");

		private final String desc;

		InstructionSet(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	/** The id of a free command typed in hex. */
	private static final int DEFAULT_ID = 0x41;

	/** The first packet in buf, or null when buf does not start with one. */
	public static Packet receiveMsg(byte[] buf, int len) {
		try {
			return new Packet(buf, len);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static byte[] combineFullPacketBytes(String hexBody) {
		return combineFullPacketBytes(hexBody, DEFAULT_ID);
	}

	public static byte[] combineFullPacketBytes(String hexBody, String hexId) {
		return combineFullPacketBytes(hexBody, Integer.parseInt(hexId, 16));
	}

	public static byte[] combineFullPacketBytes(String hexBody, int id) {
		if (hexBody.length() % 2 == 1)
			hexBody = "0" + hexBody;
		byte[] body = new byte[hexBody.length() / 2];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) Integer.parseInt(hexBody.substring(2 * i, 2 * i + 2), 16);
		byte[] packet = new byte[body.length + 6];
		packet[0] = (byte) 0xA5;
		packet[1] = (byte) 0x5A;
		packet[2] = (byte) id;
		packet[3] = (byte) body.length;
		System.arraycopy(body, 0, packet, 4, body.length);
		packet[body.length + 4] = Packet.checksum(id, body);
		packet[body.length + 5] = (byte) 0x55;
		return packet;
	}
}
