/*
 * Converts dates between the Gregorian and Persian calendars by way of an integer Julian day
 * number. The private helpers share state through instance fields: computeLeapData must run first
 * because it sets gregorianYear, leapCorrection and leapIndex, which the Persian conversions then
 * read. Each setDate copies its converted date into year, month and day, so the getters and
 * toString report whichever calendar the last setDate produced.
 */
package unnamed;

import java.util.Locale;

public class PersianDate {
	private int gregorianYear,gregorianMonth,gregorianDay;
	private int persianYear,persianMonth,persianDay;
	private int year,month,day,leapIndex,leapCorrection;
	
	private int gregorianToJulianDay(int gregorianYear,int gregorianMonth,int gregorianDay,int julianCalendar){
		int julianDay=(1461*(gregorianYear+4800+(gregorianMonth-14)/12))/4+(367*(gregorianMonth-2-12*((gregorianMonth-14)/12)))/12-(3*((gregorianYear+4900+(gregorianMonth-14)/12)/100))/4+gregorianDay-32075;
		// A julianCalendar of 0 subtracts the extra century correction; any other value returns
		// the first formula unchanged.
		return (julianCalendar==0)?julianDay-(3*((gregorianYear+100100+(gregorianMonth-8)/6)/100))/4+752:julianDay;
	}
	private void julianDayToGregorian(int julianDayNumber,int julianCalendar){
		int gregorianYear=4*julianDayNumber+139361631;
		if (julianCalendar==0){ gregorianYear=gregorianYear+(((4*julianDayNumber+183187720)/146097)*3)/4*4-3908; }
		int gregorianDayOfYear=(gregorianYear%1461)/4*5+308;
		this.gregorianDay=(gregorianDayOfYear%153)/5+1;
		this.gregorianMonth=(gregorianDayOfYear/153)%12+1;
		this.gregorianYear=gregorianYear/1461-100100+((8-gregorianMonth)/6);
	}
	private void julianDayToPersian(int julianDayNumber){
		julianDayToGregorian(julianDayNumber,0);
		this.persianYear=gregorianYear-621;
		computeLeapData(persianYear);
		// leapCorrection is used as the March day on which this Persian year begins, so
		// numberOfDays counts days from that first day.
		int julianDayForPersianNewYear=gregorianToJulianDay(gregorianYear,3,leapCorrection,0);
		int numberOfDays=julianDayNumber-julianDayForPersianNewYear;
		// The first six months have 31 days: 40 gives month 2, day 10, and 200 becomes 14 after
		// subtracting 186, giving month 7, day 15.
		if (numberOfDays>=0){
			if (numberOfDays<=185){
				this.persianMonth=1+numberOfDays/31;
				this.persianDay=(numberOfDays%31)+1;
				return;
			}
			numberOfDays-=186;
		}
		else{
			persianYear-=1;
			// A negative count belongs to the previous year: -1 becomes 178, which is month 12,
			// day 29, or 179 and day 30 when leapIndex is 1.
			numberOfDays+=179;
			if (leapIndex==1) numberOfDays+=1;
		}
		this.persianMonth=7+(numberOfDays/30);
		this.persianDay=(numberOfDays%30)+1;
	}
	private int persianToJulianDay(int persianYear,int persianMonth,int persianDay){
		computeLeapData(persianYear);
		int julian=gregorianToJulianDay(gregorianYear,3,leapCorrection,1);
		// Months 1 to 6 have 31 days and the later months have 30: month 8 gives 7*31-1*1 = 216
		// days before it.
		julian+=(persianMonth-1)*31-(persianMonth/7)*(persianMonth-7);
		julian+=persianDay-1;
		return julian;
	}
	/**
	 * For each interval between breaks that the year has fully passed, adds 8 leap years per 33
	 * years plus one for every 4 years left over. The first interval spans 70 years and adds
	 * 16+1=17 to the starting -14. In the interval that holds the year, it sets leapCorrection and
	 * leapIndex and then stops. For years at or past the last break, both values stay 0. It also
	 * overwrites the gregorianYear field.
	 */
	private void computeLeapData(int persianYear){
		leapCorrection=leapIndex=0;
		int breakIndex,leapCount,currentBreak;
		// break years of the 33-year leap cycles
		int[] breaks=new int[]{ -61,9,38,199,426,686,756,818,1111,1181,1210, 1635,2060,2097,2192,2262,2324,2394,2456,3178 };
		this.gregorianYear=persianYear+621;
		int previousBreak=breaks[0];
		leapCount=-14;
		for(breakIndex=1;breakIndex<=19;breakIndex++){
			currentBreak=breaks[breakIndex];
			int jump=currentBreak-previousBreak;
			if (persianYear>=currentBreak){
				leapCount+=jump/33*8+((jump%33)/4);
				previousBreak=currentBreak;
				continue;
			}
			int yearsSinceBreak=persianYear-previousBreak;
			leapCount+=yearsSinceBreak/33*8+((yearsSinceBreak%33)+3)/4;
			if (((jump%33)==4) && ((jump-yearsSinceBreak)==4)) ++leapCount;
			leapCorrection=leapCount+20-((gregorianYear/4)-(((gregorianYear/100)+1)*3)/4-150);
			if ((jump-yearsSinceBreak)<6) yearsSinceBreak=yearsSinceBreak-jump+((jump+4)/33)*33;
			this.leapIndex=(((yearsSinceBreak+1)%33)-1)%4;
			// Java's signed remainder yields -1 when (yearsSinceBreak+1) is a multiple of 33, and
			// that case is mapped to 4.
			if (leapIndex==-1) this.leapIndex=4;
			break;
		}
	}

	@Override
	public String toString(){
		// Zero-padded year-month-day, with digits formatted for the default locale.
		return String.format(Locale.getDefault(),"%04d-%02d-%02d",getYear(), getMonth(), getDay());
	}
	public void setDate(String year,String month,String day){
		// Takes a Gregorian date and stores the Persian one; non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		julianDayToPersian(gregorianToJulianDay(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day),0));
		this.year=persianYear;
		this.month=persianMonth;
		this.day=persianDay;
	}
	public void setDate(int year,int month,int day){
		// Takes a Persian date and stores the Gregorian one.
		julianDayToGregorian(persianToJulianDay(year, month, day),0);
		this.year=gregorianYear;
		this.month=gregorianMonth;
		this.day=gregorianDay;
	}

	public int getDay() {
		return day;

	}
	/**
	 * Assumes month holds a Persian month; values outside 1 to 12 return null.
	 */
	public String getMonthName(){
		String result=null;
		switch (month){
			case 1:result ="فروردین";break;
			case 2:result="اردیبهشت";break;
			case 3:result="خرداد";break;
			case 4:result="تیر";break;
			case 5:result="مرداد";break;
			case 6:result="شهریور";break;
			case 7:result="مهر";break;
			case 8:result="آبان";break;
			case 9:result="آذر";break;
			case 10:result="دی";break;
			case 11:result ="بهمن";break;
			case 12:result="اسفند";break;
		}
		return result;
	}
	public int getMonth(){
		return month;
	}
	/**
	 * Any name not listed gives 1, while a null argument throws NullPointerException from the
	 * string switch.
	 */
	public int getMonthNumber(String month){
		int result;
		switch (month){
			case "فروردین":result =1;break;
			case "اردیبهشت":result=2;break;
			case "خرداد":result=3;break;
			case "تیر":result=4;break;
			case "مرداد":result=5;break;
			case "شهریور":result=6;break;
			case "مهر":result=7;break;
			case "آبان":result=8;break;
			case "آذر":result=9;break;
			case "دی":result=10;break;
			case "بهمن":result =11;break;
			case "اسفند":result=12;break;
			default:result=1;
		}
		return result;
	}
	public int getYear() {
		return year;
	}
}
