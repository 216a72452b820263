package com.norratix.smartMami;

/**
 * The input of one forecast: the temperature history (newest at index 0), the days since the last
 * menstruation started (0 is its first day, above 100 unknown), the menstruation length, the cycle
 * length and the health status (bit 0: menstruating now).
 */
public class userData {

	private float[] BBT;
	private float[] Saliva;
	private int MenstruationStartDate;
	private int menCycle; // 月经期持续天数
	private int physiologyCycle; // 生理周期天数
	private int healthStatus; // 身体状况
	private boolean Warning; // 警报
	private int Reliability; // 预测可信度

	/**
	 * feature reads 100 readings, so a shorter or missing history raises the warning. Reliability
	 * is the share, in percent, of the readings that are present (a 0 means no usable reading).
	 */
	public userData(float[] bbt, float[] saliva, int menstruationStartDate, int menCycle,
			int physiologyCycle, int healthStatus) {
		this.BBT = bbt;
		this.Saliva = saliva;
		this.MenstruationStartDate = menstruationStartDate;
		this.menCycle = menCycle;
		this.physiologyCycle = physiologyCycle;
		this.healthStatus = healthStatus;
		Warning = bbt == null || bbt.length < 100;
		Reliability = 0;
		if (!Warning) {
			int present = 0;
			for (int i = 0; i < 100; i++) {
				if (bbt[i] != 0)
					present++;
			}
			Reliability = present;
		}
	}

	public float[] getBBT() {
		return BBT;
	}

	public float[] getSaliva() {
		return Saliva;
	}

	public int getMenstruationStartDate() {
		return MenstruationStartDate;
	}

	public int get_menCycle() {
		return menCycle;
	}

	public int get_physiologyCycle() {
		return physiologyCycle;
	}

	public int get_healthStatus() {
		return healthStatus;
	}

	public boolean IsWarning() {
		return Warning;
	}

	public void DropWarning() {
		Warning = false;
	}

	public int GetReliability() {
		return Reliability;
	}
}
