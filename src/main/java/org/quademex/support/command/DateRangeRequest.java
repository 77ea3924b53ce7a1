/*
 * Paging request that also carries a single date, a begin and end date, and begin and end times,
 * all as raw text that Utils.dateRange turns into a timestamp range. The tests show that a set
 * date wins over beginDate, and that a missing or unparsable date gives today.
 */
package org.quademex.support.command;

/**
 * 带日期范围的分页请求，见{@link Utils#dateRange(DateRangeRequest)}
 * 
 */
public class DateRangeRequest extends PageRequest {
	private static final long serialVersionUID = 1712380532542166263L;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	private String date;
	private String beginDate;
	private String endDate;
	/**
	 * Times are text such as "08:00:15"; the tests show that an empty part, as in "08::15", counts
	 * as zero.
	 */
	private String beginTime;
	private String endTime;
}
