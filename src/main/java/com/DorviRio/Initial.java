/*
 * Runs an endless console loop that reads today's basal body temperature, the days since the last
 * period, period length, cycle length and health status. Each round passes these to
 * physiology.PhysiologyForecast and prints the returned outPutData. Temperatures are kept
 * newest-first in a shared static 100-slot history.
 */
package com.DorviRio;

import com.norratix.smartMami.outPutData;
import com.norratix.smartMami.physiology;

import java.util.Scanner;

public class Initial {
	
	
	/**
	 * Index 0 holds the newest reading; slots not yet filled stay at 0.0f.
	 */
	public static float BBT_test[] = new float[100];
	public static float DtoM = 365;

	public static void main(String[] args){
		@SuppressWarnings("resource")
		Scanner Input = new Scanner(System.in);
		outPutData O1 = new outPutData();
		// The loop never ends by itself; a non-numeric entry makes the Scanner throw
		// InputMismatchException and stops the program.
		while(true){
			System.out.println("请输入今天的基础体温");
			float BBT_new = Input.nextFloat();
			System.out.println("请输入距离上次月经的天数");
			int Dtom_new = Input.nextInt();
			CreateDataforTest(BBT_new,Dtom_new);
			System.out.println("月经期持续天数");
			int daysMenCycle = Input.nextInt();
			System.out.println("生理周期天数");
			int physiologyCycle = Input.nextInt();
			System.out.println("身体状况");
			int healthStatus = Input.nextInt();
			// The previous result O1 is passed in twice and then replaced by the return value, so
			// each forecast sees the one before it.
			O1 = physiology.PhysiologyForecast(BBT_test, BBT_test, Dtom_new, O1, O1 , daysMenCycle, physiologyCycle, healthStatus);
			ShowData(O1);
		}
	}

	public static void CreateDataforTest(float BBT_new,int Dtom_new){
		// Moves every reading one slot older and drops index 99 before the new one goes in; e.g.
		// [36.5, 36.4, …] plus 36.7 becomes [36.7, 36.5, 36.4, …].
		for(int i=99; i>0; i--){
			BBT_test[i] = BBT_test[i-1];
		}
		BBT_test[0] = BBT_new;
		DtoM = Dtom_new;
	}
	
	public static void ShowData(outPutData Ou){
		System.out.println("所处生理期为:"+Ou.GetPhysiologyPhase());
		System.out.println("今日爱爱怀孕可能性:"+Ou.GetPregnantPossibility());
		System.out.println("距下次排卵还有天数："+Ou.GetDaysToOvulate());
		System.out.println("距下次月经开始还有天数："+Ou.GetDaysToMenstruation());
		System.out.println("距下次安全期1开始还有天数："+Ou.GetDaysToSafeOne());
		System.out.println("距下次易孕开始还有天数："+Ou.GetDaysToEasy());
		System.out.println("距下次安全期2开始还有天数:"+Ou.GetDaysToSafeTwo());
		System.out.println("已怀孕可能性:"+Ou.GetPregnancyProb());
		System.out.println("预产期是多少天后："+Ou.GetExpectedDate());
		System.out.println("是否警报："+Ou.IsWarning());
		System.out.println("可信度："+Ou.GetReliability());
		System.out.println("____________________________");
	}

}
