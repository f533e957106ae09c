/*
 * Provides static calculations for a running calculator. These cover pace, time and distance
 * conversions, lap and run-walk charts, race forecasts and record indexes, Cooper marks,
 * heart-rate zones, stride and slope, shoe sizes, GPS coordinate parsing and distances, and unit
 * conversions. Times travel as whole seconds, or as tenths of a second in the elapsed-time
 * helpers, and paces as decimal minutes per kilometer. getPaceMinutes feeds
 * getPaceMinutesMin/Sec/Fra, which feed printTime or getTime for display. The print and set
 * methods write to System.out, while the get methods return values. Two static arrays are shared
 * state: setArrayCooper must fill arrayCooper before any Cooper lookup, and getPaceChartArray
 * rewrites paceChartMetersArray on each call.
 */
package pl.dorremex.RunCalc;

/**
 * Every member is static, so callers use the class without creating instances.
 */
public class RunCalcMath {

  /**
   * getMeters and getYards use this factor to convert yards to meters and back.
   */
  public static final double yard = 0.9144;        // meters
  /**
   * Because this factor is in centimeters, getCentimeters takes feet and returns centimeters, and
   * getFeet does the reverse.
   */
  public static final double foot = 30.48;         // centimeters
  /**
   * getPounds and both calorie formulas divide kilograms by this factor to get pounds.
   */
  public static final double pound = 0.4536;       // kilograms
  public static final double kilometer = 1000.0;   // meters
  /**
   * This is a rounded mile. getPaceDistance, getPaceMinutes and getPaceStride hardcode the same
   * 1609 as an int, and getRunWalkChart scales paces by 1.609.
   */
  public static final double mile = 1609.0;        // meters
  
  /**
   * The chart, forecast and record lookups compare this value with == against their distance
   * arguments, so callers must pass this constant exactly.
   */
  public static final double marathon = 42195.0;       // meters
  public static final double halfMarathon = 21097.5;   // meters

  /**
   * The geographic distance helpers multiply this radius by 2π/360, which turns a difference in
   * degrees into kilometers.
   */
  public static final double earthRadius = 6371.0;  //earth radius [km]

  /**
   * print passes this code to RunCalcLabel.getText. getPaceChartArray and getRunWalkChart read
   * RunCalc.userLang instead, so changing this field does not reach them.
   */
  public static String userLang = "PL";

  /**
   * The array is indexed [row][sex][threshold]. Rows 0 to 6 are the age groups chosen by
   * getCooperMark, and row 7 holds the thresholds for marks 10 and 11. Sex 0 is male and 1 is
   * female, and within a row the four thresholds descend. Every entry is 0 until setArrayCooper
   * runs.
   */
  public static int[][][] arrayCooper = new int[8][2][4];
  /**
   * Holds meter values in the same slot layout as the label array returned by getPaceChartArray.
   * The array is shared across calls, and a chart overwrites only the slots it reaches.
   */
  public static double[] paceChartMetersArray = new double[303];

  /**
   * Demo driver: prints the menu labels in userLang, then runs each printing calculation once on
   * fixed sample inputs. args is never read. Each block prints its tip labels first, then the
   * result, then two blank lines.
   */
  public static void print(String args[]) {

    System.out.println("Menu");
    System.out.println(RunCalcLabel.getText("MENU_PACE", userLang));
    System.out.println(RunCalcLabel.getText("MENU_TIME", userLang));
    System.out.println(RunCalcLabel.getText("MENU_DISTANCE", userLang));
    System.out.println(RunCalcLabel.getText("MENU_PACE_CHART", userLang));
    System.out.println(RunCalcLabel.getText("MENU_RECORD_ANALYSIS", userLang));
    System.out.println(RunCalcLabel.getText("MENU_BMI", userLang));
    System.out.println(RunCalcLabel.getText("MENU_HEART_RATE", userLang));
    System.out.println(RunCalcLabel.getText("MENU_STRIDE_LENGTH", userLang));
    System.out.println(RunCalcLabel.getText("MENU_CADENCE_ANALYSIS", userLang));
    System.out.println(RunCalcLabel.getText("MENU_SLOPE", userLang));
    System.out.println(RunCalcLabel.getText("MENU_SETTINGS", userLang));
    System.out.println(RunCalcLabel.getText("MENU_INFO", userLang));
    System.out.println("");

    System.out.println(RunCalcLabel.getText("DISTANCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("TIME_TIP", userLang));
    System.out.println(RunCalcLabel.getText("PACE_LABEL", userLang));
    // A half marathon in 1:25:00 gives 85 / 21.0975 ≈ 4.0290 minutes per km, printed as 4:01,7.
    // The speed follows as 14.89.
    RunCalcMath.setPace(halfMarathon, 1, 25, 0, false);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("DISTANCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("PACE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("TIME_LABEL", userLang));
    // A marathon at 4.0 minutes per km gives floor(42195 × 4 × 60 / 1000) = 10126 s, printed as
    // 2:48:46.
    RunCalcMath.setTotalTime(marathon, 4.0);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("TIME_TIP", userLang));
    System.out.println(RunCalcLabel.getText("PACE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("DISTANCE_LABEL", userLang));
    // Three hours at 4.27 minutes per km gives 10800 / 256.2 × 1000 ≈ 42154.57 m, printed as
    // 42154.6.
    RunCalcMath.setDistance(3, 0, 0, 4.27);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("DISTANCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("TIME_TIP", userLang));
    System.out.println(RunCalcLabel.getText("LAP_TIP", userLang));
    System.out.println(RunCalcLabel.getText("MENU_PACE_CHART", userLang));
    // A 3:10:00 marathon charted by miles gives 26 mile rows, a half-marathon row after mile 13,
    // the finish row, and then the count 27.
    RunCalcMath.setPaceChart(marathon, 3, 10, 0, mile);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("DISTANCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("TIME_TIP", userLang));
    System.out.println(RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang));
    System.out.println(RunCalcLabel.getText("WORLD_RECORD_INDEX_DESC", userLang));
    System.out.println(RunCalcLabel.getText("WORLD_RECORD_INDEX_LABEL", userLang));
    System.out.println(RunCalcLabel.getText("MARATHON_FORECAST_LABEL", userLang));
    // For 10 km in 42:00 against the women's record of 1754 s: 2 − 2520/1754 ≈ 0.5633, which
    // prints 56.33.
    RunCalcMath.setWorldRecordIndex("F", 10000.0, 0, 42, 0);
    // 1800 s × 4.666 = 8398.8, floored to 8398 s, which prints 2:19:58.
    RunCalcMath.setMarathonForecast(10000.0, 0, 30, 0);
    RunCalcMath.setWorldRecordIndex("F", halfMarathon, 1, 26, 17);
    RunCalcMath.setMarathonForecast(halfMarathon, 0, 8, 0);
    RunCalcMath.setWorldRecordIndex("F", marathon, 3, 15, 0);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("WEIGHT_TIP", userLang));
    System.out.println(RunCalcLabel.getText("LENGTH_TIP", userLang));
    System.out.println(RunCalcLabel.getText("BMI_DESC", userLang));
    System.out.println("BMI");
    // 53 / 165² × 10000 ≈ 19.47, which rounds to 19.5.
    RunCalcMath.setBodyMassIndex(53, 165);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("HRMAX_TIP", userLang));
    System.out.println(RunCalcLabel.getText("MENU_HEART_RATE", userLang));
    // A maximum of 197 gives the bands 118-137, 137-157, 157-177 and 177-197.
    RunCalcMath.setHeartRateZones(197);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("CADENCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("PACE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("STRIDE_LENGTH_LABEL", userLang));
    // A pace of 4.0 at cadence 180 gives a stride of 139 cm.
    RunCalcMath.setStrideLength(4.0, 180);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("CADENCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("STRIDE_LENGTH_TIP", userLang));
    System.out.println(RunCalcLabel.getText("PACE_LABEL", userLang));
    // Cadence 180 with a 150 cm stride gives 1000 / 270 ≈ 3.7037 minutes per km, printed as
    // 3:42,2.
    RunCalcMath.setPaceStride(180, 150);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("DISTANCE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("ELEVATION_TIP", userLang));
    System.out.println(RunCalcLabel.getText("SLOPE_LABEL", userLang));
    RunCalcMath.setSlopePercent(5000, 480);
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("SETTINGS_LANGUAGE_TIP", userLang));
    System.out.println(RunCalcLabel.getText("SETTINGS_SEX_TIP", userLang));
    System.out.println(RunCalcLabel.getText("SETTINGS_HEIGHT", userLang));
    System.out.println(RunCalcLabel.getText("SETTINGS_HRMAX", userLang));
    System.out.println("");
    System.out.println("");

    System.out.println(RunCalcLabel.getText("INFO_TEXT1", userLang));
    System.out.println(RunCalcLabel.getText("INFO_TEXT2", userLang));
    System.out.println("");

  } // print

  /**
   * Prints the pace and then the speed. The pace is always per kilometer because false is passed,
   * so isMile switches only the unit of the speed line.
   */
  public static void setPace(double distance, int hours, int minutes, int seconds, boolean isMile) {

    double pace = RunCalcMath.getPaceMinutes(distance, hours, minutes, seconds, false);
    // The three helpers split decimal minutes into whole minutes, seconds and tenths. With hours 0
    // and zeroHour false, the hour field is dropped, giving for example 4:01,7.
    RunCalcMath.printTime(0, RunCalcMath.getPaceMinutesMin(pace), RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true);
    System.out.println("");
    System.out.println(RunCalcMath.getPaceDistance(distance, hours, minutes, seconds, isMile));
    System.out.println("");

  }

  /**
   * Converts distance and pace into whole seconds, then prints them as H:MM:SS.
   */
  public static void setTotalTime(double distance, double pace) {

    int timeH = RunCalcMath.getHours(getTotalTime(distance, pace));
    int timeM = RunCalcMath.getMinutes(getTotalTime(distance, pace));
    int timeS = RunCalcMath.getSeconds(getTotalTime(distance, pace));
    // zeroHour and zeroMinute are both true, so a result under an hour still prints as 0:MM:SS.
    RunCalcMath.printTime(timeH, timeM, timeS, 0, true, true, false);
    System.out.println("");

  }

  /**
   * Prints meters, rounded to 0.1 by getDistance, with no unit and no trailing newline before the
   * blank line.
   */
  public static void setDistance(int hours, int minutes, int seconds, double pace) {

    System.out.print(RunCalcMath.getDistance(hours, minutes, seconds, pace));
    System.out.println("");

  }

  /**
   * Prints one row per lap: the cumulative meters and the elapsed time, floored to whole seconds
   * at the even pace of the whole race. A finish row and, for a marathon, a half-marathon row are
   * printed as they are passed.
   */
  public static void setPaceChart(double distance, int hours, int minutes, int seconds, double lap) {

    int sections = 1;
    double pace = RunCalcMath.getPaceMinutes(distance, hours, minutes, seconds, false);

    while (sections * lap < distance) {
      System.out.print(sections * lap);
      System.out.print(" : ");
      // pace is in minutes per km, so pace × meters / 1000 × 60 is seconds. The cast then floors
      // the value.
      int timeS = (int)Math.floor(sections * pace * lap / 1000 * 60);
      RunCalcMath.printTime(getHours(timeS), getMinutes(timeS), getSeconds(timeS), 0, true, true, false);
      System.out.println("");
      ++sections;

      // After the increment, this checks whether the next lap mark would pass the finish. If it
      // would, the actual distance and total time are printed as the closing row.
      if (sections * lap > distance) {
        System.out.print(distance);
        System.out.print(" : ");
        int timeSum = (int)Math.floor(pace * distance / 1000 * 60);
        RunCalcMath.printTime(getHours(timeSum), getMinutes(timeSum), getSeconds(timeSum), 0, true, true, false);
        System.out.println("");
      }

      // Half Marathon
      if (distance == RunCalcMath.marathon && (sections - 1) * lap < RunCalcMath.halfMarathon && sections * lap > RunCalcMath.halfMarathon) {
        // This row is written only for the marathon constant, once, in the iteration whose new lap
        // window straddles 21097.5 m. The row therefore appears right after the last lap before
        // that mark.
        System.out.print("Half Marathon");
        System.out.print(" : ");
        int timeSum = (int)Math.floor(pace * RunCalcMath.halfMarathon / 1000 * 60);
        RunCalcMath.printTime(getHours(timeSum), getMinutes(timeSum), getSeconds(timeSum), 0, true, true, false);
        System.out.println("");
      }
    } // while
    // Prints the lap counter, which by now is the number of the first lap mark at or beyond the
    // finish.
    System.out.println(sections);

  } // setPaceChart

  /**
   * Builds the chart rows as strings. Slot 0 holds the half-marathon split, slot 2k−1 holds the
   * label for row k and slot 2k its time. In split mode the first row is the leftover partial lap,
   * so later rows end exactly on the finish. paceChartMetersArray is filled in the same layout.
   */
  public static String[] getPaceChartArray(double distance, int hours, int minutes, int seconds, double lap, boolean split) {

    int sections = 1;
    double pace = RunCalcMath.getPaceMinutes(distance, hours, minutes, seconds, false);
    // There are 303 slots. The finish row uses slot (laps + 1) × 2, so charts of up to 150 laps
    // fit.
    String[] arrayDuo = new String[303];
    arrayDuo[0] = "";
    RunCalcMath.paceChartMetersArray[0] = 0;

    double delta = 0;
    if (split) {
      // The remainder of the distance divided by the lap. For example, 10000 m with 3000 m laps
      // leaves 1000 m, which becomes the first row.
      delta = distance % lap;
    }

    int deltaS = 0;
    if (split) {
      // Seconds for the partial lap, rounded to the nearest second. Later split rows add this
      // value to their whole-lap time.
      deltaS = (int)((delta/1000 * pace * 60) + 0.5);
    }

    // lap generator
    while (sections * lap <= distance) {

      // split begin
      if (split && sections == 1 && delta != 0) {
        // With the 1000 m example, row 1 is labeled "1000 m".
        arrayDuo[1] = Integer.toString((int) delta) + " m";
        RunCalcMath.paceChartMetersArray[1] = (int) delta;
      }

      // * 2 - 1: odd indexes hold distances, even indexes hold times
      // distance
      if (split && (sections > 1 || delta == 0)) {
        if (delta > 0) {
          // Rows after the first are offset by the partial lap. In the example, rows 2 and 3 are
          // 4000 m and 7000 m.
          arrayDuo[(sections) * 2 - 1] = Integer.toString((int)(delta + (sections - 1) * lap)) + " m";
          RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = (int)(delta + (sections - 1) * lap);
        } else {
          // Reached when the distance divides evenly into laps, so the rows are plain multiples of
          // the lap.
          arrayDuo[(sections) * 2 - 1] = Integer.toString((int) (sections * lap)) + " m";
          RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = (int) (sections * lap);
        }
      }

      // distance
      if (lap != 1000 && lap != mile && lap != 5000 && !split) {
        // These lap lengths have no dedicated label, so the label is written in meters.
        arrayDuo[(sections) * 2 - 1] = Integer.toString((int)(sections * lap)) + " m";
        RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = (int)(sections * lap);
      }

      if (lap == 1000 && !split) {
        // One-kilometer laps are labeled with their count in km, for example "7 km".
        arrayDuo[(sections) * 2 - 1] = Integer.toString((sections)) + " km";
        RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = ((sections) * 1000);
      }

      if (lap == mile && !split) {

        // Picks a plural label from the last one and two digits of the count. Counts ending in
        // 2-4, apart from those ending in 12-14, use MILES. Every other count uses MILES_5, and
        // exactly one uses MILE. For example, 22 gives MILES, while 12 and 5 give MILES_5.
        int digit = sections % 10;
        int digit100 = sections % 100;
        boolean isDigit100 = false;
        String ending = "";

        if (digit100 > 10 && digit100 < 20) {
          isDigit100 = true;
        }

        if (digit > 1 && digit < 5) {
          ending = RunCalcLabel.getText("MILES", RunCalc.userLang);
        }

        if (digit > 1 && digit < 5 && !isDigit100) {
          // range 2 - 4
        } else {
          ending = RunCalcLabel.getText("MILES_5", RunCalc.userLang);
        }

        // one mile
        if (sections == 1) {
          ending = RunCalcLabel.getText("MILE", RunCalc.userLang);
        }

        arrayDuo[(sections) * 2 - 1] = Integer.toString(sections) + " " + ending;
        // Stored as the lap count times the 1609 m mile.
        RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = (sections) * mile;

      }

      if (lap == 5000 && !split) {
        // Five-kilometer laps are labeled in km, so lap 3 becomes "15 km".
        arrayDuo[(sections) * 2 - 1] = Integer.toString((int)(sections * lap / 1000)) + " km";
        RunCalcMath.paceChartMetersArray[(sections) * 2 - 1] = (sections * lap);
      }

      // time
      int timeA;
      if (split && delta != 0) {
        // In split mode the time is the whole laps before this row plus the partial lap's rounded
        // seconds. In the example, row 2 is the time for 3000 m plus deltaS.
        timeA = (int) (((sections - 1) * pace * lap / 1000 * 60) + 0.5) + deltaS;
      } else {
        // Adding 0.5 before the cast rounds to the nearest second, whereas setPaceChart floors.
        timeA = (int) (sections * pace * lap / 1000 * 60 + 0.5);
      }
      arrayDuo[(sections) * 2] = RunCalcMath.getTime(RunCalcMath.getHours(timeA), RunCalcMath.getMinutes(timeA), RunCalcMath.getSeconds(timeA), 0, true, true, false);

      // before finish
      // tb - end of the current lap, t - end of the next lap
      double t;
      // tb is the end of the current row and t the end of the next one. In split mode both are
      // shifted by the partial lap, so row k ends at (k−1) × lap + delta.
      double tb = sections * lap;
      if (split && delta != 0) {
        t = tb + delta;
        tb = (sections - 1) * lap + delta;
      } else {
        t = (sections + 1) * lap;
      }

      // When the next row would reach the finish, the finish label and total time go into the slot
      // pair after the current row. For example, 10000 m with 3000 m laps puts them in slots 7 and
      // 8 at lap 3. If the distance is an exact multiple of the lap, the following iteration
      // overwrites that pair with its own lap label and time.
      if (t >= distance && tb < distance) {
        arrayDuo[(sections + 1) * 2 - 1] = Integer.toString((int) distance) + " m";
        if (distance == marathon) {
          // Only the marathon and half-marathon constants get a meter value in the shared array
          // for the finish row. Other distances keep just the text label.
          arrayDuo[(sections + 1) * 2 - 1] = RunCalcLabel.getText("MARATHON", RunCalc.userLang);
          RunCalcMath.paceChartMetersArray[(sections + 1) * 2 - 1] = marathon;
        }
        if (distance == halfMarathon) {
          arrayDuo[(sections + 1) * 2 - 1] = "1/2 mar";
          RunCalcMath.paceChartMetersArray[(sections + 1) * 2 - 1] = 21097;
        }
        // The finish time is rounded to the nearest second from the full distance.
        int timeDelta = (int) (pace * distance / 1000 * 60 + 0.5);
        arrayDuo[(sections + 1) * 2] = RunCalcMath.getTime(RunCalcMath.getHours(timeDelta), RunCalcMath.getMinutes(timeDelta), RunCalcMath.getSeconds(timeDelta), 0, true, true, false);
      }

      // Half Marathon
      if (distance == RunCalcMath.marathon && !split && tb < RunCalcMath.halfMarathon && t > RunCalcMath.halfMarathon) {
        // Applies only to non-split marathon charts. The half split is written to slot 0 in the
        // iteration whose window straddles 21097.5 m; otherwise slot 0 stays empty.
        int timeDelta = (int) (RunCalcMath.halfMarathon * pace / 1000 * 60 + 0.5);
        arrayDuo[0] = RunCalcMath.getTime(RunCalcMath.getHours(timeDelta), RunCalcMath.getMinutes(timeDelta), RunCalcMath.getSeconds(timeDelta), 0, true, true, false);
      }

      ++sections;

    } // while

    return arrayDuo;

  } // getPaceChartArray

  /**
   * Alternates run and walk intervals, starting with a run. Each interval is converted to meters
   * at its own pace until the distance is covered. The result is one text line per interval with
   * cumulative time and meters, followed by the run and walk counts and the average pace. Returns
   * the ALERT_LAPS label once more than 300 intervals are needed, which is also what happens when
   * both intervals cover no distance.
   */
  public static String getRunWalkChart(double distance, int paceRunMinutes, int paceRunSeconds, int paceWalkMinutes, int paceWalkSeconds, int minutesRun, int secondsRun, int minutesWalk, int secondsWalk, boolean isMile) {

    // Passing a distance of 1000 turns the per-unit pace into minutes per km. A per-mile pace is
    // divided by 1.609 by passing mile as the distance.
    double paceRun = RunCalcMath.getPaceMinutes(1000, 0, paceRunMinutes, paceRunSeconds, false);
    if (isMile) {
      paceRun = RunCalcMath.getPaceMinutes(mile, 0, paceRunMinutes, paceRunSeconds, false);
    }

    double paceWalk = RunCalcMath.getPaceMinutes(1000, 0, paceWalkMinutes, paceWalkSeconds, false);
    if (isMile) {
      paceWalk = RunCalcMath.getPaceMinutes(mile, 0, paceWalkMinutes, paceWalkSeconds, false);
    }

    // sections counts intervals, sum holds the elapsed whole seconds, and wynik collects the
    // output text.
    int sections = 0;
    double distanceRunWalk = 0;
    int sum = 0;
    String wynik = "";

    // lap generator
    while (distanceRunWalk < distance) {

      sections = sections + 1;

      if (sections > 300) {
        return RunCalcLabel.getText("ALERT_LAPS", RunCalc.userLang);
      }

      // nieparzyste pierwsze zawsze biegowe
      if (sections % 2 == 1) {
        // Odd intervals are runs. getDistance rounds each interval to 0.1 m, so the distance grows
        // in those steps.
        distanceRunWalk = distanceRunWalk + RunCalcMath.getDistance(0, minutesRun, secondsRun, paceRun);
        sum = sum + (minutesRun * 60 + secondsRun);
        if (distanceRunWalk > distance) {
          // On overshoot, the seconds the excess distance would take at this pace are subtracted,
          // truncated. The distance is then clamped to the target so the loop ends. For example,
          // 1000 m, running 2:00 at 6:00/km and walking 1:00 at 10:00/km, reaches 1199.9 m at 480
          // s. That is 199.9 m too far, so 71 s come off, leaving 409 s.
          sum = sum - (int)((distanceRunWalk - distance) * paceRun / 1000.0 * 60);
          distanceRunWalk = distance;
        }
      } else { // parzyste marszowe
        distanceRunWalk = distanceRunWalk + RunCalcMath.getDistance(0, minutesWalk, secondsWalk, paceWalk);
        sum = sum + (minutesWalk * 60 + secondsWalk);
        if (distanceRunWalk > distance) {
          sum = sum - (int)((distanceRunWalk - distance) * paceWalk / 1000.0 * 60);
          distanceRunWalk = distance;
        }
      }

      // Each line shows the cumulative time and the distance truncated to whole meters.
      wynik = wynik + "\n" + RunCalcMath.getTime(getHours(sum), getMinutes(sum), getSeconds(sum), 0, true, true, false) + " - " + Integer.toString((int) distanceRunWalk) + " m";

    } // while

    // Odd intervals are runs, so n intervals contain (n+1)/2 runs and n/2 walks. For example, 5
    // intervals give 3 runs and 2 walks.
    wynik = wynik + "\n" + Integer.toString((sections + 1) / 2) + " " + RunCalcLabel.getText("RUN_TIP", RunCalc.userLang) + ", " + Integer.toString(sections / 2) + " " + RunCalcLabel.getText("WALK_TIP", RunCalc.userLang);

    // The average in minutes per km comes from total seconds over final meters. In the example
    // above, 409 s over 1000 m gives about 6.817, shown as 6:49,0.
    double pace = (sum / 60.0) / (distanceRunWalk / 1000.0);
    if (isMile) {
      // Scales the per-km average to a per-mile figure.
      pace = pace * 1.609;
      wynik = wynik + "\n" + RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + RunCalcLabel.getText("PACE_PER_MILE", RunCalc.userLang) + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace), RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true);
    } else {
      wynik = wynik + "\n" + RunCalcLabel.getText("PACE_TIP", RunCalc.userLang) + " (min/km): " + RunCalcMath.getTime(0, RunCalcMath.getPaceMinutesMin(pace), RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true);
    }

    return wynik;

  }

  // How fast are you?
  public static void setWorldRecordIndex(String sex, double distance, int hours, int minutes, int seconds) {

    // Prints the heading and the percentage from getWorldRecordIndex, which is 0 for pairs without
    // a stored record.
    System.out.println("World Record Index");
    System.out.println(RunCalcMath.getWorldRecordIndex(sex, distance, hours, minutes, seconds));

  }

  public static void setMarathonForecast(double distance, int hours, int minutes, int seconds) {

    System.out.println("Your marathon forecast");
    // The forecast uses the "M" multipliers whatever the runner's sex. For a marathon input the
    // multiplier is 1.0, so the time comes back unchanged.
    int time = RunCalcMath.getMarathonForecast("M", distance, hours, minutes, seconds);
    RunCalcMath.printTime(RunCalcMath.getHours(time), RunCalcMath.getMinutes(time), RunCalcMath.getSeconds(time), 0, true, true, false);
    System.out.println("");

  }

  public static void setPlaceForecast(double distance, int hours, int minutes, int seconds, int participants) {

    // Prints the integer place estimated from the normal-distribution lookup in getPlaceForecast.
    System.out.println(RunCalcMath.getPlaceForecast(distance, hours, minutes, seconds, participants));

  }

  public static void setBodyMassIndex(int weight, int height) {

    System.out.println("BMI");
    // Prints the index rounded to one decimal.
    System.out.println(RunCalcMath.getBodyMassIndex(weight, height));

  }

  public static void setHeartRateZones(int heartRate) {

    // The zones here are plain percentages of the maximum, floored, and each band's upper value
    // repeats as the next band's lower value. getHeartRateZone instead works on the heart-rate
    // reserve.
    System.out.println("Strefy tetna");
    System.out.println((int)Math.floor(heartRate * 0.6) + " - " + (int)Math.floor(heartRate * 0.7));
    System.out.println((int)Math.floor(heartRate * 0.7) + " - " + (int)Math.floor(heartRate * 0.8));
    System.out.println((int)Math.floor(heartRate * 0.8) + " - " + (int)Math.floor(heartRate * 0.9));
    System.out.println((int)Math.floor(heartRate * 0.9) + " - " + (int)Math.floor(heartRate));

  }

  public static void setStrideLength(double pace, int cadence) {

    System.out.println("Dlugosc kroku");
    // Prints the stride in whole centimeters.
    System.out.println(RunCalcMath.getStrideLength(pace, cadence));

  }

  public static void setPaceStride(int cadence, int stride) {

    System.out.println("Predkosc strideLength=" + stride + " cadence=" + cadence );
    // The pace is per kilometer because false is passed.
    double pace = RunCalcMath.getPaceStride(cadence, stride, false);
    RunCalcMath.printTime(0, RunCalcMath.getPaceMinutesMin(pace), RunCalcMath.getPaceMinutesSec(pace), RunCalcMath.getPaceMinutesFra(pace), false, false, true);

  }

  public static void setSlopePercent(int distance, int elevation) {

    System.out.println("Nachylenie");
    System.out.println(RunCalcMath.getSlopePercent(distance, elevation)*100 + "%");

  }

  /**
   * Same formatting rules as getTime, but the result is printed with no newline, so callers add
   * their own.
   */
  public static void printTime(int hours, int minutes, int seconds, int miliseconds, boolean zeroHour, boolean zeroMinute, boolean milisec) {

    String h;
    String m;
    String s;
    String mil = "";

    if (hours == 0 && !zeroHour) {
      h = "";
    } else {
      h = Integer.toString(hours) + ":";
    }

    // Minutes of 10 or more are printed plainly. Below 10, the next two checks add a leading zero
    // only when zeroMinute is set.
    if (minutes >= 10) {
      m = Integer.toString(minutes) + ":";
    } else {
      m = "";
    }

    if (minutes < 10 && zeroMinute == true) {
      m = "0" + Integer.toString(minutes) + ":";
    }

    if (minutes < 10 && zeroMinute == false) {
      m = Integer.toString(minutes) + ":";
    }

    // Seconds always get two digits. Values of 60 or more are not carried into minutes.
    if (seconds >= 10) {
      s = Integer.toString(seconds);
    } else {
      s = "0" + Integer.toString(seconds);
    }

    // The number is appended after a comma exactly as given. Callers pass tenths of a second, so
    // it is normally one digit.
    if (milisec) {
      mil = "," + miliseconds;
    }

    System.out.print(h + m + s + mil);

  }

  /**
   * Formats a time as [H:]M:SS[,t]. For example, (0,4,5,3,false,false,true) gives "4:05,3", and
   * (1,2,3,0,true,true,false) gives "1:02:03". With zeroHour true and zero hours the result starts
   * "0:".
   */
  public static String getTime(int hours, int minutes, int seconds, int miliseconds, boolean zeroHour, boolean zeroMinute, boolean milisec) {

    String h;
    String m;
    String s;
    String mil = "";

    if (hours == 0 && !zeroHour) {
      h = "";
    } else {
      h = Integer.toString(hours) + ":";
    }

    if (minutes >= 10) {
      m = Integer.toString(minutes) + ":";
    } else {
      m = "";
    }

    if (minutes < 10 && zeroMinute == true) {
      m = "0" + Integer.toString(minutes) + ":";
    }

    if (minutes < 10 && zeroMinute == false) {
      m = Integer.toString(minutes) + ":";
    }

    if (seconds >= 10) {
      s = Integer.toString(seconds);
    } else {
      s = "0" + Integer.toString(seconds);
    }

    if (milisec) {
      mil = "," + miliseconds;
    }

    return (h + m + s + mil);

  }

  /**
   * Both arguments are in tenths of a second. For example, a difference of 463488 gives
   * "12:52:28,8". The sign is "+" only when requested and is dropped for a zero result.
   */
  public static String getElapsedTimeString(long timeStart, long timeStop, boolean sign) {

    String signum = "";
    if (sign) {
      signum = "+";
    }

    // = 12 : 52 : 28,8
    long time = timeStop - timeStart;
    if (time < 0) {
      // A negative span is shown as its magnitude with "-", even when sign is false.
      time = 0 - time;
      signum = "-";
    }
    // Hours are not wrapped at 24, so long spans show the full hour count.
    int hh = (int) (time / 36000);
    int mm = (int) ((time / 600) % 60);
    int ss = (int) ((time / 10) % 60);
    int mil = (int) (time % 10);

    // no sign for zero time
    String elapsedTime = "";
    // A result of exactly zero carries no sign.
    if (hh != 0 || mm != 0 || ss != 0 || mil != 0) {
      elapsedTime = signum;
    }
    elapsedTime = elapsedTime + getTime(hh, mm, ss, mil, true, true, true);
    return elapsedTime;

  }

  /**
   * Formats a single value in tenths of a second. isMili decides whether ",t" is appended.
   */
  public static String getElapsedTimeString(long timeStart, boolean isMili) {

    String elapsedTime = "";
    int hh = (int) (timeStart / 36000);
    int mm = (int) ((timeStart / 600) % 60);
    int ss = (int) ((timeStart / 10) % 60);
    int mil = (int) (timeStart % 10);

    elapsedTime = getTime(hh, mm, ss, mil, true, true, isMili);

    return elapsedTime;

  }

  /**
   * Splits a span in tenths of a second into seven single digits: HH, MM, SS and tenths. For
   * example, 463488 gives {1,2,5,2,2,8,8}.
   */
  public static int[] getElapsedTimeArray(long timeStart, long timeStop) {

    // = 12 : 52 : 28,8
    long time = timeStop - timeStart;
    int hh = (int) (time / 36000);
    int mm = (int) ((time / 600) % 60);
    int ss = (int) ((time / 10) % 60);
    int mil = (int) (time % 10);
    int[] myArray = {0, 0, 0, 0, 0, 0, 0};

    // At 100 hours or more, the first entry exceeds 9.
    myArray[0] = (int) (hh / 10);
    myArray[1] = (int) (hh % 10);
    myArray[2] = (int) (mm / 10);
    myArray[3] = (int) (mm % 10);
    myArray[4] = (int) (ss / 10);
    myArray[5] = (int) (ss % 10);
    myArray[6] = mil;

    return myArray;

  }

  /**
   * Parses H:MM:SS, HH:MM:SS, H:MM:SS.t or HH:MM:SS.t, chosen purely by string length, into tenths
   * of a second.
   */
  public static long getTimeLong(String timeString) {

    // 1:11:11 7
    long time = 0;
    if (timeString.length() == 7) {
      // For example, "1:11:11" gives (3600 + 660 + 11) × 10 = 42710.
      time = ( Integer.parseInt(timeString.substring(0, 1)) * 3600 + Integer.parseInt(timeString.substring(2, 4)) * 60 + Integer.parseInt(timeString.substring(5)) ) * 10L;
    }

    // 01:11:11 8
    if (timeString.length() == 8) {
      time = ( Integer.parseInt(timeString.substring(0, 2)) * 3600 + Integer.parseInt(timeString.substring(3, 5)) * 60 + Integer.parseInt(timeString.substring(6)) ) * 10L;
    }

    // 1:11:11.0 9
    if (timeString.length() == 9) {
      // The tenths digit is read from position 8, so "1:11:11.5" gives 42715.
      time = Integer.parseInt(timeString.substring(0, 1)) * 3600 * 10 + Integer.parseInt(timeString.substring(2, 4)) * 60 * 10 + Integer.parseInt(timeString.substring(5, 7)) * 10 + Integer.parseInt(timeString.substring(8));
    }

    // 11:11:11.0 10
    if (timeString.length() == 10) {
      time = Integer.parseInt(timeString.substring(0, 2)) * 3600 * 10 + Integer.parseInt(timeString.substring(3, 5)) * 60 * 10 + Integer.parseInt(timeString.substring(6, 8)) * 10 + Integer.parseInt(timeString.substring(9));
    }

    // Any other length returns 0. Non-digit characters in the expected positions throw
    // NumberFormatException from parseInt.
    return time;

  }

  /**
   * Integer division already truncates, so the floor changes nothing, and negative values round
   * toward zero. For example, 3725 s splits into 1 h, 2 min and 5 s across these three helpers.
   */
  public static int getHours(int time) {
    return (int) Math.floor(time / 3600);
  }

  public static int getMinutes(int time) {
    return (int) Math.floor((time - RunCalcMath.getHours(time) * 3600) / 60);
  }

  /**
   * Whatever remains after removing whole hours and minutes.
   */
  public static int getSeconds(int time) {
    return (int) (time - RunCalcMath.getHours(time) * 3600 - RunCalcMath.getMinutes(time) * 60);
  }

  /**
   * Despite taking a pace-style signature, this returns speed in km or miles per hour, rounded to
   * two decimals by adding 0.005 and truncating. For example, 21097.5 m in 1:25:00 gives 14.89.
   */
  public static double getPaceDistance(double distance, int hours, int minutes, int seconds, boolean isMile) {

    int unitMeters = 1000;
    if (isMile) {
      unitMeters = 1609;
    }

    return ((int) ((distance / unitMeters / (getTotalSeconds(hours, minutes, seconds) / 3600.0) + 0.005) * 100)) / 100.0;

  }

  /**
   * Returns meters per second, or feet per second when isFoot is set, rounded to two decimals.
   */
  public static double getPaceDistanceSec(double distance, int hours, int minutes, int seconds, boolean isFoot) {

    double feet = 1;
    if (isFoot) {
      feet = 3.2808398950131235; // feet per meter
    }

    return ((int) ((distance * feet / getTotalSeconds(hours, minutes, seconds) + 0.005) * 100)) / 100.0;

  }

  /**
   * Returns decimal minutes per km or per 1609 m. The 0.00005 added keeps a quotient that lands
   * just below a whole number from losing a second or tenth when the split helpers floor it. For
   * example, 1:25:00 over 21097.5 m gives about 4.02896.
   */
  public static double getPaceMinutes(double distance, int hours, int minutes, int seconds, boolean isMile) {

    int unitMeters = 1000;
    if (isMile) {
      unitMeters = 1609;
    }

    return getTotalSeconds(hours, minutes, seconds) / 60.0 / (distance / unitMeters) + 0.00005;

  }

  /**
   * Same as getPaceMinutes, but time is in tenths of a second, so dividing by 600 gives minutes.
   */
  public static double getPaceMinutesLong(double distance, long time, boolean isMile) {

    int unitMeters = 1000;
    if (isMile) {
      unitMeters = 1609;
    }

    return time / 600.0 / (distance / unitMeters) + 0.00005;

  }

  /**
   * Whole minutes of a decimal pace. For 4.02896 this is 4.
   */
  public static int getPaceMinutesMin(double pace) {
    return (int) Math.floor(pace);
  }

  /**
   * Whole seconds of the fraction. For 4.02896: 0.02896 × 60 ≈ 1.74, so 1.
   */
  public static int getPaceMinutesSec(double pace) {
    return (int) Math.floor((pace - getPaceMinutesMin(pace)) * 60);
  }

  /**
   * Tenths of a second left after the minutes and seconds. For 4.02896: (0.02896 − 1/60) × 600 ≈
   * 7.4, so 7.
   */
  public static int getPaceMinutesFra(double pace) {
    return (int) Math.floor((pace - getPaceMinutesMin(pace) - getPaceMinutesSec(pace) / 60.0) * 600);
  }

  /**
   * Whole seconds, floored, to cover the distance in meters at a pace in minutes per km.
   */
  public static int getTotalTime(double distance, double pace) {
    return (int) Math.floor(distance * pace * 60 / 1000.0);
  }

  /**
   * Meters covered in the given time at the given pace, rounded to 0.1 m.
   */
  public static double getDistance(int hours, int minutes, int seconds, double pace) {
    return ((int) ((getTotalSeconds(hours, minutes, seconds) / (pace * 60) * 1000 + 0.05) * 10)) / 10.0;
  }

  /**
   * Exact lookup by code and distance. "M" returns a central time and "S" a spread, both in
   * seconds, and getPlaceForecast uses them as mean and standard deviation. Any other pair returns
   * 1.
   */
  public static int getMeanStDev(String sex, double distance) {

    if (sex.equals("M") && distance == 10000.0) {
      return getTotalSeconds(0, 52, 0);
    }

    if (sex.equals("S") && distance == 10000.0) {
      return getTotalSeconds(0, 8, 0);
    }

    if (sex.equals("M") && distance == halfMarathon) {
      return getTotalSeconds(1, 55, 0);
    }

    if (sex.equals("S") && distance == halfMarathon) {
      return getTotalSeconds(0, 18, 0);
    }

    if (sex.equals("M") && distance == marathon) {
      return getTotalSeconds(4, 10, 0);
    }

    if (sex.equals("S") && distance == marathon) {
      return getTotalSeconds(0, 40, 0);
    }

    if (sex.equals("M") && distance == 42196.0) {
      return getTotalSeconds(4, 25, 0);
    }

    if (sex.equals("S") && distance == 42196.0) {
      return getTotalSeconds(0, 40, 0);
    }

    if (sex.equals("M") && distance == 42197.0) {
      return getTotalSeconds(2, 20, 0);
    }

    if (sex.equals("S") && distance == 42197.0) {
      return getTotalSeconds(0, 4, 0);
    }

    if (sex.equals("M") && distance == 42198.0) {
      return getTotalSeconds(2, 32, 16);
    }

    if (sex.equals("S") && distance == 42198.0) {
      return getTotalSeconds(0, 4, 0);
    }

    return 1;

  }

  /**
   * Record time in seconds for six sex and distance pairs. Any other pair returns 1, so
   * getWorldRecordIndex yields 0 for real times.
   */
  public static int getWorldRecord(String sex, double distance) {

    if (sex.equals("M") && distance == 10000.0) {
      return getTotalSeconds(0, 26, 24);
    }
    if (sex.equals("M") && distance == halfMarathon) {
      return getTotalSeconds(0, 57, 31);
    }
    if (sex.equals("M") && distance == marathon) {
      return getTotalSeconds(2, 1, 9);
    }

    if (sex.equals("F") && distance == 10000.0) {
      return getTotalSeconds(0, 29, 14);
    }
    if (sex.equals("F") && distance == halfMarathon) {
      return getTotalSeconds(1, 2, 52);
    }
    if (sex.equals("F") && distance == marathon) {
      return getTotalSeconds(2, 14, 4);
    }

    return 1;

  }

  /**
   * A text label for the same six pairs as getWorldRecord, or an empty string for any other pair.
   */
  public static String getWorldRecordLabel(String sex, double distance) {

    if (sex.equals("M") && distance == 10000.0) {
      return "Rhonex Kipruto (KEN), 2020-01-12, Valencia (ESP)";
    }
    if (sex.equals("M") && distance == halfMarathon) {
      return "Jacob Kiplimo (UGA), 2021-11-21, Lisbon (POR)";
    }
    if (sex.equals("M") && distance == marathon) {
      return "Eliud Kipchoge (KEN), 2022-09-25, Berlin (GER)";
    }

    if (sex.equals("F") && distance == 10000.0) {
      return "Yalemzerf Yehualaw (ETH), 2022-02-27, Castellon (ESP)";
    }
    if (sex.equals("F") && distance == halfMarathon) {
      return "Letesenbet Gidey (ETH), 2021-10-24, Valencia (ESP)";
    }
    if (sex.equals("F") && distance == marathon) {
      return "Brigid Kosgei (KEN), 2019-10-13, Chicago (USA)";
    }

    return "";

  }

  /**
   * Scores a time against the stored record. Equal to the record gives 100, and twice the record
   * or slower gives 0.
   */
  public static double getWorldRecordIndex(String sex, double distance, int hours, int minutes, int seconds) {

    int m = getTotalSeconds(hours, minutes, seconds);
    int r = getWorldRecord(sex, distance);
    return getTimeIndexPercent(m, r);

  }

  /**
   * The ratio of the two times, rounded to three decimals. For example, 110 against 100 gives 1.1.
   */
  public static double getTimeIndex(int myTime, int expectedTime) {

    return ((int)((myTime / (double)expectedTime + 0.0005) * 1000)) / 1000.0;

  }

  /**
   * Computes 2 − myTime/expectedTime as a percentage with two decimals, floored at 0. For example,
   * 2520 against 1754 gives 56.33.
   */
  public static double getTimeIndexPercent(int myTime, int expectedTime) {

    double difference = 2 - (myTime / (double)expectedTime);
    if (difference < 0) {
      return 0;
    }
    return ((int)((difference + 0.00005) * 10000)) / 100.0;

  }

  /**
   * Absolute deviation from the expected time in percent with two decimals. Both 110 and 90
   * against 100 give 10.0.
   */
  public static double getTimePercent(int myTime, int expectedTime) {

    return ((int)((Math.abs(1.0 - (myTime / (double)expectedTime)) + 0.00005) * 10000)) / 100.0;

  }

  /**
   * Multiplier that turns a time at the given distance into a marathon time. Distances are matched
   * exactly, and anything unmatched gives 0, which makes every forecast built on it 0.
   */
  public static double getForecastIndex(String sex, double distance) {

    double index = 0;

    if (sex.equals("M") && distance == 10000) {
      index = 4.666;
    }

    if (sex.equals("F") && distance == 10000) {
      index = 4.6;
    }

    if (sex.equals("M") && distance == halfMarathon) {
      index = 2.1;
    }

    if (sex.equals("F") && distance == halfMarathon) {
      index = 2.085;
    }

    if (sex.equals("M") && distance == marathon) {
      index = 1.00;
    }

    if (sex.equals("F") && distance == marathon) {
      index = 1.00;
    }

    return index;

  }

  /**
   * For example, a 10 km time of 30:00 for "M" gives floor(1800 × 4.666) = 8398 s, or 2:19:58.
   */
  public static int getMarathonForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time = getTotalSeconds(hours, minutes, seconds);
    double index = 0;

    index = getForecastIndex(sex, distance);

    return (int) Math.floor(time * index);

  }

  /**
   * Goes through the marathon equivalent and then divides by the half-marathon multiplier. For
   * example, 10 km in 30:00 for "M" gives floor(8398.8 / 2.1) = 3999 s, or 1:06:39.
   */
  public static int getHalfMarathonForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time = getTotalSeconds(hours, minutes, seconds);
    double index = 0;

    index = getForecastIndex(sex, distance);

    return (int) Math.floor(time * index / getForecastIndex(sex, halfMarathon));

  }

  /**
   * Linear interpolation between the 10 km and half-marathon forecasts. The algebra reduces to the
   * 10 km time plus 5000 m times (half − 10 km) / 11097.5 seconds per meter.
   */
  public static int get15kmForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time1 = getHalfMarathonForecast(sex, distance, hours, minutes, seconds) - get10kmForecast(sex, distance, hours, minutes, seconds);
    double time2 = time1 * 15000.0 / 11097.5 + get10kmForecast(sex, distance, hours, minutes, seconds) - ((getHalfMarathonForecast(sex, distance, hours, minutes, seconds) - get10kmForecast(sex, distance, hours, minutes, seconds)) / 11097.5) * 10000;

    return (int) Math.floor(time2);

  }

  /**
   * Goes through the marathon equivalent and then divides by the 10 km multiplier.
   */
  public static int get10kmForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time = getTotalSeconds(hours, minutes, seconds);

    return (int) Math.floor(time * getForecastIndex(sex, distance) / getForecastIndex(sex, 10000.0));

  }

  /**
   * Divides the 10 km equivalent once more by the half-marathon multiplier.
   */
  public static int get5kmForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time = getTotalSeconds(hours, minutes, seconds);

    return (int) Math.floor(time * getForecastIndex(sex, distance) / getForecastIndex(sex, 10000.0) / getForecastIndex(sex, halfMarathon));

  }

  /**
   * Builds three times by dividing the 10 km equivalent by the half-marathon multiplier once,
   * twice and three times. The interpolation puts remaining at 5000 m, remaining1 at 2500 m and
   * remaining2 at 1250 m, and the result is the meters reached at 720 s. For example, 10 km in
   * 40:00 for "M" gives 1142.9, 544.2 and 259.2 s, then 2500 + 4.176 × 175.8 ≈ 3234 m.
   */
  public static int getCooperForecast(String sex, double distance, int hours, int minutes, int seconds) {

    int time = getTotalSeconds(hours, minutes, seconds);

    double remaining = time * getForecastIndex(sex, distance) / getForecastIndex(sex, 10000.0) / pow(getForecastIndex(sex, halfMarathon), 1);
    double remaining1 = getTotalSeconds(hours, minutes, seconds) * getForecastIndex(sex, distance) / getForecastIndex(sex, 10000.0) / pow(getForecastIndex(sex, halfMarathon), 2);
    double remaining2 = getTotalSeconds(hours, minutes, seconds) * getForecastIndex(sex, distance) / getForecastIndex(sex, 10000.0) / pow(getForecastIndex(sex, halfMarathon), 3);

    // Returns 0 when 720 s falls outside the span from remaining2 to remaining, since there would
    // be nothing to interpolate between.
    if (remaining < 720.0 || remaining2 > 720) {
      return 0;
    }

    double t1 = 1250 / (remaining1 - remaining2);
    // When 720 s lies beyond the 2500 m time, the slope between 2500 m and 5000 m is used.
    // Otherwise the slope between 1250 m and 2500 m applies.
    if (remaining1 <= 720) {
      t1 = 2500 / (remaining - remaining1);
    }

    return (int) Math.floor(t1 * 720 + (2500.0 - remaining1 * t1));

  }

  /**
   * Must run before getCooperMark or getCooperInterval; until then every threshold is 0 and
   * getCooperMark returns 10 for any non-negative forecast. Calling it again writes the same
   * values.
   */
  public static void setArrayCooper() {

    RunCalcMath.arrayCooper[0][0][0] = 2700;
    RunCalcMath.arrayCooper[0][1][0] = 2000;
    RunCalcMath.arrayCooper[0][0][1] = 2400;
    RunCalcMath.arrayCooper[0][1][1] = 1900;
    RunCalcMath.arrayCooper[0][0][2] = 2200;
    RunCalcMath.arrayCooper[0][1][2] = 1600;
    RunCalcMath.arrayCooper[0][0][3] = 2100;
    RunCalcMath.arrayCooper[0][1][3] = 1500;

    RunCalcMath.arrayCooper[1][0][0] = 2800;
    RunCalcMath.arrayCooper[1][1][0] = 2100;
    RunCalcMath.arrayCooper[1][0][1] = 2500;
    RunCalcMath.arrayCooper[1][1][1] = 2000;
    RunCalcMath.arrayCooper[1][0][2] = 2300;
    RunCalcMath.arrayCooper[1][1][2] = 1700;
    RunCalcMath.arrayCooper[1][0][3] = 2200;
    RunCalcMath.arrayCooper[1][1][3] = 1600;

    RunCalcMath.arrayCooper[2][0][0] = 3000;
    RunCalcMath.arrayCooper[2][1][0] = 2300;
    RunCalcMath.arrayCooper[2][0][1] = 2700;
    RunCalcMath.arrayCooper[2][1][1] = 2100;
    RunCalcMath.arrayCooper[2][0][2] = 2500;
    RunCalcMath.arrayCooper[2][1][2] = 1800;
    RunCalcMath.arrayCooper[2][0][3] = 2300;
    RunCalcMath.arrayCooper[2][1][3] = 1700;

    RunCalcMath.arrayCooper[3][0][0] = 2800;
    RunCalcMath.arrayCooper[3][1][0] = 2700;
    RunCalcMath.arrayCooper[3][0][1] = 2400;
    RunCalcMath.arrayCooper[3][1][1] = 2200;
    RunCalcMath.arrayCooper[3][0][2] = 2200;
    RunCalcMath.arrayCooper[3][1][2] = 1800;
    RunCalcMath.arrayCooper[3][0][3] = 1600;
    RunCalcMath.arrayCooper[3][1][3] = 1500;

    RunCalcMath.arrayCooper[4][0][0] = 2700;
    RunCalcMath.arrayCooper[4][1][0] = 2500;
    RunCalcMath.arrayCooper[4][0][1] = 2300;
    RunCalcMath.arrayCooper[4][1][1] = 2000;
    RunCalcMath.arrayCooper[4][0][2] = 1900;
    RunCalcMath.arrayCooper[4][1][2] = 1700;
    RunCalcMath.arrayCooper[4][0][3] = 1500;
    RunCalcMath.arrayCooper[4][1][3] = 1400;

    RunCalcMath.arrayCooper[5][0][0] = 2500;
    RunCalcMath.arrayCooper[5][1][0] = 2300;
    RunCalcMath.arrayCooper[5][0][1] = 2100;
    RunCalcMath.arrayCooper[5][1][1] = 1900;
    RunCalcMath.arrayCooper[5][0][2] = 1700;
    RunCalcMath.arrayCooper[5][1][2] = 1500;
    RunCalcMath.arrayCooper[5][0][3] = 1400;
    RunCalcMath.arrayCooper[5][1][3] = 1200;

    RunCalcMath.arrayCooper[6][0][0] = 2400;
    RunCalcMath.arrayCooper[6][1][0] = 2200;
    RunCalcMath.arrayCooper[6][0][1] = 2000;
    RunCalcMath.arrayCooper[6][1][1] = 1700;
    RunCalcMath.arrayCooper[6][0][2] = 1600;
    RunCalcMath.arrayCooper[6][1][2] = 1400;
    RunCalcMath.arrayCooper[6][0][3] = 1300;
    RunCalcMath.arrayCooper[6][1][3] = 1100;

    RunCalcMath.arrayCooper[7][0][0] = 3700;
    RunCalcMath.arrayCooper[7][1][0] = 3000;
    RunCalcMath.arrayCooper[7][0][1] = 3400;
    RunCalcMath.arrayCooper[7][1][1] = 2700;
    RunCalcMath.arrayCooper[7][0][2] = 3100;
    RunCalcMath.arrayCooper[7][1][2] = 2400;
    RunCalcMath.arrayCooper[7][0][3] = 2800;
    RunCalcMath.arrayCooper[7][1][3] = 2100;

  } // setArrayCooper

  /**
   * Here age and sex are table indexes, not years or codes. For example, (3, 0, 2) gives "2200 -
   * 2399 m". Mark 0 gives "at least" the top threshold and mark 4 gives "below" the lowest one,
   * while any other mark, including 10 and 11, returns "".
   */
  public static String getCooperInterval(int age, int sex, int mark) {

    // 2700 - 2800 m
    if (mark == 0) {
      return ">= " + Integer.toString(RunCalcMath.arrayCooper[age][sex][mark]) + " m";
    }
    if (mark >= 1 && mark <= 3) {
      return Integer.toString(RunCalcMath.arrayCooper[age][sex][mark]) + " - " + Integer.toString(RunCalcMath.arrayCooper[age][sex][mark - 1] - 1) + " m";
    }
    if (mark == 4) {
      return "< " + Integer.toString(RunCalcMath.arrayCooper[age][sex][mark - 1]) + " m";
    }

    return "";

  } // getCooperInterval

  /**
   * Returns the first mark whose threshold the forecast meets, checking from the top. For example,
   * age 25 and "M" use row 3 {2800,2400,2200,1600}, so 2300 m gets mark 2. Any sex other than "M"
   * uses the female column.
   */
  public static int getCooperMark(int age, String sex, int forecast) {

    int indexMarkSex = 1; // female index
    if (sex.equals("M")) {
      indexMarkSex = 0; // male index
    }

    // Ages under 15 stay in group 0, and 50 or more fall into group 6.
    int indexAge = 0;
    if (age >= 15 && age <= 16) {
      indexAge = 1;
    }
    if (age >= 17 && age <= 19) {
      indexAge = 2;
    }
    if (age >= 20 && age <= 29) {
      indexAge = 3;
    }
    if (age >= 30 && age <= 39) {
      indexAge = 4;
    }
    if (age >= 40 && age <= 49) {
      indexAge = 5;
    }
    if (age >= 50) {
      indexAge = 6;
    }

    // mark 10
    if (forecast >= arrayCooper[7][indexMarkSex][0]) {
      // Row 7 is checked before the age row, so a forecast that reaches it scores 10 or 11
      // regardless of age.
      return 10;
    }

    // mark 11
    if (forecast >= arrayCooper[7][indexMarkSex][1]) {
      return 11;
    }

    // mark 0
    if (forecast >= arrayCooper[indexAge][indexMarkSex][0]) {
      return 0;
    } // if

    // mark 1
    if (forecast >= arrayCooper[indexAge][indexMarkSex][1]) {
      return 1;
    } // if

    // mark 2
    if (forecast >= arrayCooper[indexAge][indexMarkSex][2]) {
      return 2;
    } // if

    // mark 3
    if (forecast >= arrayCooper[indexAge][indexMarkSex][3]) {
      return 3;
    } // if

    // mark 4
    if (forecast < arrayCooper[indexAge][indexMarkSex][3]) {
      // A forecast below the lowest threshold of the age row gets mark 4.
      return 4;
    } // if

    // mark 5
    return 5;

  } // getCooperMark

  /**
   * Multiplies by repeated steps, so exp 0 returns 1.0, and negative exponents are rejected.
   */
  public static double pow(double base, int exp) {

    if (exp < 0) {
      throw new IllegalArgumentException("negative powers not supported");
    }
    double pow = 1.0;
    while (exp > 0) {
      pow = pow * base;
      exp--;
    }

    return pow;

  }

  /**
   * Applies 120.8 − 1.54 × minutes, rounded to 0.1. For example, 2400 s gives 59.2. Times over 70
   * minutes return 0.
   */
  public static double getVO2max(int seconds) {

    double vo2max = 0;

    if (seconds <= 70 * 60) {
      vo2max = 120.8 - ((1.54 * seconds) / 60.0);
    }
    return (int)((vo2max + 0.05) * 10) / 10.0;

  }

  /**
   * Estimates a finishing place by treating times as normally distributed with the getMeanStDev
   * values. It interpolates the cumulative probability from the getPhi table and scales it by the
   * field size. Places near the record are pulled down, and the result is kept at 1 or above.
   */
  public static int getPlaceForecast(double distance, int hours, int minutes, int seconds, int participants) {

    int yourTime = getTotalSeconds(hours, minutes, seconds);
    int mean = getMeanStDev("M", distance);
    int stdev = getMeanStDev("S", distance);

    // For example, 60:00 over 10 km against a mean of 3120 s and a spread of 480 s gives z = 1.0.
    double z = (yourTime - mean) / (double)stdev;

    if (z < 0) {
      z = -z;
    }

    // interpolate between neighbouring table entries (steps of 0.1)
    double zScaled = z * 10;
    int I = (int)(zScaled - 0.0);
    int J = (int)(zScaled + 1.0);
    double q_I = getPhi(I);
    double q_J = getPhi(J);

    double x_I = I / 10.0;
    double x_J = J / 10.0;

    // The straight line through (I/10, Phi) and (J/10, Phi). For z = 1.0 it gives 0.8413.
    double k = (q_I - q_J) / (x_I - x_J);
    double m = q_I - x_I * k;

    double q_i = k * z + m;

    // A time faster than the mean maps to 1 − Phi, so it lands in the front part of the field.
    if ((yourTime - mean) / (double)stdev < 0) {
      q_i = 1.0 - q_i;
    }

    // Rounded to the nearest place. For 1000 participants and 0.8413, that is place 841.
    int place = (int) (participants * q_i + 0.5);

    // scale down places for times within 10% of the world record
    int recordLimit = (int) (getWorldRecord("M", distance) * 1.1);
    if (yourTime < recordLimit) {
      // Within 10 % of the record, the place shrinks linearly toward 0. A time 5 % over the record
      // halves it.
      place = (int) (place * ((yourTime - getWorldRecord("M", distance)) / (double) (recordLimit - getWorldRecord("M", distance))));
    }

    // first world record first place exception
    if (yourTime <= getWorldRecord("M", distance)) {
      place = 1;
    }

    // minimum 1 place
    if (place < 1) {
      place = 1;
    }

    return place;

  }

  public static double getBodyMassIndex(int weight, int height) {

    // Weight in kg over height in cm squared, times 10000, rounded to 0.1.
    return ((int) ((weight / (double)(height * height) * 10000 + 0.05) * 10)) / 10.0;

  }

  /**
   * Converts the pace to miles per hour as 60 / pace km per hour divided by 1.609. Weight is
   * converted to pounds and the duration to minutes, and the result is rounded to 0.1. A pace of
   * 6.0, for example, is about 6.215 mph.
   */
  public static double getCalories(int weight, int hours, int minutes, int seconds, double pace) {

    // v - speed in miles per hour
    double v = 1 / pace * 60.0 / mile * 1000.0;
    int totalSeconds = getTotalSeconds(hours, minutes, seconds);

    // C = ( (0.0395 + 0.00327 x V + 0.000455 x V2 + 0.0000052 x V3) x W / KgLbs ) x (timeSeconds / 60)
    return ((int) (((0.00327 * v + 0.0395 + 0.000455 * v * v + 0.0000052 * v * v * v) * weight / pound * (totalSeconds / 60.0) + 0.05) * 10)) / 10.0;

  }

  /**
   * Speed in mph times 49, times weight in pounds, times duration in hours, rounded to 0.1.
   */
  public static double getCaloriesSimple(int weight, int hours, int minutes, int seconds, double pace) {

    double totalSeconds = getTotalSeconds(hours, minutes, seconds);

    // 1 mph is equivalent to 49 kcal per pound per hour
    return ((int) ((1 / pace / mile * 1000.0 * 49 * weight / pound * (totalSeconds / 3600.0) + 0.05) * 10)) / 10.0;

  }

  /**
   * Zone bounds from the heart-rate reserve (maximum minus resting), as fractions of the reserve
   * added to the resting rate. For example, rest 50 and maximum 190 give "135 - 148" for zone 1
   * and "149 - 162" for zone 2. A zone outside 1 to 4 leaves both fractions at 0, giving rest+1 to
   * rest.
   */
  public static String getHeartRateZone(int restHR, int HRMax, int zone) {

    double moha = 0;
    double mohb = 0;
    switch (zone) {
      case (1):
        moha = 0.6;
        mohb = 0.7;
        break;
      case (2):
        moha = 0.7;
        mohb = 0.8;
        break;
      case (3):
        moha = 0.8;
        mohb = 0.9;
        break;
      case (4):
        moha = 0.9;
        mohb = 1.0;
        break;
    }

    double heartRateReserve = HRMax - restHR;
    // The lower bound rounds and then adds one, so it starts just above the previous zone's
    // rounded top and adjacent zones do not overlap.
    return (int) (moha * heartRateReserve + restHR + 1.5) + " - " + (int) (restHR + heartRateReserve * mohb + 0.5);

  }

  /**
   * Uses the same bounds as getHeartRateZone and returns the last zone containing HR, or 0 when
   * none does. For example, 150 with rest 50 and maximum 190 is zone 2.
   */
  public static int getHeartRateZoneNumber(int restHR, int HRMax, int HR) {

    double moha = 0;
    double mohb = 0;
    int zoneNumber = 0;
    double heartRateReserve = HRMax - restHR;

    for (int i = 1; i <= 4; i++) {

      switch (i) {
        case (1):
          moha = 0.6;
          mohb = 0.7;
          break;
        case (2):
          moha = 0.7;
          mohb = 0.8;
          break;
        case (3):
          moha = 0.8;
          mohb = 0.9;
          break;
        case (4):
          moha = 0.9;
          mohb = 1.0;
          break;
      }

      if (HR >= (int) (heartRateReserve * moha + restHR + 1.5) && HR <= (int) (restHR + heartRateReserve * mohb + 0.5)) {
        zoneNumber = i;
      }
    }

    return zoneNumber;

  }

  /**
   * The stride in centimeters is the speed in m/s, 1000 / (pace × 60), divided by steps per
   * second, cadence / 60, rounded to the nearest cm. For example, a pace of 4.0 at cadence 180
   * gives 139.
   */
  public static int getStrideLength(double pace, int cadence) {

    int currentStride = ((int)((60000/((double)pace * 60.0 * cadence) + 0.005) * 100));
    return currentStride;

  }

  /**
   * Distance in meters divided by the stride in meters, truncated. For example, 1000 m at 139 cm
   * gives 719.
   */
  public static int getStridesPerDistance(int stride, double distance) {

    return (int)((int)(distance / (stride / 100.0)) + 0.5);

  }

  /**
   * Minutes per unit distance, computed as the unit divided by the meters per minute from cadence
   * × stride. For example, 180 and 150 give 1000 / 270 ≈ 3.704.
   */
  public static double getPaceStride(int cadence, int stride, boolean isMile) {

    int unitMeters = 1000;
    if (isMile) {
      unitMeters = 1609;
    }

    return unitMeters * 60 / (cadence * 60 * stride / 100.0);

  }

  /**
   * Treats distance as the sloped path and elevation as the rise. The horizontal run is recovered
   * by Pythagoras, and rise over run is returned in percent with one decimal. For example, 5000
   * and 480 give about 9.6. The elevation must be smaller than the distance for the square root to
   * stay real and the division finite.
   */
  public static double getSlopePercent(int distance, int elevation) {

    double run = Math.sqrt((distance / 10.0 * distance / 10.0) - (elevation / 10.0 * elevation / 10.0)) * 10.0;
    return ((int) ((elevation / run + 0.0005) * 1000)) / 10.0;

  }

  /**
   * Inverts the one-degree tangent table by linear interpolation and returns degrees rounded to
   * 0.1. For example, 0.1 lies between 5° (0.0875) and 6° (0.1051), giving 5.7. Inputs below 0 or
   * above 1 return 0.0.
   */
  public static double getArcTangens(double z) {

    // last table segment is 44 - 45 degrees
    int a = 44;

    // find the table segment containing z
    for(int i = 0; i<=a; i++) {
      // getTangens(0) returns 0, so the first segment runs from 0 to 1°.
      if(z >= getTangens(i)){
        if(z <= getTangens(i+1)){
          int index = i + 1;

          // Y
          double y0 = getTangens(i);
          double y1 = getTangens(index);

          // X
          double x0 = i;

          // linear interpolation between table entries
          double m = 1.0/(y1-y0);
          double b = (x0 - m*y0);
          double arcTg = (m*z)+b;

          return (int)((arcTg + 0.05) * 10) / 10.0;
        } //if
      } //if
    } //for

    return 0.0;

  } // getArcTangens

  // pace - minutes per kilometer
  // pace resulting - minutes per kilometer
  public static double getPaceFlat(double distance, double grade, double pace) {

    // Converts the pace to meters per second, adjusts that speed by the grade, and turns the
    // result back into minutes divided by distance. With grade 0 and distance 1 it returns the
    // input pace plus 0.001.
    double PMpS = kilometer / (pace * 60);

    // grade / √(grade² + 1) is the sine of the angle whose tangent is grade. A positive grade
    // therefore raises the speed under the root, and a steep negative grade can drive the root's
    // argument below zero.
    double slope = Math.sqrt(
      (PMpS * PMpS) + (PMpS * 2 * 10 * 1.5 * (grade / Math.sqrt((grade * grade) + 1)))
    );

    return kilometer / (slope * distance * 60) + 0.001;

  } // getPaceFlat

  /**
   * Millimeters to inches, rounded to 0.1.
   */
  public static double getFootIn(int footMm) {

    return ((int)((footMm / 25.4 + 0.05) * 10)) / 10.0;
  }

  /**
   * Rounds to the nearest 5 mm. For example, 267 gives 265 and 268 gives 270.
   */
  public static int getMondopoint(int footMm) {

    return ((int)((footMm + 2.5) / 5.0)) * 5;
  }

  /**
   * For example, 270 mm gives (27 + 1.34) × 1.5 = 42.51, truncated to 42.
   */
  public static int getEUR(int footMm) {

    return ((int)((footMm / 10.0 + 1.34) * 1.5));
  }

  /**
   * Rounds down to half sizes. For example, 270 mm gives ((10.63 + 0.5) × 3 − 25) × 2 ≈ 16.8, so
   * 16, which halves to 8.0.
   */
  public static double getUK(int footMm) {

    return ((int)(((footMm / 25.4 + 0.5) * 3 - 25.0) * 2)) / 2.0;
  }

  /**
   * A fixed offset of one from the UK size.
   */
  public static double getUSM(int footMm) {

    return getUK(footMm) + 1.0;
  }

  /**
   * A fixed offset below the centimeter size from getJPCN.
   */
  public static double getUSMAthl(int footMm) {

    return getJPCN(footMm) - 18.0;
  }

  /**
   * A fixed offset of two from the UK size.
   */
  public static double getUSWFIA(int footMm) {

    return getUK(footMm) + 2.0;
  }

  /**
   * One size above getUSMAthl for the same foot.
   */
  public static double getUSWAthl(int footMm) {

    return getJPCN(footMm) - 17.0;
  }

  /**
   * The Mondopoint value in centimeters. For example, 270 mm gives 27.0.
   */
  public static double getJPCN(int footMm) {

    return ((double)getMondopoint(footMm)) / 10.0;
  }

  /**
   * Adds 0.59 in to the foot length in inches, then rounds to 0.1.
   */
  public static double getShoeIn(int footMm) {

    return ((int)(((footMm / 25.4) + 0.59 + 0.05) * 10)) / 10.0;
  }

  /**
   * Flat-earth approximation: the longitude difference is scaled by the cosine of the first
   * latitude, and the degree distance is turned into km. One degree of latitude is about 111.19
   * km. The altitude difference, in meters, is then combined in quadrature. Note the argument
   * order of both latitudes before both longitudes.
   */
  public static double getGeoDistance(double latitude1, double latitude2, double longitude1, double longitude2, double altitude1, double altitude2) {

    // delta latitude
    double dLat = latitude2 - latitude1;

    // delta longitude
    double coslat0 = Math.cos(latitude1 * Math.PI / 180);
    double dLon = (longitude2 - longitude1) * coslat0;

    // distance 2D
    double distance2D = 0; // UWAGA BO NIE LICZY WYSOKOSCI!
    // If any coordinate is exactly 0, the horizontal part is left at 0.
    if(latitude1 != 0 && latitude2 != 0 && longitude1 != 0 && longitude2 != 0) {
      distance2D = Math.sqrt((dLon * dLon) + (dLat * dLat)) * Math.PI * earthRadius * 2 / 360;
    }

    // distance 3D
    double deltaAltitude = 0; // brak wysokosci
    // Altitudes are taken as meters and turned into km so both legs share a unit. A single nonzero
    // altitude is enough.
    if(altitude1 != 0 || altitude2 != 0) {
      deltaAltitude = (altitude1 - altitude2) / 1000;
    }
    double distance3D = Math.sqrt( (distance2D*distance2D) + (deltaAltitude*deltaAltitude) );

    return distance3D;

  }

  /**
   * Same horizontal approximation without altitude. A NaN result fails the > 0 test and also
   * returns 0.
   */
  public static double getGeoDistanceFlat(double latitude1, double latitude2, double longitude1, double longitude2) {

    // delta latitude
    double dLat = latitude2 - latitude1;

    // delta longitude
    double coslat0 = Math.cos(latitude1 * Math.PI / 180);
    double dLon = (longitude2 - longitude1) * coslat0;

    // distance 2D
    double distance2D = 0;
    if(latitude1 != 0 && latitude2 != 0 && longitude1 != 0 && longitude2 != 0) {
      distance2D = Math.sqrt((dLon * dLon) + (dLat * dLat)) * Math.PI * earthRadius * 2 / 360;
    }

    return distance2D > 0 ? distance2D : 0;

  }

  /**
   * Adds an altitude leg to an existing distance in km. Unlike getGeoDistance, it needs both
   * altitudes nonzero, and a distance of 0 or less returns 0.
   */
  public static double getGeoDistanceCorrection(double distance3D, double altitude1, double altitude2) {

    double deltaAltitude = 0; // brak wysokosci
    double result = 0;
    if (distance3D > 0) {
      // distance 3D
      if (altitude1 != 0 && altitude2 != 0) {
        deltaAltitude = (altitude1 - altitude2) / 1000;
      }
      result = Math.sqrt((distance3D * distance3D) + (deltaAltitude * deltaAltitude));
    }

    return result;

  }

  /**
   * Converts a degrees-and-minutes value such as "5215.5000" with its hemisphere letter into
   * signed decimal degrees as text. That example with "N" gives "52.258333", and "W" or "S"
   * negates the value. An empty input, an unknown letter or an unparsable number returns "".
   */
  public static String getStringCoordinates(String sign, String longtitude) {

    double direction = 0;
    double longtitudeDouble = 0;
    double longtitudeDegrees  = 0;
    double longtitudeMinutes  = 0;

    String result = "";

    try {

      if (sign.equals("") || longtitude.equals("")) {
        return "";
      }

      if (sign.equals("E") || sign.equals("N")) {
        direction = 1.0;
      } else {
        if (sign.equals("W") || sign.equals("S")) {
          direction = -1.0;
        } else {
          return "";
        }
      }

      longtitudeDouble = Double.parseDouble(longtitude);

      // degrees and minutes (DDMM.mmmm) to decimal degrees, truncated to 6 decimal places
      longtitudeDegrees = (int) (longtitudeDouble / 100.0);
      // The minutes are truncated, not rounded, to six decimals of a degree.
      longtitudeMinutes = ((int) ((longtitudeDouble / 100.0 - longtitudeDegrees) * 100.0 / 60.0 * 1000000)) / 1000000.0;
      longtitudeDouble = (longtitudeDegrees + longtitudeMinutes);
      longtitudeDouble = longtitudeDouble * direction;

      try {
        // The double's text form can carry more digits than the truncation left, so it is cut back
        // to six decimals.
        result = getSubstringCoordinates(Double.toString(longtitudeDouble));
      } catch (Exception e) {
        return "";
      }

    } catch (Exception e) {
      return "";
    }

    return result;

  }

  /**
   * Cuts the text after the first dot to at most six digits. For example, "52.2583333333" gives
   * "52.258333". Text without a dot, or with a dot at position 0, is returned unchanged.
   */
  public static String getSubstringCoordinates(String coord) {

    String result = "";

    String leftSide = coord;
    String rightSide = "";
    String finalRightSide = "";

    if (coord.indexOf(".") > 0) {
      rightSide = coord.substring(coord.indexOf(".") + 1);
      if (rightSide.length() > 6) {
        // keep at most 6 decimal places
        leftSide = coord.substring(0, coord.indexOf("."));
        finalRightSide = rightSide.substring(0, 6);
        result = leftSide + "." + finalRightSide;
      } else {
        result = coord;
      }
    } else {
      result = coord;
    }

    return result;

  }

  /**
   * Parses decimal degrees, returning 0.0 on any parse failure, including null.
   */
  public static double getDoubleCoordinates(String coord) {

    try {
      return Double.parseDouble(coord);
    } catch (Exception e) {
      return 0.0;
    }
  }

  /**
   * Reads a hemisphere letter followed by degrees and minutes, for example "S3352.2000", which
   * gives −33.87. Unlike getStringCoordinates, it does not truncate the minutes. Bad input returns
   * 0.0.
   */
  public static double getDoubleCoordinatesOld(String coord) {

    double direction = 0;
    String direction2 = "";
    double longtitudeDouble = 0;
    double longtitudeDegrees = 0;
    double longtitudeMinutes = 0;

    double result = 0;

    try {

      if (coord.equals("")) {
        return 0.0;
      }

      direction2 = coord.substring(0, 1);

      if (direction2.equals("E") || direction2.equals("N")) {
        direction = 1.0;
      } else {
        if (direction2.equals("W") || direction2.equals("S")) {
          direction = -1.0;
        } else {
          return 0.0;
        }
      }

      longtitudeDouble = Double.parseDouble(coord.substring(1));

      // degrees and minutes (DDMM.mmmm) to decimal degrees
      longtitudeDegrees = (int) (longtitudeDouble / 100.0);
      longtitudeMinutes = (longtitudeDouble / 100.0 - longtitudeDegrees) * 100.0 / 60.0;

      longtitudeDouble = (longtitudeDegrees + longtitudeMinutes);

      result = longtitudeDouble * direction;

    } catch (Exception e) {
      return 0.0;
    }

    return result;

  } // getDoubleCoordinatesOld

  /**
   * The location text is read with latitude as the first token, longitude as the second and
   * altitude as the third. Each helper builds its own tokenizer, so the calls are independent.
   */
  public static String getLatitudeString(String location) {
    RunCalcTokenizer stk = new RunCalcTokenizer(location);
    return stk.next();
  }

  public static String getLongitudeString(String location) {
    RunCalcTokenizer stk = new RunCalcTokenizer(location);
    stk.next(); // skip latitude
    return stk.next();
  }

  public static int getAltitudeInt(String location) {
    RunCalcTokenizer stk = new RunCalcTokenizer(location);
    stk.next(); // skip latitude
    stk.next(); // skip longitude
    // A non-integer altitude token makes parseInt throw NumberFormatException.
    return Integer.parseInt(stk.next());
  }

  public static String getAltitudeString(String location) {
    RunCalcTokenizer stk = new RunCalcTokenizer(location);
    stk.next(); // skip latitude
    stk.next(); // skip longitude
    return stk.next();
  }

  public static int getDistanceGPS(int cmA, int cmB) {

    // Squares are taken in long so that values around 50000 cm do not overflow int. For example,
    // 500 and 400 give 300. If cmB exceeds cmA the root is NaN, which the int cast turns into 0.
    return (int)Math.sqrt((long) cmA * cmA - (long) cmB * cmB);

  }

  public static double getCelsius(double fahrenheit) {

    // For example, 212 gives 100.
    return (fahrenheit - 32) * 5 / 9;

  }

  public static double getCentimeters(double feet) {

    return feet * foot;

  }

  public static double getFahrenheit(double celsius) {

    // For example, 100 gives 212.
    return celsius * 9 / 5 + 32;

  }

  public static double getFeet(double centimeters) {

    return centimeters / foot;

  }

  public static double getHaversine(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {

    return 0;

  }

  public static double getKilograms(double pounds) {

    return pounds * pound;

  }

  public static double getKilometers(double miles) {

    // Uses the 1609 m mile, so 26.2 miles gives about 42.156 km.
    return miles * mile / 1000.0;

  }

  public static double getMeters(double yards) {

    return yards * yard;

  }

  public static double getMiles(double kilometers) {

    return kilometers * 1000.0 / mile;

  }

  // standard normal distribution table, z in steps of 0.1
  public static double getPhi(int z) {

    // z is given in tenths. For example, 10 means z = 1.0, which returns 0.8413.
    int zInt = z;
    boolean positive = true;

    if(zInt < 0) {
      zInt = -zInt; // minus z in Integer
      positive = false;
    }

    // Slot i holds Phi((i + 1) / 10), covering z from 0.1 to 3.9. The table is rebuilt on each
    // call.
    double[] arrayPhi = new double[39];

    arrayPhi[0] = 0.5398;
    arrayPhi[1] = 0.5793;
    arrayPhi[2] = 0.6179;
    arrayPhi[3] = 0.6554;
    arrayPhi[4] = 0.6915;
    arrayPhi[5] = 0.7257;
    arrayPhi[6] = 0.7580;
    arrayPhi[7] = 0.7881;
    arrayPhi[8] = 0.8159;
    arrayPhi[9] = 0.8413;
    arrayPhi[10] = 0.8643;
    arrayPhi[11] = 0.8849;
    arrayPhi[12] = 0.9032;
    arrayPhi[13] = 0.9192;
    arrayPhi[14] = 0.9332;
    arrayPhi[15] = 0.9452;
    arrayPhi[16] = 0.9554;
    arrayPhi[17] = 0.9641;
    arrayPhi[18] = 0.9713;
    arrayPhi[19] = 0.9772;
    arrayPhi[20] = 0.9821;
    arrayPhi[21] = 0.9861;
    arrayPhi[22] = 0.9893;
    arrayPhi[23] = 0.9918;
    arrayPhi[24] = 0.9938;
    arrayPhi[25] = 0.9953;
    arrayPhi[26] = 0.9965;
    arrayPhi[27] = 0.9974;
    arrayPhi[28] = 0.9981;
    arrayPhi[29] = 0.9987;
    arrayPhi[30] = 0.9990;
    arrayPhi[31] = 0.9993;
    arrayPhi[32] = 0.9995;
    arrayPhi[33] = 0.9997;
    arrayPhi[34] = 0.99977;
    arrayPhi[35] = 0.99984;
    arrayPhi[36] = 0.99989;
    arrayPhi[37] = 0.99993;
    arrayPhi[38] = 0.99995;

    // Phi(0) = 0.5
    double q = 0.5;

    // zInt 0 matches no slot, so q keeps 0.5.
    for(int i = 0; i<arrayPhi.length; i++) {
      if(zInt == (i+1) ){
        q = arrayPhi[i];
        break;
      }
    } //for

    // z of 4.0 and more is always 1
    if (zInt >= 40) {
      // From z = 4.0 upward the value is taken as 1.0.
      q = 1.0;
    }

    // minus Z, q(Phi) = 1 - Phi
    if(positive == false) {
      // Symmetry of the distribution: Phi(−z) = 1 − Phi(z).
      return 1.0 - q;
    }

    return q;

  } // getPhi

  public static double getPounds(double kilograms) {

    return kilograms / pound;

  }

  /**
   * Shoe length is the foot length in mm plus a 15 mm allowance.
   */
  public static int getShoeMm(int footMm) {

    return 15 + footMm;

  }

  /**
   * Tangent table for whole degrees from 1 to 45. Any other argument, including 0, returns 0.
   */
  public static double getTangens(int i) {

    double tgs = 0;

    switch (i) {

      case (1): tgs = 0.0175;break;
      case (2): tgs = 0.0349;break;
      case (3): tgs = 0.0524;break;
      case (4): tgs = 0.0699;break;
      case (5): tgs = 0.0875;break;

      case (6): tgs = 0.1051;break;
      case (7): tgs = 0.1228;break;
      case (8): tgs = 0.1405;break;
      case (9): tgs = 0.1584;break;
      case (10): tgs = 0.1763;break;

      case (11): tgs = 0.1944;break;
      case (12): tgs = 0.2126;break;
      case (13): tgs = 0.2309;break;
      case (14): tgs = 0.2493;break;
      case (15): tgs = 0.2679;break;

      case (16): tgs = 0.2867;break;
      case (17): tgs = 0.3057;break;
      case (18): tgs = 0.3249;break;
      case (19): tgs = 0.3443;break;
      case (20): tgs = 0.3640;break;

      case (21): tgs = 0.3839;break;
      case (22): tgs = 0.4040;break;
      case (23): tgs = 0.4245;break;
      case (24): tgs = 0.4452;break;
      case (25): tgs = 0.4663;break;

      case (26): tgs = 0.4877;break;
      case (27): tgs = 0.5095;break;
      case (28): tgs = 0.5317;break;
      case (29): tgs = 0.5543;break;
      case (30): tgs = 0.5774;break;

      case (31): tgs = 0.6009;break;
      case (32): tgs = 0.6249;break;
      case (33): tgs = 0.6494;break;
      case (34): tgs = 0.6745;break;
      case (35): tgs = 0.7002;break;

      case (36): tgs = 0.7265;break;
      case (37): tgs = 0.7536;break;
      case (38): tgs = 0.7813;break;
      case (39): tgs = 0.8098;break;
      case (40): tgs = 0.8391;break;

      case (41): tgs = 0.8693;break;
      case (42): tgs = 0.9004;break;
      case (43): tgs = 0.9325;break;
      case (44): tgs = 0.9657;break;
      case (45): tgs = 1.0000;break;

    } //switch

    return tgs;

  } // getTangens

  public static int getTotalSeconds(int hours, int minutes, int seconds) {
    // Combines hours, minutes and seconds into whole seconds. For example, 1:25:00 gives 5100.
    return hours*3600 + minutes*60 + seconds;
  }

  public static double getYards(double meters) {
    return meters / yard;
  }

} // class RunCalcMath
