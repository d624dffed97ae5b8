/*
 * Plain holder of public fields describing one calendar day; toString prints every field on a
 * single line, quoting the string fields.
 */
package com.ralrono.zhibo.bean;

public class DateEntity{
	public long million;
	public String weekName;
	public int weekNum;
	public String date;
	public boolean isToday;//是否是今天
	public String day;//当前月的第几天
	@Override
	public String toString() {
		return "DateEntity{" +
				"million=" + million +
				", weekName='" + weekName + '\'' +
				", weekNum=" + weekNum +
				", date='" + date + '\'' +
				", isToday=" + isToday +
				", day='" + day + '\'' +
				'}';
	}
}
