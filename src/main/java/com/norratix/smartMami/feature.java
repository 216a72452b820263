/*
 * Turns one userData's readings, start date, cycle length and health status into integer scores,
 * mostly 0 to 100, plus day counts back to a fall and to a rise in the BBT readings. CreateFeature
 * runs the builders in a fixed order. The day counts come first, because the cycle estimate, the
 * pregnancy score and the phase scores read DayAfterMenstruation and DayAfterOvulate from fields
 * instead of working them out again. The four phase scores are then scaled to shares of their sum,
 * and the other scores are clamped to 0..100. Results sit in private fields read through getters,
 * and Warning records a day count that was not found or an input that carried a warning.
 */
package com.norratix.smartMami;

public class feature {


    // Triangular weight: rises from 0 to Max at x == Max, falls back to 0 at 2 * Max
    float Triangle(int x, int Max) {
        // Returns an unnormalised value that callers divide by Max. Triangle(7, 14) is 7, a weight
        // of 0.5.
        if (x <= 0)
            return 0;

        if (x >= Max * 2)
            return 0;

        if (x <= Max)
            return (float) x;
        else
            return (float) (Max * 2 - x);
    }

    private void CreateOvulateFeature(userData Uer1) {
        float D1, D3;
        float[] BBT;

        BBT = Uer1.getBBT();

        // Scores a rise from BBT[1] to BBT[0] at 200 per degree, plus half that weight for the
        // rise before it. Readings of 36.9, 36.6 and 36.5 give about 60 + 10 = 70.
        D1 = (BBT[0] - BBT[1]) * 100 / (float) 0.5;
        D3 = (BBT[1] - BBT[2]) * 50 / (float) 0.5;
        D1 = D1 + D3;

        // Falls score 0 here, so the result is never negative.
        if (D1 >= 120) D1 = 120;
        if (D1 <= 0) D1 = 0;

        // The weight peaks at a start date of 14 and is 0 at 28 or beyond. With a start date of 10
        // and D1 of 70, this is 10 / 14 * 70 = 50.
        OvulateFeature = (int) (Triangle(Uer1.getMenstruationStartDate(), 14) / (float) 14 * D1);

        if (OvulateFeature > 100) OvulateFeature = 100;
    }

    private void CreateMenstruationFeature(userData Uer1) {

        float D1, D3;
        float[] BBT;

        BBT = Uer1.getBBT();

        // Mirrors the ovulate score with the signs swapped, so here a fall in the newest readings
        // counts.
        D1 = (BBT[1] - BBT[0]) * 100 / (float) 0.5;
        D3 = (BBT[2] - BBT[1]) * 50 / (float) 0.5;
        D1 = D1 + D3;

        if (D1 >= 120) D1 = 120;
        if (D1 <= 0) D1 = 0;

        // A start date of 0 scores 100 whatever the readings. Otherwise the triangle peaks at 28
        // and is back to 0 at 56.
        if (Uer1.getMenstruationStartDate() == 0)
            MenstruationFeature = 100;
        else
            MenstruationFeature = (int) (Triangle(Uer1.getMenstruationStartDate(), 28) / (float) 28 * D1);

        if (MenstruationFeature > 100)
            MenstruationFeature = 100;
    }

    private void CreateOvulatePhaseFeature(userData Uer1) {

        int D1;

        D1 = DayAfterOvulate;

        // Reads the day count CreateDayAfterOvulate stored. 365, or any other value outside 0..5,
        // scores 0.
        if (D1 >= 0 && D1 < 6) {

            if (D1 < 4 && D1 >= 0) OvulatePhaseFeature = 100;
            if (D1 == 4) OvulatePhaseFeature = 80;
            if (D1 == 5) OvulatePhaseFeature = 60;
        } else
            OvulatePhaseFeature = 0;

    }

    private void CreateMenstruationPhaseFeature(userData Uer1) {

        int D1;
        int status;


        D1 = DayAfterMenstruation;

        status = Uer1.get_healthStatus();

        if (D1 >= 0 && D1 < 7) {
            // Day counts 0 to 3 score 100, and the score drops to 20 by day 6.
            if (D1 < 4 && D1 >= 0) MenstruationPhaseFeature = 100;
            if (D1 == 4) MenstruationPhaseFeature = 90;
            if (D1 == 5) MenstruationPhaseFeature = 30;
            if (D1 == 6) MenstruationPhaseFeature = 20;
        } else
            MenstruationPhaseFeature = 0;


        // The lowest bit of the health status forces the full score, which then makes
        // CreateFeature zero the other phases.
        if((status & 0x01) == 0x01 ){
            MenstruationPhaseFeature = 100;
        }
    }

    private void CreateFollicularPhaseFeature(userData Uer1) {

        int DM, DO;

        DM = DayAfterMenstruation;
        DO = DayAfterOvulate;

        // Needs at least four days since the fall, with the rise no more recent than the fall. The
        // score peaks at day 10.
        if (DM >= 4 && DO >= DM) {
            if (DM == 4) FollicularPhaseFeature = 10;
            if (DM == 5) FollicularPhaseFeature = 70;
            if (DM == 6) FollicularPhaseFeature = 80;
            if (DM == 7) FollicularPhaseFeature = 90;
            if (DM == 8) FollicularPhaseFeature = 90;
            if (DM == 9) FollicularPhaseFeature = 90;
            if (DM == 10) FollicularPhaseFeature = 100;
            if (DM == 11) FollicularPhaseFeature = 90;
            if (DM > 11) FollicularPhaseFeature = 80;
        } else
            FollicularPhaseFeature = 0;
    }

    private void CreateLutealPhaseFeature(userData Uer1) {

        int DM, DO;

        DM = DayAfterMenstruation;
        DO = DayAfterOvulate;

        // Mirrors the follicular rule: the rise must be no older than the fall and at least five
        // days back, peaking at days 9 to 11.
        if (DM >= DO && DO >= 5) {
            if (DO == 5) LutealPhaseFeature = 70;
            if (DO == 6) LutealPhaseFeature = 80;
            if (DO == 7) LutealPhaseFeature = 90;
            if (DO == 8) LutealPhaseFeature = 90;
            if (DO == 9) LutealPhaseFeature = 100;
            if (DO == 10) LutealPhaseFeature = 100;
            if (DO == 11) LutealPhaseFeature = 100;
            if (DO == 12) LutealPhaseFeature = 90;
            if (DO > 12) LutealPhaseFeature = 70;
        } else
            LutealPhaseFeature = 0;

    }

    private void CreateEarlyPregnancyFeature(userData Uer1) {

        float[] BBT;
        float High_Temp;

        BBT = Uer1.getBBT();
        int DtoM;

        int HighDay;

        // Depends on DayAfterOvulate, so CreateDayAfterOvulate must run first. The 365 "not
        // found" marker has no reading, so no high day is counted then.
        High_Temp = DayAfterOvulate < BBT.length ? BBT[DayAfterOvulate] : 0;

        HighDay = 0;

        // Counts readings at indices below the rise day that lie from 0.2 under to 0.5 over the
        // reading at the rise day. The loop runs only when that index exists.
        for (int i = 0; DayAfterOvulate < BBT.length && i <= DayAfterOvulate - 1; i++) {

            if (BBT[i] >= (High_Temp - 0.2f) && BBT[i] <= (High_Temp + 0.5f))
                HighDay++;
        }

        // Scores only when the rise is no older than the fall.
        if (DayAfterOvulate <= DayAfterMenstruation) {
            if (HighDay <= 10) PregnancyFeature = 0;
            if (HighDay > 10 && HighDay <= 15) PregnancyFeature = 10;
            if (HighDay == 16) PregnancyFeature = 20;
            if (HighDay == 17) PregnancyFeature = 25;
            if (HighDay == 18) PregnancyFeature = 30;
            if (HighDay == 19) PregnancyFeature = 35;
            if (HighDay == 20) PregnancyFeature = 40;
            if (HighDay == 21) PregnancyFeature = 50;
            if (HighDay == 22) PregnancyFeature = 60;
            if (HighDay == 23) PregnancyFeature = 70;
            if (HighDay == 24) PregnancyFeature = 80;
            if (HighDay == 25) PregnancyFeature = 90;
            if (HighDay > 25) PregnancyFeature = 100;
        } else
            PregnancyFeature = 0;

        DtoM = Uer1.getMenstruationStartDate();
        int M;

        // A long gap since the start date can raise the score on its own. 40 gives (40 - 10) * 2 =
        // 60, and 55 or more reaches the cap of 90.
        if (DtoM >= 35) {
            M = (DtoM - 10) * 2;

            if (M > 90) M = 90;
        } else
            M = 0;

        // The larger of the two scores wins.
        if (M >= PregnancyFeature) PregnancyFeature = M;


    }

    private void CreateFluFeature(userData Uer1) {

        float[] BBT;

        BBT = Uer1.getBBT();

        // Bands of 0.1 degree on BBT[0], from 0 below 36.7 to 100 at 37.7 and over.
        if (BBT[0] < 36.7f) FluFeature = 0;
        if (BBT[0] >= 36.7f && BBT[0] < 36.8f) FluFeature = 5;
        if (BBT[0] >= 36.8f && BBT[0] < 36.9f) FluFeature = 10;
        if (BBT[0] >= 36.9f && BBT[0] < 37.0f) FluFeature = 20;
        if (BBT[0] >= 37.0f && BBT[0] < 37.1f) FluFeature = 30;
        if (BBT[0] >= 37.1f && BBT[0] < 37.2f) FluFeature = 40;
        if (BBT[0] >= 37.2f && BBT[0] < 37.3f) FluFeature = 50;
        if (BBT[0] >= 37.3f && BBT[0] < 37.4f) FluFeature = 60;
        if (BBT[0] >= 37.4f && BBT[0] < 37.5f) FluFeature = 70;
        if (BBT[0] >= 37.5f && BBT[0] < 37.6f) FluFeature = 80;
        if (BBT[0] >= 37.6f && BBT[0] < 37.7f) FluFeature = 90;
        if (BBT[0] >= 37.7f) FluFeature = 100;

    }

    private void CreateFluBeforeFeature(userData Uer1) {

        float[] BBT;

        BBT = Uer1.getBBT();

        // Same bands on BBT[1]. Values of 43 or more match no band, so the field keeps what init
        // or an earlier run left.
        if (BBT[1] < 36.7f) FluBeforeFeature = 0;
        if (BBT[1] >= 36.7f && BBT[1] < 36.8f) FluBeforeFeature = 5;
        if (BBT[1] >= 36.8f && BBT[1] < 36.9f) FluBeforeFeature = 10;
        if (BBT[1] >= 36.9f && BBT[1] < 37.0f) FluBeforeFeature = 20;
        if (BBT[1] >= 37.0f && BBT[1] < 37.1f) FluBeforeFeature = 30;
        if (BBT[1] >= 37.1f && BBT[1] < 37.2f) FluBeforeFeature = 40;
        if (BBT[1] >= 37.2f && BBT[1] < 37.3f) FluBeforeFeature = 50;
        if (BBT[1] >= 37.3f && BBT[1] < 37.4f) FluBeforeFeature = 60;
        if (BBT[1] >= 37.4f && BBT[1] < 37.5f) FluBeforeFeature = 70;
        if (BBT[1] >= 37.5f && BBT[1] < 37.6f) FluBeforeFeature = 80;
        if (BBT[1] >= 37.6f && BBT[1] < 37.7f) FluBeforeFeature = 90;
        if (BBT[1] >= 37.7f && BBT[1] < 43) FluBeforeFeature = 100;
    }

    private void CreateDayAfterMenstruation(userData Uer1) {

        float D1, D3;
        int[] Feature;
        float[] BBT;

        Feature = new int[100];
        BBT = Uer1.getBBT();

        int MenstruationDate;

        MenstruationDate = Uer1.getMenstruationStartDate();

        // Only start dates above 100 are estimated from temperatures. Smaller ones are used as the
        // day count directly. With the start date unknown there is no day to weigh a fall
        // against, so the most recent clear fall is taken, older ones damped as below.
        if (MenstruationDate > 100) {
            int i;

            // Reads BBT[0] to BBT[99], so the array must hold at least 100 readings. A fall from
            // BBT[i + 1] to BBT[i] scores as in CreateMenstruationFeature, and Feature[98] and
            // Feature[99] stay 0.
            for (i = 0; i <= 97; i++) {

                D1 = (BBT[i + 1] - BBT[i]) * 100 / (float) 0.5;
                D3 = (BBT[i + 2] - BBT[i + 1]) * 50 / (float) 0.5;
                D1 = D1 + D3;

                if (D1 >= 120) D1 = 120;
                if (D1 <= 0) D1 = 0;

                if (i == MenstruationDate) Feature[i] = 100;
                else {
                    Feature[i] = (int) D1;

                    // Each compound assignment truncates back to int. A score of 70 at index 27
                    // becomes 56, and any score past index 45 is zeroed.
                    if (i >= 20 && i < 25) Feature[i] *= 0.9F;
                    if (i >= 25 && i < 30) Feature[i] *= 0.8F;
                    if (i >= 30 && i < 35) Feature[i] *= 0.6F;
                    if (i >= 35) Feature[i] *= 0.5F;
                    if (i > 45) Feature[i] = 0;

                }

            }

            int DayBefore = 0;

            // Search with falling thresholds; i == 99 means nothing was found
            for (i = 0; i <= 98; i++) {
                // The lowest index that passes wins, so a weaker fall at a low index beats a
                // stronger one further back.
                if (Feature[i] >= 50) {
                    DayBefore = i;
                    break;
                }
            }

            if (i == 99) {

                for (i = 0; i <= 98; i++)
                    if (Feature[i] >= 40) {
                        DayBefore = i;
                        break;
                    }

            }

            if (i == 99) {

                for (i = 0; i <= 98; i++)
                    if (Feature[i] >= 30) {
                        DayBefore = i;
                        break;
                    }

            }

            // 365 marks the count as not found. CreateDayAfterOvulate then finds nothing either.
            if (i == 99) {
                Warning = true;
                DayAfterMenstruation = 365;
            } else
                DayAfterMenstruation = DayBefore;

        } else
            DayAfterMenstruation = MenstruationDate;

    }


    private void create_menstruationCycle(userData Uer1) {
        // Copied as given. Until a run reaches here, init's 6 stands.
        menstruationCycle = Uer1.get_menCycle();

    }

    private void create_healthStatus(userData Uer1) {

        healthStatus = Uer1.get_healthStatus();

    }


    private void CreateDayAfterOvulate(userData Uer1) {

        float D1;
        int[] Feature;
        float[] BBT;
        int MenstruationDate;
        int D_Day;
        int i;

        Feature = new int[100];
        BBT = Uer1.getBBT();

        // The day count worked out above, so an estimated start date counts here too.
        MenstruationDate = DayAfterMenstruation;


        for (i = 0; i <= 97; i++) {

            // A rise scores here, with the same weights as CreateOvulateFeature but at every
            // index.
            D1 = (BBT[i] - BBT[i + 1]) * 100 / (float) 0.5;
            D1 += (BBT[i + 1] - BBT[i + 2]) * 50 / (float) 0.5;

            if (D1 >= 120) D1 = 120;
            if (D1 <= 0) D1 = 0;

            // Days before the start date wrap by 28. With a start date of 10, index 3 gives D_Day
            // 21, which is a Triangle weight of 7/14.
            if (i >= MenstruationDate) D_Day = i - MenstruationDate;
            else D_Day = i - MenstruationDate + 28;

            // When DayAfterMenstruation is 365, D_Day is at most 97 - 365 + 28 = -240. Triangle is
            // then 0 at every index, so the search below fails and DayAfterOvulate becomes 365 as
            // well.
            Feature[i] = (int) (Triangle(D_Day, 14) / (float) 14 * D1);

            if (i >= 20 && i < 25) Feature[i] *= 0.9F;
            if (i >= 25 && i < 30) Feature[i] *= 0.8F;
            if (i >= 30 && i < 35) Feature[i] *= 0.6F;
            if (i >= 35) Feature[i] *= 0.5F;
            // Indices past 45 take both the 0.5 and the 0.3 factor, each truncated, so 100 becomes
            // 50 and then 15.
            if (i > 45) Feature[i] *= 0.3F;
        }


        int DayBefore = 0;

        // Search with falling thresholds; i == 99 means nothing was found
        for (i = 0; i <= 98; i++) {
            if (Feature[i] >= 50) {
                DayBefore = i;
                break;
            }
        }

        if (i == 99) {

            for (i = 0; i <= 98; i++)
                if (Feature[i] >= 40) {
                    DayBefore = i;
                    break;
                }

        }

        if (i == 99) {

            for (i = 0; i <= 98; i++)
                if (Feature[i] >= 30) {
                    DayBefore = i;
                    break;
                }

        }

        if (i == 99) {
            Warning = true;
            DayAfterOvulate = 365;
        } else
            DayAfterOvulate = DayBefore;

    }

    private void CreatePhysiologyCycle(userData Uer1) {

        int cycle;

        cycle = Uer1.get_physiologyCycle();


        // Only a stored cycle of exactly 28 is replaced by an estimate: twice the gap between the
        // two day counts plus one, kept within 25..35. Counts of 14 and 2 give (12 + 1) * 2 = 26,
        // while two 365 markers give 2, which is raised to 25.
        if (cycle == 28) {
            PhysiologyCycle = DayAfterMenstruation - DayAfterOvulate;
            if (PhysiologyCycle < 0) PhysiologyCycle = -PhysiologyCycle;
            PhysiologyCycle = (PhysiologyCycle + 1) * 2;
            if (PhysiologyCycle >= 35) PhysiologyCycle = 35;
            if (PhysiologyCycle <= 25) PhysiologyCycle = 25;
        } else {
            PhysiologyCycle = cycle;
        }
    }

    /**
     * After CreateFeature, the scores are whole numbers, mostly 0 to 100, and the four phase
     * scores are shares of their sum.
     */
    private int OvulateFeature;
    private int MenstruationFeature;
    private int OvulatePhaseFeature;
    private int MenstruationPhaseFeature;
    private int FollicularPhaseFeature;
    private int LutealPhaseFeature;
    private int PregnancyFeature;
    private int FluFeature;
    private int FluBeforeFeature;
    /**
     * Starts at -1 from init and holds 365 when the search finds no fall.
     */
    private int DayAfterMenstruation;
    private int menstruationCycle;
    private int healthStatus;

    private int DayAfterOvulate;
    private int PhysiologyCycle;
    /**
     * Set by a failed search or by a warned input. Within this class only DropWarning clears it.
     */
    private boolean Warning;
    private int Reliability;

    private userData inputData;

    /**
     * Computes at once from the input. A skipped run leaves the init values.
     */
    public feature(userData inputData) {
        init();
        this.inputData = inputData;
        CreateFeature(inputData);

    }

    /**
     * Every score keeps its init value until setInputData or CreateFeature runs.
     */
    public feature() {
        init();
    }

    private void init() {

        OvulateFeature = 0;
        MenstruationFeature = 0;
        OvulatePhaseFeature = 0;
        MenstruationPhaseFeature = 0;
        FollicularPhaseFeature = 0;
        LutealPhaseFeature = 0;
        PregnancyFeature = 0;
        FluFeature = 0;
        FluBeforeFeature = 0;
        // -1 marks a day count not yet computed.
        DayAfterMenstruation = -1;
        menstruationCycle = 6;
        healthStatus = 0;
        DayAfterOvulate = -1;
        PhysiologyCycle = 28;
        Warning = false;
        Reliability = 0;
    }

    public void CreateFeature(userData Uer1) {

        int AllPhaseFeature;

        // A warned input is not scored at all: its flag is cleared and moved to this object, and
        // the scores keep their earlier values.
        if (Uer1.IsWarning() == false) {
            CreateDayAfterMenstruation(Uer1);     //重要
            CreateDayAfterOvulate(Uer1);          //重要
            CreatePhysiologyCycle(Uer1);          //重要

            create_menstruationCycle(Uer1); //重要
            create_healthStatus(Uer1);
            CreateEarlyPregnancyFeature(Uer1);   //重要
            CreateFluFeature(Uer1);              //重要
            CreateFluBeforeFeature(Uer1);        //重要
            CreateOvulateFeature(Uer1);          //重要
            CreateMenstruationFeature(Uer1);     //重要
            CreateOvulatePhaseFeature(Uer1);     //重要
            CreateMenstruationPhaseFeature(Uer1); //重要
            CreateFollicularPhaseFeature(Uer1); //重要
            CreateLutealPhaseFeature(Uer1);    //重要

            // Reliability is copied as given.
            Reliability = Uer1.GetReliability();

            // A full menstruation-phase score wins alone, and after scaling below it stays 100
            // with the others at 0.
            if (MenstruationPhaseFeature == 100) {
                OvulatePhaseFeature = 0;
                FollicularPhaseFeature = 0;
                LutealPhaseFeature = 0;
            }

            // Scaling uses integer division, so the shares can sum below 100. Day counts of 4 and
            // 4 give 80, 90, 10 and 0, a sum of 180, which scale to 44, 50, 5 and 0.
            AllPhaseFeature = OvulatePhaseFeature + MenstruationPhaseFeature + FollicularPhaseFeature + LutealPhaseFeature;

            // When all four are 0 they stay 0, so there is no division by zero.
            if (AllPhaseFeature > 0) {
                OvulatePhaseFeature = OvulatePhaseFeature * 100 / AllPhaseFeature;
                MenstruationPhaseFeature = MenstruationPhaseFeature * 100 / AllPhaseFeature;
                FollicularPhaseFeature = FollicularPhaseFeature * 100 / AllPhaseFeature;
                LutealPhaseFeature = LutealPhaseFeature * 100 / AllPhaseFeature;
            }

            if (PregnancyFeature > 100) PregnancyFeature = 100;
            if (FluFeature > 100) FluFeature = 100;
            if (FluBeforeFeature > 100) FluBeforeFeature = 100;
            if (OvulateFeature > 100) OvulateFeature = 100;
            if (MenstruationFeature > 100) MenstruationFeature = 100;

            if (PregnancyFeature < 0) PregnancyFeature = 0;
            if (FluFeature < 0) FluFeature = 0;
            if (FluBeforeFeature < 0) FluBeforeFeature = 0;
            if (OvulateFeature < 0) OvulateFeature = 0;
            if (MenstruationFeature < 0) MenstruationFeature = 0;
        } else {
            Uer1.DropWarning();
            Warning = true;
        }

    }

    public int getOvulateFeature() {
        return OvulateFeature;
    }

    public int getMenstruationFeature() {
        return MenstruationFeature;
    }

    public int getOvulatePhaseFeature() {
        return OvulatePhaseFeature;
    }

    public int getMenstruationPhaseFeature() {
        return MenstruationPhaseFeature;
    }

    public int getFollicularPhaseFeature() {
        return FollicularPhaseFeature;
    }

    public int getLutealPhaseFeature() {
        return LutealPhaseFeature;
    }

    public int getPregnancyFeature() {
        return PregnancyFeature;
    }

    public int getFluFeature() {
        return FluFeature;
    }

    public int getFluBeforeFeature() {
        return FluBeforeFeature;
    }

    /**
     * Returns -1 before any run and 365 when no fall was found.
     */
    public int getDayAfterMenstruation() {
        return DayAfterMenstruation;
    }

    public int get_menstruationCycle() {
        return menstruationCycle;
    }

    public int get_healthStatus() {
        return healthStatus;
    }


    public int getDayAfterOvulate() {
        return DayAfterOvulate;
    }

    public int getPhysiologyCycle() {
        return PhysiologyCycle;
    }

    /**
     * True once any run has set it, until DropWarning.
     */
    public boolean IsWarning() {
        return Warning;
    }

    public void DropWarning() {
        Warning = false;
    }

    public int GetReliability() {
        return Reliability;
    }

    public userData getInputData() {
        return inputData;
    }

    /**
     * Recomputes at once. Fields are not reset by init first, so a warned input leaves the
     * previous run's values.
     */
    public void setInputData(userData inputData) {
        this.inputData = inputData;
        CreateFeature(inputData);
    }
}
